/*
 * Runs as a foreground service that queues event alarms and rings for one at a time. enqueueAlarm
 * sends an ACTION_PUSH intent carrying the Alarm. If nothing is playing, that alarm becomes the
 * foreground notification and starts sound and vibration; otherwise it waits in filaEvento and
 * gets a reminder notification. requestNextEvent sends ACTION_POP, which stops the current ring,
 * posts the head alarm as a reminder and rings for the next alarm whose event still exists. A
 * timeout on the field handler ends the whole queue after the configured duration, and a separate
 * 25-second check stops the service once the queue is empty.
 */
package com.bratavio.agendadoestudanteplus.Sistema.Services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

import com.bratavio.agendadoestudanteplus.Activities.AlarmeEventoActivity;

import notification.EventAlarmChannelHelper;
import notification.EventAlarmNotification;
import notification.EventNotificationUtils;
import notification.EventReminderNotification;

import app.util.AlarmPreferences;

import model.Alarm;
import model.Event;

import query.EventQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlarmeEventoFService extends Service {


   /**
    * Pending alarm intents in arrival order; the head is normally the alarm ringing in the
    * foreground, and every removal takes index 0.
    */
   private List<Intent> filaEvento = new ArrayList<>();
   /**
    * Carries the ring timeout posted by startRinging; Handler() binds to the looper of the thread
    * that creates the service.
    */
   private Handler handler = new Handler();
   /**
    * Built once by initRingtone and reused for every alarm; isPlaying on it decides whether a
    * pushed alarm rings or only notifies.
    */
   private Ringtone ringtone;


   /**
    * Sets both the legacy stream type and the audio attributes, so the sound plays on the alarm
    * stream and follows alarm volume.
    */
   private Ringtone prepararRingtone(Ringtone ringtone){
      ringtone.setStreamType(AudioManager.STREAM_ALARM);
      ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
      return ringtone;
   }

   /**
    * Last fallback of initRingtone: the system's current default alarm sound.
    */
   private Ringtone defaultRingtone(Context context){
      return prepararRingtone(RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)));
   }

   private Alarm getAlarmEvento(Intent intent){
      return (Alarm) intent.getSerializableExtra(Alarm.class.getName());
   }

   /**
    * Any exception from the query is printed and turned into null, which callers read as the event
    * being gone.
    */
   private Event getEvento(Alarm alarm){
      Event event = null;
      try {
         event = EventQuery.getEvent(getApplicationContext(), alarm.getEventId(), alarm.getReference());
      }catch (Exception e){e.printStackTrace();}
      return event;
   }

   // encerra o serviço quando a fila de alarmes fica vazia
   private void loopEventoFila(){
      // This is a separate handler from the field, so cancelTimeout clearing the field handler never
      // cancels this check.
      Handler handler = new Handler();
      Runnable r = new Runnable() {
         @Override
         public void run() {
            // Runs 25 seconds (25*1000 ms) after onCreate and keeps reposting itself while alarms
            // wait.
            if (filaEvento.isEmpty()){
               try {
                  stopSelf();
               }catch (Exception e){}
            }else handler.postDelayed(this,25*1000);
         }
      };
      handler.postDelayed(r,25*1000);
   }

   /**
    * Second fallback: the default sound stored for the event key; requireNonNull turns a missing
    * one into an exception that initRingtone catches.
    */
   private Ringtone defaultRingtone(){
      Uri uri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_ALARME_EVENTO");
      Objects.requireNonNull(uri);
      return prepararRingtone(RingtoneManager.getRingtone(getApplicationContext(),uri));
   }

   private void cancelTimeout(){
      handler.removeCallbacksAndMessages(null);
   }

   // som escolhido nas preferências, depois o som padrão da chave, por fim o som padrão
   private void initRingtone(){
      Ringtone r = null;
      try {
         Uri uri = AlarmPreferences.resolveRingtoneUri(getApplicationContext(), "KEY_SOM_ALARME_EVENTO");
         // Forcing an exception on a null uri sends control to the catch, leaving r null so the
         // next fallback is tried.
         if (uri == null) throw new NullPointerException();
         r = prepararRingtone(RingtoneManager.getRingtone(getApplicationContext(), uri));
      }catch (Exception e){}

      if (r == null){
         try {
            r = defaultRingtone();
         }catch (Exception e){}
      }
      if (r == null) r = defaultRingtone(getApplicationContext());
      ringtone = r;
   }

   private void vibrar(){
      if (AlarmPreferences.isEventVibrationEnabled(getApplicationContext())){
         try{
            // 0 = tempo pra começar apos o codigo executar ou seja inicio
            //1500 = tempo de tremer 1,5 segundos
            //2000 = tempo de pausa 2 segundos
            long[] padrao = {0,1500,2000};
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // With repeat index 1, the initial 0 ms delay is played once, then the 1500 ms buzz
            // and 2000 ms pause loop until pararVibrar cancels them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //sdk maior ou igual oreo
               vibrator.vibrate(VibrationEffect.createWaveform(padrao,1));
            else vibrator.vibrate(padrao,1);
         }catch (Exception e){}
      }
   }

   /**
    * Sends ACTION_POP through a plain startService; onStartCommand routes it to proximo.
    */
   public static void requestNextEvent(Context context){
      Intent message = new Intent(context,AlarmeEventoFService.class);
      message.setAction("ACTION_POP");
      context.startService(message);
   }


   /**
    * Runs when the ring timeout expires: it ends sound and the alarm screen, and each queued
    * alarm, the ringing one included, becomes a reminder notification before the service stops.
    */
   private void pararTudo(){
      closeTocar();
      closeActivity();
      while (filaEvento.size() >0) proximoNotificacao();
      stopSelf();
   }

   /**
    * stopForeground(true) also removes the ongoing alarm notification.
    */
   private void closeActivity(){
      AlarmeEventoActivity.closeActivity();
      stopForeground(true);
   }

   private void proximo(){
      closeTocar();
      closeActivity();
      if (filaEvento.size() > 0) proximoNotificacao();
      // Alarms whose event is gone (deleted while queued) are dropped, as they have nothing to show.
      while (filaEvento.size() > 0 && getEvento(getAlarmEvento(filaEvento.get(0))) == null) filaEvento.remove(0);
      if (filaEvento.size() == 0) stopSelf();
      else {
         Intent next = filaEvento.get(0);
         Alarm a = getAlarmEvento(next);
         Event e = getEvento(a);
         // The event code doubles as the notification id, so it must parse as an int or
         // NumberFormatException is thrown here.
         int idNotification = Integer.parseInt(e.getCode());
         Notification notification = new EventAlarmNotification(getApplicationContext(), a, e).build();
         // Uses the same id and tag that mostrarNotificacao gave this event's reminder when it was
         // queued during an earlier ring, before the foreground notification takes over.
         EventNotificationUtils.cancel(getApplicationContext(), idNotification, EventNotificationUtils.getTag(e));
         startForeground(idNotification,notification);
         startRinging();
      }
   }

   /**
    * startForegroundService obliges the service to call startForeground soon; adicionarFilaEvento
    * does so only when nothing is ringing.
    */
   public static void enqueueAlarm(Context context, Alarm alarm, Event event){
      Intent message = new Intent(context,AlarmeEventoFService.class);
      message.setAction("ACTION_PUSH");
      message.putExtra(Alarm.class.getName(),alarm);
      message.putExtra("ID_EVENTO",event.getCode());
      ContextCompat.startForegroundService(context,message);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      loopEventoFila();
      // The ringtone must exist before the first command, because adicionarFilaEvento calls
      // isPlaying on it.
      if (ringtone == null) initRingtone();
      EventAlarmChannelHelper.createChannel(getApplicationContext());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Silences sound, vibration and the timeout however the service ends.
      closeTocar();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if ("ACTION_PUSH".equals(intent.getAction())) adicionarFilaEvento(intent);
      if ("ACTION_POP".equals(intent.getAction())) proximo();
      // The system does not recreate the service after it is killed unless commands are still
      // pending.
      return Service.START_NOT_STICKY;
   }

   private void proximoNotificacao(){
      Intent next = filaEvento.remove(0);
      Alarm a = getAlarmEvento(next);
      mostrarNotificacao(a, getEvento(a));
   }

   /**
    * Posts under the event's tag and numeric code, the pair that proximo and adicionarFilaEvento
    * pass to cancel; shouldNotify decides whether anything is posted.
    */
   private void mostrarNotificacao(Alarm a, Event e){
      if ((EventNotificationUtils.shouldNotify(e))){
         int id = Integer.parseInt(e.getCode());
         Notification not = new EventReminderNotification(getApplicationContext(), a, e).build();
         EventNotificationUtils.createChannel(getApplicationContext());
         NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
         manager.notify(EventNotificationUtils.getTag(e), id, not);
      }
   }


   private void adicionarFilaEvento(Intent intent){
      Alarm alarm = getAlarmEvento(intent);
      Event event = getEvento(alarm);
      // An alarm whose event no longer exists is not queued.
      if (event == null) {
         // Stopping only on an empty queue leaves an alarm that is already ringing untouched.
         if (filaEvento.isEmpty()) stopSelf();
         return;
      }
      filaEvento.add(intent);
      if (!ringtone.isPlaying()){
         int idNotification = Integer.parseInt(event.getCode());
         Notification notification = new EventAlarmNotification(getApplicationContext(), alarm, event).build();
         String tag = EventNotificationUtils.getTag(event);
         EventNotificationUtils.cancel(getApplicationContext(),idNotification,tag);
         startForeground(idNotification,notification);
         startRinging();
      }else mostrarNotificacao(alarm, event);
   }

   private void closeTocar(){
      // Cancelling the timeout first keeps pararTudo from firing after this ring has already
      // ended.
      cancelTimeout();
      ringtone.stop();
      pararVibrar();
   }

   private void pararVibrar(){
      try{
         ((Vibrator)getSystemService(VIBRATOR_SERVICE)).cancel();
      }catch (Exception e){}
   }

   private void startRinging(){
      // Replaces any earlier timeout with the event duration in seconds; for example, 60 becomes
      // 60000 ms. When it fires, pararTudo clears the whole queue, not just this alarm.
      cancelTimeout();
      int time = AlarmPreferences.getEventAlarmDuration(getApplicationContext());
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            pararTudo();
         }
      },time * 1000);

      // Recreates the ringtone if none is set.
      if (ringtone == null){
         initRingtone();
      }
      ringtone.play();
      vibrar();
   }
}
