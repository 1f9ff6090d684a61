/*
 * Describes a category of events with an id, symbol, color, description, display order and
 * visibility flag. equals and hashCode use the id alone, while compareTo sorts by order. DEFAULT
 * and BLANK are shared, hidden instances with order 1000.
 */
package model;

import android.graphics.Color;

import java.io.Serializable;

public class EventType implements Serializable, Comparable<EventType> {

	private String id;
	
	private int color;
	
	private String description;
	
	private String symbol;
	
	private int order;
	
	private boolean visible = true;
	
	
	public static final EventType DEFAULT = new EventType("-1", "-", Color.parseColor("#454545"), "", 1000, false);
	public static final EventType BLANK = new EventType("-2",  "-", Color.parseColor("#14000000"),  "",  1000, false);
	
	public EventType(String id, String symbol, int color, String description, int order, boolean visible) {
		this.id = id;
		this.symbol = symbol;
		this.color = color;
		this.description = description;
		this.order = order;
		this.visible = visible;
	}
	
	public EventType() {
		
	}
	
	
	public int compareTo(EventType t) {
		
		// Sorts ascending by order: orders 3 and 1000 give -997, so a type with order 3 sorts
		// before DEFAULT.
		return this.getOrder() - t.getOrder(); // < 0 = self_obj à esquerda
	}
	
	public String getId() {
		return id;
	}

	public int getColor() {
		return color;
	}
	
	public String getDescription() {
		return description;
	}

	public String getSymbol() {
		return symbol;
	}
	
	public int getOrder() {
		return order;
	}

	@Override
	public int hashCode() {
		
		// Needs a non-null id here, whereas equals treats a type with a null id as equal only to
		// itself.
		return this.getId().hashCode();
	}
	
	public boolean isVisible() {
		return visible;
	}

	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	@Override
	public boolean equals(Object o) {
		
		if (this == o)
			return true;
		
		final String selfId = this.getId();
		
		// Subclasses with the same id also count as equal, since the check uses instanceof rather
		// than the exact class.
		if (o instanceof EventType && null != selfId) {
			
			final EventType e = (EventType)o;
			return selfId.equals(e.getId());
		}
		
		return false;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	public void setOrder(int value) {
		this.order = value;
	}
}
