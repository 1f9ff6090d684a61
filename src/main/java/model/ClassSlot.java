/*
 * Models one class meeting in a timetable: a code, a week day, a subject, start and end times, a
 * room and a week type, each mapped to JSON through SerializedName. The all-field constructor
 * routes through the setters, and getEffectiveEndTime supplies an end time when none is stored.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que modela um horário de aula com informações sobre sala, disciplina,
 * professor etc.
 */
public class ClassSlot implements Serializable {
	
	@SerializedName("codHorario")
	private String code;
	
	@SerializedName("diaSemana")
	private int weekDay;
	
	@SerializedName("disciplina")
	private Subject subject;
	
	@SerializedName("horaInicio")
	private TimeOfDay startTime;

	@SerializedName("horaFim")
	private TimeOfDay endTime;

	@SerializedName("sala")
	private String room;
	
	@SerializedName("tipoDeSemana")
	private int weekType;

	
	/**
	 * Fills placeholders: empty code and room, zero day and week type, an empty Subject and two
	 * TimeOfDay objects whose valid flag is false.
	 */
	public ClassSlot() {
		this("", 0, new Subject(), new TimeOfDay(), new TimeOfDay(), "", 0);
	}
	
	public ClassSlot(String code, int weekDay, Subject subject,
			TimeOfDay startTime, TimeOfDay endTime, String room, int weekType) {
		
		setCode(code);
		setWeekDay(weekDay);
		setSubject(subject);
		setStartTime(startTime);
		setEndTime(endTime);
		setRoom(room);
		setWeekType(weekType);
	}

	
	public String getCode() {
		return code;
	}
	
	public int getWeekDay() {
		return weekDay;
	}
	
	public Subject getSubject() {
		return subject;
	}

	public TimeOfDay getEndTime() {
		return endTime;
	}
	
	public TimeOfDay getEffectiveEndTime() {
		
		// A null end time becomes start plus 40 minutes. For example, 13:30 is 48600 s, plus 2400
		// gives 51000, which TimeOfDay reads back as 14:10. Hours do not wrap past 23, and a null
		// start time throws.
		return null == endTime ?
				new TimeOfDay(startTime.toSeconds() + 40 * 60) : endTime;
	}
	
	public TimeOfDay getStartTime() {
		return startTime;
	}
	
	public String getRoom() {
		return room;
	}
	
	public int getWeekType() {
		return weekType;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setWeekDay(int weekDay) {
		this.weekDay = weekDay;
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	public void setEndTime(TimeOfDay endTime) {
		this.endTime = endTime;
	}
	
	public void setStartTime(TimeOfDay startTime) {
		this.startTime = startTime;
	}
	
	public void setRoom(String room) {
		this.room = room;
	}
	
	public void setWeekType(int weekType) {
		this.weekType = weekType;
	}

	@Override
	public String toString() {
		return "Horario{codHorario=" + code + ", diaSemana=" + weekDay + 
				", disciplina=" + subject + ", horaInicio=" + startTime +
				", horaFim=" + endTime + ", sala=" + room + "}";
	}
}
