/*
 * Feeds a ListView with Subject rows: each getView call inflates a new row from
 * lista_disciplinas_item and fills in the name, the teacher name and a color swatch from the entry
 * at that position. The adapter keeps the list reference it is given, so a caller that swaps the
 * list through setDisciplines must then call notifyDataSetChanged.
 */
package app.discipline;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratavio.agendadoestudanteplus.R;

import model.Subject;

import java.util.ArrayList;
import java.util.List;

public class DisciplineListAdapter extends BaseAdapter {

    private Context context;
    private List<Subject> disciplines;

    public DisciplineListAdapter (Context context, List<Subject> agendaItems) {
        this.context = context;
        this.disciplines = agendaItems;

        // A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
        if(disciplines==null) {
            disciplines = new ArrayList<>(0);
        }
    }

    public void setDisciplines(List<Subject> disciplines) {
        this.disciplines= disciplines;
    }

    @Override
    public int getCount() {
        return disciplines.size();
    }

    @Override
    public Object getItem(int position) {
        return disciplines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the subject code parsed as a long, so code "12" gives id 12; a code that is
        // not a decimal number makes parseLong throw NumberFormatException.
        return Long.parseLong(disciplines.get(position).getCode());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //Inflar a view
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(R.layout.lista_disciplinas_item, parent, false);

        TextView nome = view.findViewById(R.id.tvNomeDisciplina);
        TextView professor = view.findViewById(R.id.tvNomeProfessor);
        View cor = view.findViewById(R.id.corDisciplinaView);

        Subject disciplina = disciplines.get(position);
        nome.setText(disciplina.getName());
        professor.setText(disciplina.getTeacherName());
        cor.setBackgroundColor(disciplina.getColor());
        return view;
    }
}
