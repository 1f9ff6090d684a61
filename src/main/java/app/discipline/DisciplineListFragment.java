/*
 * Shows the stored subjects as a list with an add button and reloads them from DisciplinaDao each
 * time the fragment resumes. onCreateView builds the toolbar, the floating add button and the
 * list, and attaches an adapter over whatever disciplines holds at that moment. onResume then
 * calls updateView, which reloads the data, fades the empty-state view in or out and hands the new
 * list to the same adapter. Tapping a row opens DisciplineViewFragment with the row's code under
 * "_id", and the add button opens EditDisciplineFragment with no arguments, which that fragment
 * treats as a new record.
 */
package app.discipline;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.R;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.database.DisciplinaDao;
import listeners.ClickListener;
import listeners.ItemClickListener;
import callbacks.ActivityCallback;
import app.theme.DarkModeChecker;
import app.util.ColorUtils;
import app.util.UiUtils;
import model.Subject;

import java.util.List;

public class DisciplineListFragment extends Fragment {

    private Context context;
    private View rootView;
    private ListView listView;
    /**
     * This is the last list loaded by updateView. The item click listener indexes into it by
     * position, so it must be the same list the adapter shows.
     */
    private List<Subject> disciplines;

    /**
     * Runs on every resume and reads all subjects again, so changes made in the view or edit
     * screens appear when the user comes back.
     */
    private void updateView() {
        DisciplinaDao disciplinaDao = new DisciplinaDao(getActivity());
        disciplines = disciplinaDao.findAll();

        View emptyView = rootView.findViewById(R.id.nenhuma_disciplina);

        Animation animation;

        // With no subjects, the empty view fades in after a 200 ms delay and over 1000 ms. In dark
        // mode, its image first gets a color filter from overlay_imagem_dark_mode.
        if(disciplines.size()==0) {
            emptyView.setVisibility(View.VISIBLE);
            if(DarkModeChecker.isDarkMode(context)) {
                ImageView imvNoDisciplina = rootView.findViewById(R.id.imvNoDisciplina);
                Drawable drawable = imvNoDisciplina.getDrawable();
                drawable.setColorFilter(context.getResources().getColor(R.color.overlay_imagem_dark_mode), PorterDuff.Mode.SRC_ATOP);
                imvNoDisciplina.setImageDrawable(drawable);
            }
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            animation.setStartOffset(200);
            animation.setDuration(1000);

            emptyView.clearAnimation();
            emptyView.startAnimation(animation);
        } else {
            // The fade-out only runs when the empty view is currently shown. The view stays
            // VISIBLE during the 300 ms fade and becomes GONE only in onAnimationEnd, so the fade
            // can play first.
            if (emptyView.getVisibility() == View.VISIBLE) {
                animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation a) {
                    }

                    public void onAnimationRepeat(Animation a) {
                    }

                    public void onAnimationEnd(Animation a) {
                        emptyView.setVisibility(View.GONE);
                    }
                });
                emptyView.clearAnimation();
                emptyView.startAnimation(animation);
            }
        }

        // The list fades in over 300 ms on every update, whether or not it has rows.
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animation.setDuration(300);
        listView.clearAnimation();
        listView.startAnimation(animation);

        updateAdapter();
    }

    /**
     * Makes the layout's toolbar the activity's action bar with the title and an up button, then
     * colors the app bar with color and the status bar with a darkened version of it.
     * setHasOptionsMenu lets onOptionsItemSelected receive the up button.
     */
    private void setupToolbar(String title, int color) {
        setHasOptionsMenu(true);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        if(actionBar != null) {
            actionBar.setTitle(title);
            //Mostrar botão voltar
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        AppBarLayout appBar = rootView.findViewById(R.id.appBarLayout);
        appBar.setBackgroundColor(color);

        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));
    }

    /**
     * Reads disciplines at click time, so position refers to the list most recently passed to the
     * adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
            Subject disciplina = disciplines.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("_id", disciplina.getCode());
            ContainerFragmentsActivity.openFragmentActivity(getActivity(), DisciplineViewFragment.class.getName(), bundle);
        }
    };

    /**
     * The first call, from onCreateView, creates the adapter. Later calls from updateView reuse
     * it, swap in the new list and notify it so the ListView redraws.
     */
    private void updateAdapter() {
        DisciplineListAdapter adapter = (DisciplineListAdapter) listView.getAdapter();
        if(adapter == null) {
            adapter = new DisciplineListAdapter(getActivity(), disciplines);
            listView.setAdapter(adapter);
        } else {
            adapter.setDisciplines(disciplines);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        // The data reload happens before super.onResume, so the list is fresh whenever the screen
        // becomes visible again.
        updateView();
        super.onResume();
    }

    public void onAddClicked(View view) {
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditDisciplineFragment.class.getName(), null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_listagem_discipl, container, false);

        context = getActivity();

        int primaryColor = MainActivity.getThemeColors(context).getPrimaryColor();

        // A cor clareada vale só para a toolbar; o botão usa a cor original
        int toolbarColor = DarkModeChecker.isDarkMode(context) ? ColorUtils.lighten(primaryColor) : primaryColor;


        setupToolbar(context.getString(R.string.disciplinas), toolbarColor);

        FloatingActionButton fabAdd = rootView.findViewById(R.id.btNovaDisciplina);
        fabAdd.setBackgroundTintList(ColorStateList.valueOf(primaryColor));
        fabAdd.setRippleColor(primaryColor);
        UiUtils.popInButton(fabAdd);
        fabAdd.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                onAddClicked(view);
            }
        });

        listView = rootView.findViewById(R.id.lvListaDisciplinas);
        // At this point disciplines can still be null on first creation. The adapter then
        // substitutes an empty list until onResume loads the real data.
        updateAdapter();
        listView.setOnItemClickListener(itemClickListener);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow delegates to the host activity, which must implement ActivityCallback, or
        // the cast throws ClassCastException.
        switch (item.getItemId()) {
            case android.R.id.home: //Na Toolbar
                ((ActivityCallback) getActivity()).handleBack();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
