/*
 * Holds one graded assessment: a code, a value and a weight as floats, a title, a description and
 * its subject, each mapped to JSON through SerializedName. Every constructor path goes through the
 * setters, which store values unchanged.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Grade implements Serializable {

	@SerializedName("codNota")
	private String code;
	
	@SerializedName("nota")
	private float value;
	
	@SerializedName("peso")
	private float weight;
	
	@SerializedName("titulo")
	private String title;
	
	@SerializedName("descricao")
	private String description;
	
	@SerializedName("disciplina")
	private Subject subject;

	
	/**
	 * Defaults to zero value and weight, empty strings and a new Subject with an empty code and
	 * Subject's default color.
	 */
	public Grade() {
		this("", 0.0F, 0.0F, "", "", new Subject());
	}
	
	public Grade(String code, float value, float weight, String title,
			String description, Subject subject) {
		
		setCode(code);
		setValue(value);
		setWeight(weight);
		setTitle(title);
		setDescription(description);
		setSubject(subject);
	}

	
	public String getCode() {
		return code;
	}
	
	public String getDescription() {
		return description;
	}
	
	public Subject getSubject() {
		return subject;
	}
	
	public float getValue() {
		return value;
	}
	
	public float getWeight() {
		return weight;
	}
	
	public String getTitle() {
		return title;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setSubject(Subject subject) {
		this.subject = subject;
	}
	
	public void setValue(float value) {
		this.value = value;
	}
	
	public void setWeight(float weight) {
		this.weight = weight;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
    public String toString() {
	    // Prints every field, including the subject through its toString.
	    return "Nota [codNota=" + code + ", nota=" + value + ", peso=" + weight +
	    		", titulo=" + title + ", descricao=" + description +
	    		", disciplina=" + subject + "]";
    }
}
