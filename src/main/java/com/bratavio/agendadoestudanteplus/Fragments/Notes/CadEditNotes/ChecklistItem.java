/*
 * One checklist entry, text plus a checked flag; SerializedName pins the JSON keys to "text" and
 * "checked", independent of the field names.
 */
package com.bratavio.agendadoestudanteplus.Fragments.Notes.CadEditNotes;

import com.google.gson.annotations.SerializedName;

/**
 * Item de uma nota em lista (salvo em JSON na coluna NteItems).
 */
public class ChecklistItem {

    @SerializedName("text")
    private String text;

    @SerializedName("checked")
    private boolean checked;

    public ChecklistItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only the checked state can change; the text is fixed at construction.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
