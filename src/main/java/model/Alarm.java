/*
 * Holds one alarm's settings as a serializable record whose fields map to JSON names through
 * Gson's SerializedName. Fields start with defaults: empty code and type, the notification alert
 * mode, inactive, zero time and zero minutes before, with action, reference and event id null.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Alarm implements Serializable {
	
	@SerializedName("codAlarme")
	private String alarmCode = "";
	
	@SerializedName("tipo")
	private String type = "";
	
	@SerializedName("acao")
	private String action = null;
	
	/**
	 * setAlertMode falls back to this same constant when given null, so an alert mode set through
	 * the setter is never null.
	 */
	@SerializedName("modoAlerta")
	private String alertMode = "MODO_ALERTA_NOTIFICACAO";
	
	@SerializedName("idHorario")
	private String scheduleId;
	
	@SerializedName("alarmeAtivo")
	private boolean active = false;
	
	@SerializedName("timeEmMilisseg")
	private long timeMillis = 0;
	
	@SerializedName("minutosAntes")
	private int minutesBefore = 0;
	
	@SerializedName("referencia")
	private String reference = null;
	
	@SerializedName("idEvento")
	private String eventId = null;

	
	/**
	 * Leaves every field at its declared default.
	 */
	public Alarm() {
		
	}
	
	/**
	 * Copies only type, action, alert mode, time and minutes before; code, schedule id, active
	 * flag, reference and event id keep the field defaults, so the copy starts inactive with an
	 * empty code.
	 */
	public Alarm(Alarm alarm) {
		type = alarm.getType();
		action = alarm.getAction();
		alertMode = alarm.getAlertMode();
		timeMillis = alarm.timeMillis;
		minutesBefore = alarm.minutesBefore;
	}

	public String getAction() {
		return action;
	}

	public String getAlarmCode() {
		return alarmCode;
	}

	public String getEventId() {
		return eventId;
	}

	public String getScheduleId() {
		return scheduleId;
	}
	
	public int getMinutesBefore() {
		return minutesBefore;
	}

	public String getAlertMode() {
		return alertMode;
	}

	public String getReference() {
		return reference;
	}

	public long getTimeMillis() {
		return timeMillis;
	}
	
	public String getType() {
		return type;
	}
	
	public boolean isActive() {
		return active;
	}
	
	
	public void setAction(String action) {
		this.action = action;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setAlarmCode(String alarmCode) {
		this.alarmCode = alarmCode;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setScheduleId(String scheduleId) {
		this.scheduleId = scheduleId;
	}
	
	public void setMinutesBefore(int minutesBefore) {
		this.minutesBefore = minutesBefore;
	}
	
	public void setAlertMode(String alertMode) {
		this.alertMode = alertMode == null ? "MODO_ALERTA_NOTIFICACAO" : alertMode;
	}
	
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}
	
	public void setType(String type) {
		this.type = type;
	}
}
