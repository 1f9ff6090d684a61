/*
 * Aggregates a student's subjects, timetable slots grouped by an integer key, grades, events,
 * alarms, recurring and virtual events, and event types as one JSON-mapped object.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StudentData implements Serializable {
	
	@SerializedName("disciplinas")
	public List<Subject> subjects;
	
	@SerializedName("horarios")
	public Map<Integer, List<ClassSlot>> schedules;
	
	@SerializedName("notas")
	public List<Grade> grades;
	
	@SerializedName("eventos")
	public List<Event> events;
	
	@SerializedName("alarmes")
	public List<Alarm> alarms;
	
	@SerializedName("eventosRecorrentes")
	public List<RecurringEvent> recurringEvents;

	// eventos virtuais
	@SerializedName("eventosVirtuaisDados")
	public List<VirtualEvent> virtualEvents;
	
	@SerializedName("tiposEventos")
	public List<EventType> eventTypes;
	
	/**
	 * Flattens the slot lists in the key set's iteration order; a null map or a null list value
	 * throws NullPointerException.
	 */
	public List<ClassSlot> getAllSchedules() {
		List<ClassSlot> result = new ArrayList<ClassSlot>();
		
		Set<Integer> weekKeys = schedules.keySet();
		
		for (Integer week : weekKeys)
			result.addAll(schedules.get(week));
		
		return result;
	}
}
