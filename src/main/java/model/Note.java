/*
 * Model of a note: either text or a checklist, with a pinned flag, an order and a colour, plus an
 * id set after construction. getExtras carries only the id, and the screens shown reload the rest
 * of the note through BDNote.
 */
package model;

import android.os.Bundle;

import com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes.ChecklistItem;

import java.util.List;

/**
 * Nota livre: texto (HTML) ou lista de itens, com cor própria (tabela Note).
 */
public class Note {

	/**
	 * Opaque ARGB default, kept until setColor is called.
	 */
	public static final int DEFAULT_COLOR = 0xFFFFF176;

	private String id;
	private String title;
	/**
	 * Tells a checklist note from a text note.
	 */
	private boolean list;
	private String text;
	private List<ChecklistItem> items;
	private String itemsJson;
	private boolean pinned;
	private int color = DEFAULT_COLOR;
	private int order;

	public Note(String title, boolean list, String text, List<ChecklistItem> items, boolean pinned, int order) {
		this.title = title;
		this.list = list;
		this.text = text;
		this.items = items;
		this.pinned = pinned;
		this.order = order;
	}

	/**
	 * A Bundle holding only the id under "_id"; the id is null until setId is called.
	 */
	public Bundle getExtras() {
		Bundle bundle = new Bundle();
		bundle.putString("_id", id);
		return bundle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isList() {
		return list;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<ChecklistItem> getItems() {
		return items;
	}

	public void setItemsJson(String itemsJson) {
		this.itemsJson = itemsJson;
	}

	public boolean isPinned() {
		return pinned;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getOrder() {
		return order;
	}
}
