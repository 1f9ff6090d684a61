/*
 * Describes how an event repeats: a kind, a sequence, an optional set of week days, an end date
 * and the reference event, each mapped to JSON through SerializedName. The week-day helpers treat
 * a null set as empty and create a HashSet on the first add.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class RecurringEvent implements Serializable {

	@SerializedName("cod")
	private String code;
	
	@SerializedName("tipo")
	private int kind;
	
	@SerializedName("sequencia")
	private int sequence;
	
	@SerializedName("diasSemanaSet")
	private Set<Integer> weekDays;
	
	@SerializedName("dataFim")
	private SimpleDate endDate;

	@SerializedName("eventoReferencia")
	private Event referenceEvent;

	
	/**
	 * Sequence defaults to 1, while week days, end date and reference event start null.
	 */
	public RecurringEvent(int kind) {
		this(kind, 1, null, null, null);
	}
	
	public RecurringEvent(int kind, int sequence, Set<Integer> weekDays,
			SimpleDate endDate, Event referenceEvent) {
		
		setKind(kind);
		setSequence(sequence);
		setWeekDays(weekDays);
		setEndDate(endDate);
		setReferenceEvent(referenceEvent);
	}
	
	public void addWeekDay(int weekDay) {
		try {
			weekDays.add(weekDay);
		} catch (NullPointerException e) {
			weekDays = new HashSet<Integer>();
			weekDays.add(weekDay);
		}
	}
	
	public boolean hasWeekDay(int weekDay) {
		try {
			return weekDays.contains(weekDay);
		} catch (NullPointerException e) {
			return false;
		}
	}
	
	public boolean hasWeekDays() {
		try {
			return !weekDays.isEmpty();
		} catch (NullPointerException ex) {
			return false;
		}
	}
	
	public String getCode() {
		return code;
	}
	
	public SimpleDate getEndDate() {
		return endDate;
	}
	
	public Set<Integer> getWeekDays() {
		return weekDays;
	}
	
	public Event getReferenceEvent() {
		return referenceEvent;
	}
	
	public int getSequence() {
		return sequence;
	}
	
	public int getKind() {
		return kind;
	}
	
	public void removeWeekDay(int weekDay) {
		
		try {
			// Set has only remove(Object), so the int is boxed and the day value is removed, not
			// an index. A null set leaves nothing to remove.
			weekDays.remove(weekDay);
		} catch (NullPointerException e) {
			
		}
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setEndDate(SimpleDate endDate) {
		this.endDate = endDate;
	}
	
	public void setWeekDays(Set<Integer> weekDays) {
		this.weekDays = weekDays;
	}
	
	public void setReferenceEvent(Event referenceEvent) {
		this.referenceEvent = referenceEvent;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public void setKind(int kind) {
		this.kind = kind;
	}
}
