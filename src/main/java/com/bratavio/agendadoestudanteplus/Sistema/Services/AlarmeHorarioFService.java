/*
 * Runs as a foreground service that queues class-schedule alarms and rings for one at a time.
 * enqueueAlarm sends an ACTION_PUSH intent with the Alarm, and adicionarFilaHorario loads its
 * ClassSlot. When nothing is playing, that alarm becomes the foreground notification and starts
 * sound and vibration; an alarm arriving during a ring is only queued, with no notification of its
 * own. requestNextSchedule sends ACTION_POP, which discards the head alarm and rings for the next
 * one whose slot still exists. The configured timeout discards all queued alarms at once, and a
 * separate 25-second check stops the service when the queue is empty.
 */
package com.bratavio.agendadoestudanteplus.Sistema.Services;

import android.app.Notification;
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

import com.bratavio.agendadoestudanteplus.Activities.AlarmeHorarioActivity;

import notification.ScheduleAlarmChannelHelper;
import notification.ScheduleAlarmNotification;

import app.database.ScheduleDao;

import app.util.AlarmPreferences;

import model.Alarm;
import model.ClassSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlarmeHorarioFService extends Service {


   /**
    * Pending alarm intents in arrival order; the head is normally the alarm ringing in the
    * foreground, and every removal takes index 0.
    */
   private List<Intent> filaHorario = new ArrayList<>();
   /**
    * Holds the ring timeout from startRinging; cancelTimeout empties it entirely.
    */
   private Handler handler = new Handler();
   private Ringtone ringtone;


   /**
    * Sets both the legacy stream type and the audio attributes, so the sound plays on the alarm
    * stream.
    */
   private Ringtone prepararRingtone(Ringtone ringtone){
      ringtone.setStreamType(AudioManager.STREAM_ALARM);
      ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
      return ringtone;
   }

   /**
    * Final fallback of initRingtone: the system's current default alarm sound.
    */
   private Ringtone defaultRingtone(Context context){
      return prepararRingtone(RingtoneManager.getRingtone(context, RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM)));
   }

   private Alarm getAlarmHorario(Intent intent){
      return (Alarm) intent.getSerializableExtra(Alarm.class.getName());
   }

   /**
    * Any exception from ScheduleDao is printed and turned into null, which callers treat as a
    * deleted slot.
    */
   private ClassSlot getHorario(Alarm alarm){
      ClassSlot horario = null;
      try {
         horario = new ScheduleDao(getApplicationContext()).getById(alarm.getScheduleId());
      }catch (Exception e){e.printStackTrace();}
      return horario;
   }

   // encerra o serviço quando a fila de alarmes fica vazia
   private void loopHorarioFila(){
      // This is a separate handler from the field, so cancelTimeout clearing the field handler never
      // cancels this check.
      Handler handler = new Handler();
      Runnable r = new Runnable() {
         @Override
         public void run() {
            // Runs 25 seconds (25*1000 ms) after onCreate and reposts itself while alarms wait.
            if (filaHorario.isEmpty()){
               try {
                  stopSelf();
               }catch (Exception e){}
            }else handler.postDelayed(this,25*1000);
         }
      };
      handler.postDelayed(r,25*1000);
   }

   /**
    * Fallback to the default sound stored for the schedule key; requireNonNull turns a missing one
    * into an exception that initRingtone catches.
    */
   private Ringtone defaultRingtone(){
      Uri uri = AlarmPreferences.getDefaultRingtoneUri("KEY_SOM_ALARME_HORARIO");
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
         Uri uri = AlarmPreferences.resolveRingtoneUri(getApplicationContext(), "KEY_SOM_ALARME_HORARIO");
         // A null uri is made to throw, so the catch leaves r null and the next fallback runs.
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
      if (AlarmPreferences.isScheduleVibrationEnabled(getApplicationContext())){
         try{
            // 0 = tempo pra começar apos o codigo executar ou seja inicio
            //1500 = tempo de tremer 1,5 segundos
            //2000 = tempo de pausa 2 segundos
            long[] padrao = {0,1500,2000};
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Repeat index 1 plays the initial 0 ms delay once, then loops the 1500 ms buzz and
            // 2000 ms pause until pararVibrar cancels them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) //sdk maior ou igual oreo
               vibrator.vibrate(VibrationEffect.createWaveform(padrao,1));
            else vibrator.vibrate(padrao,1);
         }catch (Exception e){}
      }
   }

   /**
    * Sends ACTION_POP through a plain startService; onStartCommand routes it to proximo.
    */
   public static void requestNextSchedule(Context context){
      Intent message = new Intent(context,AlarmeHorarioFService.class);
      message.setAction("ACTION_POP");
      context.startService(message);
   }

   /**
    * Runs when the ring timeout expires: it ends the sound and alarm screen, then drops every
    * queued alarm, the ringing one included, without any notification, and stops the service.
    */
   private void pararTudo(){
      closeTocar();
      closeActivity();
      while (filaHorario.size() >0) descartarProximo();
      stopSelf();
   }

   private void closeActivity(){
      AlarmeHorarioActivity.closeActivity();
      stopForeground(true);//notificação removida
   }

   /**
    * Handles ACTION_POP: the head alarm is discarded, then the next alarm with an existing slot
    * takes the foreground and rings for a fresh duration.
    */
   private void proximo(){
      closeTocar();
      closeActivity();
      if (filaHorario.size() > 0) descartarProximo();
      // Alarms whose slot is gone (deleted while queued) are dropped, as they have nothing to show.
      while (filaHorario.size() > 0 && getHorario(getAlarmHorario(filaHorario.get(0))) == null) filaHorario.remove(0);
      if (filaHorario.size() == 0) stopSelf();
      else {
         Intent next = filaHorario.get(0);
         Alarm a = getAlarmHorario(next);
         ClassSlot s = getHorario(a);
         // The slot code doubles as the notification id and must parse as an int, else
         // NumberFormatException is thrown here.
         int idNotification = Integer.parseInt(s.getCode());
         Notification notification = new ScheduleAlarmNotification(getApplicationContext(), a, s).build();
         startForeground(idNotification,notification);
         startRinging();
      }
   }

   public static void enqueueAlarm(Context context, Alarm alarm, ClassSlot classSlot){
      Intent message = new Intent(context,AlarmeHorarioFService.class);
      message.setAction("ACTION_PUSH");
      // getAlarmHorario reads the Alarm back from this key; the ClassSlot itself is reloaded from
      // the database by the alarm's schedule id.
      message.putExtra(Alarm.class.getName(),alarm);
      message.putExtra("ID_HORARIO",classSlot.getCode());
      // A foreground start obliges the service to call startForeground soon. adicionarFilaHorario
      // does this when nothing is ringing.
      ContextCompat.startForegroundService(context,message);
   }

   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      loopHorarioFila();
      // The ringtone is ready before the first command, because adicionarFilaHorario calls
      // isPlaying on it.
      if (ringtone == null) initRingtone();
      // Creates the schedule alarm channel in onCreate, before any command can post the foreground
      // notification.
      ScheduleAlarmChannelHelper.createChannel(getApplicationContext());
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Silences the ringtone, vibration and timeout however the service stops.
      closeTocar();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      if ("ACTION_PUSH".equals(intent.getAction())) adicionarFilaHorario(intent);
      if ("ACTION_POP".equals(intent.getAction())) proximo();
      // The system does not recreate the service after it is killed unless commands are still
      // pending.
      return Service.START_NOT_STICKY;
   }

   /**
    * Drops the head alarm with no notification of any kind.
    */
   private void descartarProximo(){
      filaHorario.remove(0);
   }


   /**
    * Queues the alarm; when nothing is playing it becomes the foreground notification and rings,
    * otherwise it waits silently until ACTION_POP or the timeout reaches it.
    */
   private void adicionarFilaHorario(Intent intent){
      Alarm alarm = getAlarmHorario(intent);
      ClassSlot horario = getHorario(alarm);
      // An alarm whose slot no longer exists is not queued.
      if (horario == null) {
         // Stopping only on an empty queue leaves an alarm that is already ringing untouched.
         if (filaHorario.isEmpty()) stopSelf();
         return;
      }
      filaHorario.add(intent);
      if (!ringtone.isPlaying()){
         int idNotification = Integer.parseInt(horario.getCode());
         Notification notification = new ScheduleAlarmNotification(getApplicationContext(), alarm, horario).build();
         startForeground(idNotification,notification);
         startRinging();
      }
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
      // Replaces any earlier timeout with the schedule duration in seconds; for example, 30
      // becomes 30000 ms. When it fires, pararTudo clears the whole queue, not just this alarm.
      cancelTimeout();
      int time = AlarmPreferences.getScheduleAlarmDuration(getApplicationContext());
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
