/*
 * Represents a time of day as an hour and a minute, plus a valid flag that every setter turns on.
 * Of the constructors, only the no-argument one leaves the flag false. Seconds and clock strings
 * are converted into the two fields, and comparisons go through total minutes.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que modela uma hora do dia em estrutura serializável e de facilitar
 * algumas operações entre campos da classe.
 */
public class TimeOfDay implements Serializable {
	
	@SerializedName("hora")
	private int hour;
	
	@SerializedName("min")
	private int minute;
	
	@SerializedName("horarioValido")
	private boolean valid;
	

	public TimeOfDay() {
		
	}
	
	public TimeOfDay(int totalSeconds) {
		setTotalSeconds(totalSeconds);
	}
	
	public TimeOfDay(int hour, int minute) {
		setHour(hour);
		setMinute(minute);
		valid = true;
	}
	
	public TimeOfDay(String clockString) {
		setFromClockString(clockString);
	}

	
	public int getHour() {
		return hour;
	}
	
	public int getMinute() {
		return minute;
	}
	
	/**
	 * Calcula o tempo em minutos.
	 */
	public int toMinutes() {
		return getHour() * 60 + getMinute();
	}
	
	public int toSeconds() {
		return getHour() * 60 * 60 + getMinute() * 60;
	}
	
	/**
	 * Ex.: 17:00
	 */
	public String toClockString() {
		return String.format("%02d:%02d", getHour(), getMinute());
	}
	
	/**
	 * Retorna TRUE se a hora atual for válida.
	 */
	public boolean isValid() {
		return valid;
	}
	
	public boolean isAfter(TimeOfDay time) {
		return toMinutes() > time.toMinutes();
	}
	
	public boolean isBefore(TimeOfDay time) {
		return toMinutes() < time.toMinutes();
	}
	
	public void setHour(int hour) {
		this.hour = hour;
		valid = true;
	}
	
	public void setMinute(int minute) {
		this.minute = minute;
		valid = true;
	}
	
	public void setTotalSeconds(int totalSeconds) {
		
		// Leftover seconds are dropped: 3725 gives hour 1 and (3725 - 3600) / 60 = 2 minutes.
		// Hours are not reduced modulo 24.
		final int hour = totalSeconds / 3600;
		final int minutes = (totalSeconds - hour * 3600) / 60;
		
		setHour(hour);
		setMinute(minutes);
	}
	
	public void setFromClockString(String clockString) {
		// Expects text with a colon, as in 7:05, which gives hour 7 and minute 5. Without a colon,
		// indexOf returns -1 and substring throws.
		setHour(Integer.parseInt(clockString.substring(0, clockString.indexOf(":"))));
		setMinute(Integer.parseInt(clockString.substring(clockString.indexOf(":") + 1)));
	}
	
	@Override
	public String toString() {
		return "Hora{hora=" + hour + ", min=" + minute + "}";
	}
	
}
