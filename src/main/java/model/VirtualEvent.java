package model;

import com.google.gson.annotations.SerializedName;

/**
 * A classe mantém dados sobre os eventos virtuais: se foram marcados como
 * concluídos, de qual evento recorrente se referem, entre outros.
 */
public class VirtualEvent {

	@SerializedName("cod")
	private String code;
	
	@SerializedName("dataReferencia")
	private SimpleDate referenceDate;
	
	@SerializedName("eventoConcluido")
	private boolean completed;
	
	@SerializedName("idEventoRecorrente")
	private String recurringEventId;


	public String getCode() {
		return code;
	}
	
	public SimpleDate getReferenceDate() {
		return referenceDate;
	}

	public String getRecurringEventId() {
		return recurringEventId;
	}
	
	public boolean isCompleted() {
		return completed;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setReferenceDate(SimpleDate referenceDate) {
		this.referenceDate = referenceDate;
	}
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}
	
	public void setRecurringEventId(String recurringEventId) {
		this.recurringEventId = recurringEventId;
	}
}
