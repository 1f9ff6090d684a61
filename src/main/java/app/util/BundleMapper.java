/*
 * Copies Subject, ClassSlot and Grade objects into Android Bundles and back using fixed string
 * keys, so each pair of methods is a round trip. Schedules and grades store their subject as a
 * nested bundle under "Disciplina", which is built and read by the subject methods.
 */
package app.util;

import android.os.Bundle;

import model.ClassSlot;
import model.Grade;
import model.Subject;

public class BundleMapper {

    /**
     * Reads the four subject keys from the bundle and sets them on a new Subject; a missing int
     * key gives the Bundle default of 0 for the color.
     */
    public static Subject disciplineFromBundle(final Bundle b) {
        final Subject subject = new Subject();
        subject.setCode(b.getString("_id"));
        subject.setName(b.getString("DisNome"));
        subject.setTeacherName(b.getString("DisNomeProfessor"));
        subject.setColor(b.getInt("DisCor"));
        return subject;
    }

    /**
     * The bundle must contain a nested "Disciplina" bundle, because disciplineFromBundle reads
     * from it directly. Only the hour of each time is carried; any other time fields keep whatever
     * the new ClassSlot starts with.
     */
    public static ClassSlot scheduleFromBundle(final Bundle b) {
        final ClassSlot schedule = new ClassSlot();
        schedule.setCode(b.getString("_id"));
        schedule.setWeekDay(b.getInt("HorDiaSemana"));
        // Sets the hour on the time object the new slot already holds rather than replacing it.
        schedule.setSubject(disciplineFromBundle(b.getBundle("Disciplina")));
        schedule.getStartTime().setHour(b.getInt("HorHoraInicio"));
        // A missing "HorHoraFim" key yields the -1 default, which turns the end time into null; a
        // stored end hour of exactly -1 is read back the same way.
        int endHour = b.getInt("HorHoraFim", -1);
        if(endHour != -1) {
            schedule.getEndTime().setHour(endHour);
        } else {
            schedule.setEndTime(null);
        }
        schedule.setRoom(b.getString("HorSala"));
        schedule.setWeekType(b.getInt("HorTipoSemana"));
        return schedule;
    }

    public static Grade gradeFromBundle(final Bundle b) {
        final Grade grade = new Grade();
        // As with schedules, a nested "Disciplina" bundle is required here.
        grade.setSubject(disciplineFromBundle(b.getBundle("Disciplina")));
        grade.setCode(b.getString("_id"));
        grade.setValue(b.getFloat("NotNotaObtida"));
        grade.setWeight(b.getFloat("NotPeso"));
        grade.setTitle(b.getString("NotTitulo"));
        grade.setDescription(b.getString("NotDescricao"));
        return grade;
    }

    public static Bundle bundleFromDiscipline(final Subject subject) {
        final Bundle b = new Bundle();
        b.putString("_id", subject.getCode());
        b.putString("DisNome", subject.getName());
        b.putString("DisNomeProfessor", subject.getTeacherName());
        b.putInt("DisCor", subject.getColor());
        return b;
    }

    /**
     * Leaves out "HorHoraFim" when the end time is null, which is what lets scheduleFromBundle
     * restore it as null.
     */
    public static Bundle bundleFromSchedule(final ClassSlot schedule) {
        final Bundle b = new Bundle();
        b.putBundle("Disciplina", bundleFromDiscipline(schedule.getSubject()));
        b.putString("_id", schedule.getCode());
        b.putInt("HorDiaSemana", schedule.getWeekDay());
        b.putInt("HorHoraInicio", schedule.getStartTime().getHour());
        if(schedule.getEndTime() != null) {
            b.putInt("HorHoraFim", schedule.getEndTime().getHour());
        }
        b.putString("HorSala", schedule.getRoom());
        b.putInt("HorTipoSemana", schedule.getWeekType());
        return b;
    }

    public static Bundle bundleFromGrade(final Grade grade) {
        final Bundle b = new Bundle();
        b.putBundle("Disciplina", bundleFromDiscipline(grade.getSubject()));
        b.putString("_id", grade.getCode());
        b.putFloat("NotNotaObtida", grade.getValue());
        b.putFloat("NotPeso", grade.getWeight());
        b.putString("NotTitulo", grade.getTitle());
        b.putString("NotDescricao", grade.getDescription());
        return b;
    }
}
