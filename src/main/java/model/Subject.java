/*
 * Describes a course subject with a code, name, teacher name and display color, mapped to JSON;
 * identity is the code alone.
 */
package model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class Subject implements Serializable {

	@SerializedName("codDisciplina")
	private String code;
	
	@SerializedName("nome")
	private String name;
	
	@SerializedName("nomeProfessor")
	private String teacherName;
	
	/**
	 * The three-argument constructor uses this same default, so a subject built without a color
	 * gets this value either way.
	 */
	@SerializedName("cor")
	private int color = -13330213;

	
	public Subject() {
		this("", "", "");
	}
	
	public Subject(String code, String name, String teacherName) {
		this(code, name, teacherName, -13330213);
	}
	
	public Subject(String code, String name, String teacherName, int color) {
		setCode(code);
		setName(name);
		setTeacherName(teacherName);
		setColor(color);
	}

	
	public String getCode() {
		return code;
	}
	
	public int getColor() {
		return color;
	}

	public String getName() {
		return name;
	}

	public String getTeacherName() {
		return teacherName;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	@Override
    public boolean equals(Object object) {
		
		if (object instanceof Subject) {
			Subject disc = (Subject) object;
			// A null code on this side throws, while hashCode maps a null code to 0. Names and
			// colors do not affect equality.
			return getCode().equals(disc.getCode());
		}
		
		return false;
    }

	@Override
	public int hashCode() {
		return Objects.hashCode(getCode());
	}

	public void setColor(int color) {
		this.color = color;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
}
