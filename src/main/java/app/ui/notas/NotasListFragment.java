/*
 * Lists every subject as a header row followed by its grades, and offers statistics for each
 * subject. onResume rebuilds a flat items list from the DAOs, keeps a map from subject code to
 * that subject's grades, switches an animated empty-state view and notifies the adapter.
 * NotasAdapter draws Subject entries as headers and Grade entries as rows. Tapping a row opens
 * NotaViewFragment with the grade's ids, and each header's menu button computes a sum, an
 * arithmetic mean or a weighted mean over the mapped grades. The floating button opens
 * NotaEditFragment with no arguments, which starts it in create mode.
 */
package app.ui.notas;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.database.DisciplinaDao;
import app.database.NotaDao;
import app.util.ColorUtils;

import listeners.ClickListener;
import listeners.ItemClickListener;

import model.Grade;
import model.Subject;

import callbacks.ActivityCallback;

import app.theme.DarkModeChecker;
import core.DeserializationException;
import core.SerializationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotasListFragment extends Fragment {
    private View rootView;
    private Context context;

    private ListView listView;
    /**
     * Flat adapter data that mixes Subject headers and Grade rows in display order. It is created
     * once in onCreateView and refilled in place, so the adapter always reads the same list.
     */
    private List<Object> items;
    private List<Subject> disciplinas;
    /**
     * Grades for each subject code, built alongside items so the statistics menu needs no second
     * query.
     */
    private Map<String, List<Grade>> notasByDisciplina;

    /**
     * Order matters here. items is cleared and the map replaced before subjects load, so no row
     * from a previous load survives. items must already exist, which onCreateView ensures.
     */
    private void reload(){
        items.clear();
        notasByDisciplina = new HashMap<>();

        loadDisciplinas();
        buildItems();
        updateEmptyView();
    }

    private void loadDisciplinas(){
        DisciplinaDao dao = new DisciplinaDao(context);
        disciplinas = dao.findAll();
    }

    /**
     * For each subject, adds the header and then all its grades, querying once per subject. For
     * example, subject A with grades a1 and a2 and subject B with none give [A, a1, a2, B]; a
     * subject with no grades still gets a header.
     */
    private void buildItems(){
        NotaDao notaDao = new NotaDao(context);
        List<Grade> listNotas;

        for (Subject subject : disciplinas) {
            listNotas = notaDao.findByDisciplina(subject);
            notasByDisciplina.put(subject.getCode(), listNotas);

            items.add(subject);
            items.addAll(listNotas);
        }
    }

    /**
     * Sets this layout's toolbar as the action bar with an up arrow, colors the app bar, and sets
     * the status bar to a darkened shade of the given color.
     */
    private void configureToolbar(String title, int color) {
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //Configurando cores da toolbar.
        AppBarLayout appBarLayout = rootView.findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(color);

        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * The empty state depends only on the subject count, not on the grade count, so subjects
     * without grades show headers only. There are three cases: with no subjects the view is shown
     * and faded in; with subjects while the view is visible it fades out and is hidden at the end;
     * otherwise nothing changes.
     */
    private void updateEmptyView(){
        final View nenhumaNotaView = rootView.findViewById(R.id.nenhuma_nota);
        Animation anim;

        if(disciplinas.size()==0){
            //Exibindo a view nenhuma nota
            nenhumaNotaView.setVisibility(View.VISIBLE);

            //Destacando a imagem nenhuma nota no darkmode
            boolean isDarkmode = DarkModeChecker.isDarkMode(context);

            // In dark mode a color filter in the overlay color is applied on top of the
            // empty-state image's drawable.
            if(isDarkmode){
                ImageView imageNenhumaNota = rootView.findViewById(R.id.imvNoNotas);
                Drawable containerPlusDrawable = imageNenhumaNota.getDrawable();
                int colorFilter = context.getResources().getColor(R.color.overlay_imagem_dark_mode);
                containerPlusDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP);
                imageNenhumaNota.setImageDrawable(containerPlusDrawable);
            }

            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            // The fade-in starts after 200 ms and lasts 1000 ms.
            anim.setStartOffset(200);
            anim.setDuration(1000);
        }else if(nenhumaNotaView.getVisibility() == View.VISIBLE){ //Se a view nenhuma nota estiver visível
            // The view stays visible through the 300 ms fade-out and is set to GONE only in
            // onAnimationEnd.
            anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            anim.setDuration(300);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    nenhumaNotaView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
        }else{
            // With subjects present and the view already not visible, no animation is started.
            return;
        }

        //Vai entrar aqui se for para ocultar ou exibir.
        nenhumaNotaView.clearAnimation();
        // The clearAnimation call above stops any fade still running from an earlier reload, so
        // this animation starts from its beginning.
        nenhumaNotaView.startAnimation(anim);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data is reloaded on every onResume call. The adapter must be notified because items was
        // refilled.
        reload();

        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
    }

    //Abrir uma nova nota.
    public void openNovaNota(View v) {
        // Null arguments make NotaEditFragment start in create mode.
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), NotaEditFragment.class.getName(), null);
    }

    /**
     * Shows a popup of statistics anchored to a header's menu button. The chosen item is computed
     * over the grades stored for that subject's code at the last reload.
     */
    public void showNotaMenu(View ancoraMenu, final Subject subject) {
        final PopupMenu menu = new PopupMenu(getActivity(), ancoraMenu);
        MenuInflater menuInflater = menu.getMenuInflater();
        menuInflater.inflate(R.menu.activity_listagem_notas, menu.getMenu());

        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // HashMap.get returns null for a code missing from the last reload, and
                // computeStatistic rejects a null list with an exception.
                List<Grade> listNotas = notasByDisciplina.get(subject.getCode());
                computeStatistic(item, listNotas);
                return true;
            }
        });

        menu.show();
    }

    /**
     * Shows the chosen statistic as a one-decimal toast. It throws on a null list or a null
     * element, and an empty list only shows the "nenhuma_nota" message. Unhandled items and the
     * empty case fall through to super.onOptionsItemSelected.
     */
    public boolean computeStatistic(MenuItem item, List<Grade> listNotas){
        if(listNotas == null)
            throw new SerializationException("listNotas null");

        if(listNotas.contains(null))
            throw new DeserializationException("listNotas contém valor null");

        float soma;
        String media = "";
        int size = listNotas.size();

        if(size>0){
            switch (item.getItemId()){
                case R.id.menu_somatorio:
                    soma =0;
                    for (int i=0;i<size;i++) {
                        // Sum example: grades 7.0, 8.5 and 6.0 give 21.5, shown as "21.5".
                        // String.format uses the default locale, so the decimal separator may be a
                        // comma.
                        soma += listNotas.get(i).getValue();
                    }
                    media = String.format("%.1f",soma);
                    Toast.makeText(getActivity(), media, Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.menu_media_aritmetica:
                    soma =0;
                    for (int i=0;i<size;i++) {
                        soma += listNotas.get(i).getValue();
                    }
                    // Arithmetic mean example: the same grades give 21.5 / 3 = 7.1666, which is
                    // shown rounded to "7.2".
                    soma /=size;
                    media = String.format("%.1f",soma);
                    Toast.makeText(getActivity(), media, Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.menu_media_ponderada:
                    soma =0;
                    float peso =0;
                    for (int i=0;i<size;i++) {
                        // The weighted mean sums value times weight and sums the weights. For
                        // example, values 8 and 6 with weights 2 and 1 give (16 + 6) / 3 = 7.33,
                        // shown as "7.3". A grade with weight 0 adds nothing to either sum.
                        soma += listNotas.get(i).getValue() * listNotas.get(i).getWeight();
                        peso += listNotas.get(i).getWeight();
                    }
                    // When every weight is 0, the result is set to 0 and shown as "0.0" instead of
                    // dividing by zero.
                    if(peso ==0){
                        soma =0f;
                    }else{
                        soma /=peso;
                    }
                    media = String.format("%.1f",soma);
                    Toast.makeText(getActivity(), media, Toast.LENGTH_SHORT).show();
                    return true;
            }
        }else {
            Toast.makeText(getActivity(), getString(R.string.nenhuma_nota), Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =  inflater.inflate(R.layout.fragment_listagem_notas, container,false);
        context = getActivity();

        int colorPrimary = MainActivity.getThemeColors(context).getPrimaryColor();

        //Configurando cores da toolbar.
        int colorStatus = DarkModeChecker.isDarkMode(context)
                ? ColorUtils.lighten(colorPrimary)
                : colorPrimary;

        configureToolbar(getString(R.string.notas), colorStatus);

        // Alterando a cor do botão nova nota de acordo com a cor do tema.
        FloatingActionButton btNovaNota = rootView.findViewById(R.id.btNovaNota);
        // The button's tint and ripple use the unadjusted primary color, unlike the bars, which
        // use the color adjusted for dark mode.
        btNovaNota.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        btNovaNota.setRippleColor(colorPrimary);

        btNovaNota.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                openNovaNota(v);
            }
        });

        //configurando comportamento da listViewNotas
        listView = rootView.findViewById(R.id.listViewNotas);

        //CONFIGURANDO A LISTA DE NOTAS EXISTENTE.
        final NotasAdapter adapter = new NotasAdapter();
        // items must exist before onResume calls reload; the adapter reads it on demand through
        // getCount and getItem.
        items = new ArrayList<>();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                // Only grade rows (view type 0) open the detail screen, and header taps are
                // ignored. The keys "_id" and "Disciplina" are the ones NotaViewFragment reads in
                // bindNota.
                if(adapter.getItemViewType(position)==0){ //itemView - Valor 0 na abordagem view type count.
                    Grade clickedNota = ((Grade)adapter.getItem(position));
                    Bundle bundle = new Bundle();
                    bundle.putString("_id", clickedNota.getCode());
                    bundle.putString("Disciplina",clickedNota.getSubject().getCode());

                    ContainerFragmentsActivity.openFragmentActivity(getActivity(), NotaViewFragment.class.getName(), bundle);
                }
            }
        });

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                ActivityCallback activityCallback = (ActivityCallback) getActivity();
                activityCallback.handleBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Provides two row types over items: 1 for Subject headers and 0 for Grade rows. Reporting two
     * types lets the ListView recycle a view only into a row of the same type, which the
     * ViewHolder fields rely on.
     */
    private class NotasAdapter extends BaseAdapter{

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof Subject ? 1 : 0; //headerView - Valor 1 na abordagem view type count
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are not used, so every row reports 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            boolean isHeader = type == 1; //headerView - Valor 1 na abordagem view type count.
            ViewHolder viewHolder;

            // A new view is inflated for the row's type and only that type's holder fields are
            // filled; the other type's fields stay null.
            if(convertView==null){
                viewHolder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);

                if(isHeader){
                    convertView = inflater.inflate(R.layout.lista_notas_header, null, false);

                    viewHolder.disciplinaTitle = convertView.findViewById(R.id.tvTituloDisciplina);
                    viewHolder.disciplinaColor = convertView.findViewById(R.id.corDisciplinaView);
                    viewHolder.menuButton = convertView.findViewById(R.id.btMenu);

                }else{
                    convertView = inflater.inflate(R.layout.lista_notas_item, null, false);

                    viewHolder.titleView = convertView.findViewById(R.id.tvTitulo);
                    viewHolder.descriptionView = convertView.findViewById(R.id.tvDescricao);
                    viewHolder.gradeView = convertView.findViewById(R.id.tvNota);
                    viewHolder.weightView = convertView.findViewById(R.id.tvPeso);

                }
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Object o = getItem(position);
            if(isHeader){
                final Subject subject = (Subject) o;
                viewHolder.disciplinaTitle.setText(subject.getName());
                viewHolder.disciplinaColor.setBackgroundColor(subject.getColor());
                viewHolder.menuButton.setTag(subject);
                // The listener is replaced on every bind, so a recycled header opens the menu for
                // the subject it now shows.
                viewHolder.menuButton.setOnClickListener(new ClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        showNotaMenu(v, subject);
                    }
                });
            }else{
                Grade grade = (Grade) o;

                viewHolder.titleView.setText(grade.getTitle());
                viewHolder.descriptionView.setText(grade.getDescription());

                // The value uses Float's default string form; for example, 7.5f gives "7.5" and
                // 10f gives "10.0".
                viewHolder.gradeView.setText(""+grade.getValue());

                // A weight of 0 blanks the text rather than hiding the view, and every bind sets
                // the text, so a recycled row never keeps an old weight.
                if(grade.getWeight() == 0f){
                    //Oculta o peso
                    viewHolder.weightView.setText("");
                }else{
                    //Exibe o peso
                    viewHolder.weightView.setText(""+grade.getWeight());
                }
            }

            return convertView;
        }

        /**
         * One holder class serves both row types; only the fields for the row's own type are set.
         */
        private class ViewHolder{
            //headerView
            TextView disciplinaTitle;
            View disciplinaColor;
            View menuButton;

            //ItemView
            TextView titleView;
            TextView descriptionView;
            TextView gradeView;
            TextView weightView;
        }
    }

}
