/*
 * Represents a calendar event and moves it in and out of Android Bundles by key. Title,
 * description, date, times, type, subject and completion map to JSON names. The virtual flag,
 * virtual date and associated recurring event instead carry Expose annotations that exclude them
 * from both serialization and deserialization. toBundle writes the code and, for virtual events,
 * an ISO date string; fromBundle reads the same two keys back and asks EventQuery to rebuild the
 * event.
 */
package model;

import android.content.Context;
import android.os.Bundle;

import query.EventQuery;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Classe que modela um evento.
 */
public class Event implements Serializable {
	
	// os campos abaixos que não possuem a annotation são locais
	@SerializedName("codEvento")
	private String code;
	
	@SerializedName("titulo")
	private String title;
	
	@SerializedName("descricao")
	private String description;
	
	@SerializedName("data")
	private SimpleDate date;
	
	@SerializedName("hora")
	private TimeOfDay startTime;
	
	@SerializedName("horaFim")
	private TimeOfDay endTime;
	
	@SerializedName("tipoEvento")
	private EventType type = EventType.DEFAULT;
	
	@SerializedName("disciplina")
	private Subject subject;
	
	@SerializedName("eventoConcluido")
	private boolean completed;
	
	// determina se o evento é virtual
	@Expose(deserialize = false, serialize = false)
	private boolean virtualFlag;
	
	// armazena a data de referência do evento virtual
	@Expose(deserialize = false, serialize = false)
	private SimpleDate virtualDate;
	
	// evento recorrente associado ao evento
	@Expose(deserialize = false, serialize = false)
	private RecurringEvent recurringEvent;

	
	/**
	 * Defaults to the DEFAULT type, empty strings, a new SimpleDate and a null start time, so
	 * getEffectiveEndTime needs a start time set first.
	 */
	public Event() {
		this(EventType.DEFAULT, "", "", "", new SimpleDate(), null, false);
	}
	
	/**
	 * A field-by-field copy that shares, rather than duplicates, the date, times, subject and
	 * recurring event objects, so a change made to one of those through either event shows in
	 * both.
	 */
	public Event(Event event) {
		this(event.getType(), event.getCode(), event.getTitle(), event.getDescription(),
				event.getDate(), event.getStartTime(), event.isCompleted());
		
		setVirtual(event.isVirtual());
		setVirtualDate(event.getVirtualDate());
		setRecurringEvent(event.getRecurringEvent());
		
		subject = event.subject;
		endTime = event.getEndTime();
	}
	
	public Event(EventType type, String code, String title, String description,
			SimpleDate date, TimeOfDay time, boolean completed) {
		
		setType(type);
		setCode(code);
		setTitle(title);
		setDescription(description);
		setDate(date);
		setStartTime(time);
		setCompleted(completed);
	}

	
	/**
	 * Capta um bundle de parâmetros e cria um evento a partir deles.
	 */
	public static Event fromBundle(Context context, Bundle args) {
		// Returns whatever EventQuery.getEvent yields for the stored code and reference;
		// Bundle.getString gives null for a key that toBundle did not write, as for a non-virtual
		// event.
		return EventQuery.getEvent(context, args.getString("_id"), args.getString("REFERENCIA_EVENTO_VIRTUAL"));
	}
	
	/**
	 * Converte um evento para uma sequência de parâmetros.
	 */
	public static Bundle toBundle(Event event, Bundle bundle) {
		
		// Mutates and returns the caller's bundle, so any existing entries under these keys are
		// overwritten.
		bundle.putString("_id", event.getCode());
		
		// caso seja um evento virtual, é necessário instruir sua referência
		if (event.isVirtual())
			bundle.putString("REFERENCIA_EVENTO_VIRTUAL", event.getDate().formatIso());
		
		return bundle;
	}

	
	public void setStartTime(TimeOfDay time) {
		startTime = time;
	}
	
	public void setEndTime(TimeOfDay time) {
		endTime = time;
	}
	
	public void setType(EventType type) {
		this.type = type;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVirtual(boolean virtualFlag) {
		this.virtualFlag = virtualFlag;
	}
	
	public String getCode() {
		return code;
	}
	
	public SimpleDate getDate() {
		return date;
	}
	
	public SimpleDate getVirtualDate() {
		return virtualDate;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Subject getSubject() {
		return subject;
	}
	
	public RecurringEvent getRecurringEvent() {
		return recurringEvent;
	}
	
	public TimeOfDay getStartTime() {
		return startTime;
	}
	
	public TimeOfDay getEndTime() {
		return endTime;
	}
	
	public TimeOfDay getEffectiveEndTime() {
		
		// A null end time becomes start plus 25 minutes. For example, 10:00 is 36000 s, plus 1500
		// gives 37500, read back as 10:25. A null start time throws.
		return null == endTime ? 
				new TimeOfDay(startTime.toSeconds() + 25 * 60) : endTime;
	}
	
	public EventType getType() {
		return type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public boolean isVirtual() {
		return virtualFlag;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		// End time, type, subject and the flags are left out of the text.
		return "Evento{codEvento=" + code + ", titulo=" + title +
				", descricao=" + description + ", data=" + date + 
				", hora=" + startTime + ", lembreteMs=}";
	}
	
	public void setDate(SimpleDate date) {
		this.date = date;
	}

	public void setVirtualDate(SimpleDate date) {
		virtualDate = date;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	public void setRecurringEvent(RecurringEvent recurringEvent) {
		this.recurringEvent = recurringEvent;
	}
}
