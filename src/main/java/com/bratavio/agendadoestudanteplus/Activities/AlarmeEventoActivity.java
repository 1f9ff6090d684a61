/*
 * Shows a full-screen alarm for one Event over the lock screen, built from the serialized Event
 * that createIntent puts in the Intent. A static instance slot keeps one screen alive at a time.
 * onCreate finishes the previous screen before taking the slot, and onDestroy asks
 * AlarmeEventoFService for the next event only while this screen still holds it. The screen closes
 * through the stop button, through onStop after a short grace period, or through closeActivity.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Sistema.Services.AlarmeEventoFService;

import format.SubtitleFormatter;

import app.util.SerializationUtils;

import model.Subject;
import model.Event;

public class AlarmeEventoActivity extends AppCompatActivity {
    /**
     * The screen currently showing: onCreate sets it, onDestroy clears it and closeActivity reads
     * it.
     */
    private static AlarmeEventoActivity instance;
    /**
     * Grace period in milliseconds for onStop. A stop 800 ms after onCreate keeps the screen and
     * one at 1500 ms finishes it; exactly 1000 ms also keeps it, because the test is strict.
     */
    private final int stopDelayMs = 1000;
    long startTime;

    // Closes the alarm screen currently showing, if any.
    public static void closeActivity() {
        try {
            // With no screen open, instance is null; the exception that follows is caught, so the
            // call does nothing.
            instance.finish();
        } catch (Exception ignored) {
        }
    }

    public static Intent createIntent(Context context, Event event) {
        Intent intent = new Intent(context, AlarmeEventoActivity.class);
        // The Event travels as a byte array under this key, and onCreate reads it back under the
        // same key.
        intent.putExtra("EXTRA_EVENTO_BYTES", SerializationUtils.serialize(event));
        // These flags keep the alarm screen out of the back stack and out of the recents list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    private void stopAlarmService() {
        AlarmeEventoFService.requestNextEvent(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Lets the window show above the lock screen, turn the display on and keep it on while the
        // alarm is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The old screen is finished before this one takes the slot. By the time the old onDestroy
        // runs, instance points here, so it does not request another event.
        closeActivity();
        instance = this;
        setContentView(R.layout.activity_alarme_evento);
        startTime = System.currentTimeMillis();

        View content = findViewById(R.id.content_alarm_activity);
        content.setBackgroundColor(MainActivity.getThemeColors(this).getPrimaryColor());

        Bundle extras = getIntent().getExtras();
        // The byte array is read with getSerializable, the same form createIntent stored it in,
        // and then turned back into the Event.
        byte[] eventoBytes = (byte[]) extras.getSerializable("EXTRA_EVENTO_BYTES");
        Event event = (Event) SerializationUtils.deserialize(eventoBytes);

        TextView tvTipoEvento = findViewById(R.id.tvTipoEventoDisciplina);
        String name = event.getType().getSymbol();
        Subject subject = event.getSubject();
        // A subject adds its name after the type symbol, giving for example "S - History"; without
        // a subject only the symbol shows.
        tvTipoEvento.setText(subject != null ? name + " - " + subject.getName() : name);
        ((TextView) findViewById(R.id.tvTitulo)).setText(event.getTitle());
        ((TextView) findViewById(R.id.tvSubtitulo)).setText(SubtitleFormatter.formatSubtitle(this, event));

        ImageView imgRelogio = findViewById(R.id.imvRelogio);

        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.alarm_relogio_animation);
        imgRelogio.startAnimation(rotate);

        findViewById(R.id.btParar).setOnClickListener(v -> finish());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Every way of closing (the button, onStop or closeActivity) asks the service for the next
        // alarm, unless a newer alarm screen has already taken the static slot.
        if (instance == this) {
            stopAlarmService();
            instance = null;
        }
    }

    // Closes the screen once it leaves the foreground, except right after it was opened.
    @Override protected void onStop() {
        super.onStop();
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed > stopDelayMs) {
            finish();
        }
    }

}
