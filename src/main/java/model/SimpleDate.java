/*
 * Stores a date as separate year, month and day integers, serializable to JSON. Formatting,
 * ordering and equality all derive from these fields: comparisons go through the zero-padded ISO
 * string, and equals and hashCode go through the numeric sort key. Setters store values without
 * range checks.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SimpleDate implements Serializable {

	@SerializedName("ano")
	private int year;
	
	@SerializedName("mes")
	private int month;
	
	@SerializedName("dia")
	private int day;

	
	public SimpleDate() {
		this(2013, 1, 1);
	}
	
	public SimpleDate(int year, int month, int day) {
		setYear(year);
		setMonth(month);
		setDay(day);
	}
	
	public SimpleDate(SimpleDate date) {
		this(date.getYear(), date.getMonth(), date.getDay());
	}
	
	/**
	 * Throws from parseIsoString when the text lacks three dash-separated fields or a field is not
	 * an integer.
	 */
	public SimpleDate(String isoDate) {
		parseIsoString(isoDate);
	}
	
	
	public int getYear() {
		return year;
	}
	
	/**
	 * Ex.: 15/02/2014
	 */
	public String formatDayFirst() {
		return String.format("%02d/%02d/%04d", getDay(), getMonth(), getYear());
	}
	
	/**
	 * Formata a data de acordo com o padrão ISO 8601. Ex.: 2014-02-15
	 */
	public String formatIso() {
		return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
	}
	
	/**
	 * Gera uma chave para ordenação numérica de datas simples. Ex.: 20140215
	 */
	public int toSortKey() {
		// The key is unique only while month and day lie in 0 to 99. Month 1 with day 100 gives
		// the same key as month 2 with day 0, and equals would call those two equal.
		return year * 10000 + month * 100 + day;
	}
	
	public int getDay() {
		return day;
	}

	@Override
    public boolean equals(Object obj) {
		if (obj instanceof SimpleDate) {
			SimpleDate date = (SimpleDate) obj;
			return toSortKey() == date.toSortKey();
		}
		return false;
    }

	@Override
	public int hashCode() {
		return toSortKey();
	}
	
	public int getMonth() {
		return month;
	}
	
	public boolean isSameDateAs(SimpleDate date) {
        // Lexicographic order of the padded strings matches date order for years 0 to 9999 and for
        // months and days below 100, since every field then has a fixed width.
        return formatIso().compareTo(date.formatIso()) == 0;
	}
	public boolean isAfter(SimpleDate date) {
        return formatIso().compareTo(date.formatIso()) > 0;
	}
	public boolean isOnOrBefore(SimpleDate date) {
        return formatIso().compareTo(date.formatIso()) <= 0;
	}
	public boolean isBefore(SimpleDate date) {
		return formatIso().compareTo(date.formatIso()) < 0;
	}
	
	public void setYear(int year) {
		this.year = year;
	}
	
	public void parseIsoString(String isoDate) {
		
		// separa os campos e passa os valores
		String[] tokens = isoDate.split("-");
		
		setYear(Integer.parseInt(tokens[0]));
		setMonth(Integer.parseInt(tokens[1]));
		setDay(Integer.parseInt(tokens[2]));
	}
	
	public void setDay(int day) {
		this.day = day;
	}
	
	public void setMonth(int month) {
		this.month = month;
	}
	
	@Override
	public String toString() {
		return "Data{ano=" + year + ", mes=" + month + ", dia=" + day + "}";
	}
}
