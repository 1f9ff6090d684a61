/*
 * Shows one week type's class slots as a seven-column weekly grid with hour labels, and lets the
 * user add, view, duplicate, edit or delete slots. reload runs from onResume and refresh. It
 * cancels any earlier load, redraws the day headers and starts an AsyncTask that reads the slots
 * from ScheduleDao. On the main thread, showSchedules then sets startHour and endHour, draws the
 * labels and passes the slots to CardLayouter; the resulting cards are added to their columns in
 * staggered posts. The labels, the cards and the tap-to-add placeholder all measure from startHour
 * at 0.7 dp per minute. A touch on a column stores its y offset before the click handler reads it.
 */
package app.schedule2;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.ContainerFragmentsActivity;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.database.ScheduleDao;
import app.schedule.ItemWrapper;
import app.util.Callback;
import app.util.TimeFormatter;
import app.util.UiUtils;

import agenda.ScheduleActions;

import model.ClassSlot;
import model.TimeOfDay;

import listeners.ClickListener;
import app.core.WeekPageItem;
import app.theme.DarkModeChecker;

import java.util.Calendar;
import java.util.List;

public class SchedulePageFragment extends Fragment implements WeekPageItem {

    private View rootView;
    private Context context;
    private ViewGroup columnsContainer;
    private FloatingActionButton newButton;
    /**
     * First and last hour of the grid, set by computeHourRange. Cards, labels and
     * ColumnTag.slotHour all measure from startHour.
     */
    private int startHour;
    private int endHour;
    private int weekType;
    private Callback callback;
    /**
     * The load that is running, kept so cancelLoad can stop it before a new one starts.
     */
    private AsyncTask loadTask;
    private final int dayHours = 24;
    private final int minutesPerHour = 60;
    /**
     * Carries the delayed card additions. placeEntries clears its queue so cards from an earlier
     * render are never added to freshly cleared columns.
     */
    Handler handler = new Handler();

    /**
     * Tag on each day column: its index in the container and the last touch y in dp.
     * slotTouchListener writes the offset before slotClickListener reads it.
     */
    private class ColumnTag {
        int columnIndex, offsetY;

        public ColumnTag(int columnIndex) {
            this.columnIndex = columnIndex;
        }

        public int slotHour() {
            // minutesToDp(60) is 42 dp per row, so with startHour 7 a touch at 100 dp gives 2 rows
            // and hour 9. A row at or past endHour yields 0.
            int rows = offsetY / (int) minutesToDp(minutesPerHour);

            return (startHour + rows >= endHour ? 0 : startHour + rows);
        }

    }

    /**
     * Draws a one-hour placeholder at the touched hour, then offers a single new-slot choice.
     * Picking it opens EditScheduleFragment with a ClassSlot preset to this column's weekday, the
     * hour as its start, no end and the page's week type. The placeholder is removed both after a
     * choice and on cancel.
     */
    private View.OnClickListener slotClickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            final ViewGroup column = (ViewGroup) v;
            final ColumnTag columnTag = (ColumnTag) column.getTag();

            final View addSlotPlaceholder = LayoutInflater.from(context).inflate(R.layout.placeholder_click_tab_semana, column, false);
            addSlotPlaceholder.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(CardLayouter.toDp(60))));
            column.addView(addSlotPlaceholder);
            // Offset is (slotHour − startHour) hours converted to px: hour 9 on a grid starting at
            // 7 lands 84 dp down.
            addSlotPlaceholder.setY(UiUtils.dpToPx(CardLayouter.toDp(60 * (columnTag.slotHour() - startHour))));

            Drawable d = addSlotPlaceholder.getBackground();
            // The placeholder's background is tinted with the theme color using SRC_ATOP, which
            // keeps the drawable's shape and applies the color over it.
            d.setColorFilter(UiUtils.getThemeColor(context), PorterDuff.Mode.SRC_ATOP);
            addSlotPlaceholder.setBackgroundDrawable(d);

            final int weekDay = weekdayColumn(columnTag.columnIndex);
            final TimeOfDay start = new TimeOfDay(columnTag.slotHour(), 0);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(column.getContext());
                builder.setTitle(dayName(weekDay));
                builder.setItems(new String[]{getString(R.string.novo_horario)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    ClassSlot slot = new ClassSlot();
                                    slot.setWeekDay(weekDay);
                                    slot.setStartTime(start);
                                    slot.setEndTime(null);
                                    slot.setWeekType(weekType);
                                    Bundle args = new Bundle();
                                    args.putSerializable("Horario", slot);
                                    ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditScheduleFragment.class.getName(), args);
                                }
                                column.removeView(addSlotPlaceholder);
                            }
                        }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        column.removeView(addSlotPlaceholder);
                    }
                }).show();
            } catch (NumberFormatException e) {
            }
        }
    };
    /**
     * Returns false so the event is not consumed: the column's click listener still fires, after
     * offsetY has been saved.
     */
    View.OnTouchListener slotTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ColumnTag tag = (ColumnTag) v.getTag();

            // Stored in dp so slotHour can divide it by the 42 dp row height.
            tag.offsetY = UiUtils.pxToDp(event.getY());

            return false;
        }
    };

    /**
     * The week type travels in the arguments under "HorTipoSemana", and onCreateView reads it back
     * with 0 as the default.
     */
    public static SchedulePageFragment newInstance(int weekType) {
        SchedulePageFragment f = new SchedulePageFragment();
        Bundle args = new Bundle();
        args.putInt("HorTipoSemana", weekType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, so the grid is read again from the database
        // after returning from the editor or detail screens.
        reload();
        super.onResume();
    }

    public void reload() {
        cancelLoad();
        updateDayHeaders();
        loadSchedules();
    }

    /**
     * Passes null as the result. In this class only the delete confirmation calls it.
     */
    private void notifyCallback() {
        if (callback != null) {
            callback.onResult(null);
        }
    }


    /**
     * Opens the editor with only the week type, unlike a column tap, which also presets the
     * weekday and start hour.
     */
    public void onNewClick(View v) {
        Bundle args = new Bundle();
        args.putInt("HorTipoSemana", weekType);
        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditScheduleFragment.class.getName(), args);
    }

    @Override
    public void refresh() {
        reload();
    }

    @Override
    public void onSlide(float progress) {
        if (newButton != null) {
            // The button shrinks eight times as fast as the slide: progress 0.05 gives scale 0.6,
            // and any progress of 0.125 or more hides it.
            float scale = Math.max(0, (1 - (progress * 8)));
            newButton.setScaleX(scale);
            newButton.setScaleY(scale);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured here and used afterwards by the background load, the dialogs and the layout
        // helpers.
        context = getActivity();
        rootView = inflater.inflate(R.layout.fragment_listagem_horarios, container, false);
        ProgressBar progressBar = ((ProgressBar) rootView.findViewById(R.id.progressBar));
        UiUtils.tintProgressBar(context, progressBar);
        weekType = getArguments().getInt("HorTipoSemana", 0);
        columnsContainer = (ViewGroup) rootView.findViewById(R.id.containerColunasHorarios);
        columnsContainer.setMinimumHeight(UiUtils.dpToPx(minutesToDp(endHour * minutesPerHour)));
        int count = columnsContainer.getChildCount();
        // Each child of the container is one day column. Its index goes into a ColumnTag so a tap
        // can be mapped back to a weekday through weekdayColumn.
        for (int i = 0; i < count; i++) {
            ViewGroup column = (ViewGroup) columnsContainer.getChildAt(i);
            column.setOnClickListener(slotClickListener);
            column.setOnTouchListener(slotTouchListener);
            column.setTag(new ColumnTag(i));
        }

        setupNewButton();
        return rootView;
    }

    /**
     * Same 0.7 factor as CardLayouter.toDp. Labels use this method and cards use the other, so
     * changing one alone would misalign them.
     */
    private float minutesToDp(int minutes) {
        return minutes * 0.7f;
    }

    private void placeEntries(List<ClassSlot> schedules) {

        // Drops card additions still queued from an earlier call before scheduling the new ones.
        handler.removeCallbacksAndMessages(null);
        CardLayouter layouter = new CardLayouter();
        List<ItemWrapper> items = layouter.assignColumns(schedules);
        int i = 0;
        for (final ItemWrapper item : items) {
            // columnIndex turns the weekday stored in order into the child position, following the
            // week-start setting.
            final ViewGroup column = (ViewGroup) columnsContainer.getChildAt(columnIndex(item.order));
            final View card = layouter.createCard(context, item, column, startHour);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassSlot schedule = (ClassSlot) item.getSourceItem();
                    showEntryOptions(schedule);
                }
            });
            // cards are added one after another, 20 ms apart
            handler.postDelayed(() -> addCard(column, card), i * 20);
            i++;
        }

    }

    private void addCard(ViewGroup column, View card) {
        // Runs from a delayed post, so it adds nothing when getActivity() returns null.
        if (getActivity() == null)
            return;

        column.addView(card);
    }

    private void animateNewButton() {
        // Only pops the button in while it is still shrunk, either from the scale 0 set in
        // setupNewButton or from a slide.
        if (newButton.getScaleX() < 1) {

            newButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UiUtils.popInButton(newButton);
                }
            }, 100);
        }
    }

    private void cancelLoad() {
        // Cancels the earlier load with interruption allowed. A cancelled task skips its UI work,
        // so an older result cannot overwrite a newer one.
        if (loadTask != null)
            loadTask.cancel(true);
    }

    private void loadSchedules() {
        // The loading cover is hidden only when a list arrives, so a null result leaves it
        // showing.
        rootView.findViewById(R.id.containerLoading).setVisibility(View.VISIBLE);
        loadTask = new AsyncTask<Void, Void, List<ClassSlot>>() {
            @Override
            protected List<ClassSlot> doInBackground(Void... voids) {
                // Returns null when there is no context or the task was cancelled; onPostExecute
                // treats null as nothing to show.
                if (context == null)
                    return null;

                if (!isCancelled()) {
                    ScheduleDao scheduleDao = new ScheduleDao(context);
                    return scheduleDao.getByWeek(weekType);
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<ClassSlot> schedules) {
                super.onPostExecute(schedules);
                Activity activity = getActivity();
                // Skips the UI work when the fragment has lost its activity, the activity is
                // finishing, or a newer reload cancelled this task.
                if (activity == null || activity.isFinishing() || isCancelled())
                    return;
                if (schedules != null) {
                    showSchedules(schedules);

                    rootView.findViewById(R.id.containerLoading).setVisibility(View.GONE);

                }
            }
        }.execute();
    }

    private void computeHourRange(List<ClassSlot> schedules) {
        startHour = dayHours;
        endHour = 0;
        if (!schedules.isEmpty()) {
            // start is seeded at 6:00 and end at 24:00. Because start only moves earlier,
            // startHour never exceeds 6; because end only grows, a non-empty list always ends with
            // endHour 24 after the clamp. A first slot at 5:45 gives start 345 and startHour 5.
            int start = 6 * minutesPerHour;
            int end = dayHours * minutesPerHour;
            for (ClassSlot schedule : schedules) {
                int startTime = schedule.getStartTime().toMinutes();
                // A slot with no end time counts as 0 here, so only its start can push the end
                // later.
                int endTime = schedule.getEndTime() != null ? schedule.getEndTime().toMinutes() : 0;
                if (startTime < start)
                    start = startTime;
                if (endTime > end)
                    end = endTime;
                if (startTime > end)
                    end = startTime;
            }
            startHour = start / minutesPerHour;

            endHour = (int) Math.ceil(end / minutesPerHour) + 2;
        } else {
            // Default range of 7 to 12 for an empty list.
            startHour = 7;
            endHour = 12;
        }
        // Keeps endHour within the day, so the bottom label never goes past 24.
        endHour = Math.min(dayHours, endHour);
    }

    /**
     * Adds one label per hour from startHour to endHour inclusive. The last label is blank and
     * marks the grid's bottom edge. With 6 to 24 that is 19 labels, the last at 18 × 42 = 756 dp.
     */
    private void buildHourLabels() {
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.containerHoras);
        container.removeAllViews();
        for (int i = startHour; i <= endHour; i++) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_hora_listagem, null);
            TextView text = (TextView) view.getChildAt(0);
            text.setText(i == endHour ? "" : TimeFormatter.formatHour(context, i));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(0, UiUtils.dpToPx(minutesToDp((i - startHour) * minutesPerHour)), 0, 0);
            view.setLayoutParams(params);
            container.addView(view);
        }
    }

    private void setupNewButton() {
        newButton = rootView.findViewById(R.id.btNovoHorario);
        newButton.setBackgroundTintList(ColorStateList.valueOf(MainActivity.getThemeColors(context).getAccentColor()));
        newButton.setRippleColor(MainActivity.getThemeColors(context).getAccentColor());
        // Starts fully shrunk. animateNewButton pops it in once schedules are shown.
        newButton.setScaleX(0);
        newButton.setScaleY(0);
        newButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onNewClick(v);
            }
        });
    }

    private void updateDayHeaders() {
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.containerDias);
        int defaultColor = context.getResources().getColor(R.color.material_primary_text);
        int sunday = context.getResources().getColor(R.color.calendario_cor_domingo);
        // Expects the header container's first seven children to be TextViews, in the same column
        // order as columnsContainer.
        for (int i = 0; i < 7; i++) {
            TextView dayText = (TextView) container.getChildAt(i);
            dayText.setText(dayName(weekdayColumn(i)));
            // Sunday gets its own color wherever it falls, first or last depending on the
            // week-start setting.
            dayText.setTextColor(weekdayColumn(i) == Calendar.SUNDAY ? sunday : defaultColor);
        }
    }

    private void toggleEmptyState(int size) {
        View background = rootView.findViewById(R.id.backgroundBrancoCobrirTelaNenhumHorario);
        View emptyContainer = rootView.findViewById(R.id.containerNenhumHorario);
        // With no slots, the cover is shown and the empty message fades in. In dark mode its image
        // is first tinted with the overlay color.
        if (size == 0) {
            background.setVisibility(View.VISIBLE);
            if (DarkModeChecker.isDarkMode(context)) {
                ImageView img = (ImageView) rootView.findViewById(R.id.imvNoHorario);
                Drawable d = img.getDrawable();
                d.setColorFilter(context.getResources().getColor(R.color.overlay_imagem_dark_mode), PorterDuff.Mode.SRC_ATOP);
                img.setImageDrawable(d);
            }
            // Fades the empty message to full opacity over 1000 ms after a 200 ms delay.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(emptyContainer, "alpha", 1).setDuration(1000);
            alpha.setStartDelay(200);
            alpha.start();
        } else {
            // Sets alpha back to 0 so the fade-in can run again the next time the list is empty.
            emptyContainer.setAlpha(0);
            background.setVisibility(View.GONE);
        }
    }

    private void showSchedules(List<ClassSlot> schedules) {
        toggleEmptyState(schedules.size());
        // For an empty list only the empty state and the button change; cards and labels already
        // drawn are left as they are.
        if (!schedules.isEmpty()) {
            int columns = columnsContainer.getChildCount();
            // Columns are cleared before the range is recomputed and new cards are posted, so
            // reloads do not stack duplicate cards.
            for (int i = 0; i < columns; i++) {
                ViewGroup column = (ViewGroup) columnsContainer.getChildAt(i);
                column.removeAllViews();
            }
            computeHourRange(schedules);
            buildHourLabels();
            placeEntries(schedules);
        }
        animateNewButton();
    }


    /**
     * Maps a column to a Calendar weekday (SUNDAY is 1 through SATURDAY 7). When the week starts
     * on Monday, column 0 gives Monday (2), column 5 gives Saturday (7) and column 6 gives Sunday.
     * Otherwise column i gives i + 1.
     */
    private int weekdayColumn(int column) {
        if (ApplicationImpl.getInstance().getRepository().startsWeekOnMonday(context)) {
            if (column == 6)
                return Calendar.SUNDAY;
            else
                return column + Calendar.MONDAY;
        } else {
            return column + Calendar.SUNDAY;
        }
    }


    /**
     * Returns the short day name for a Calendar weekday, or null for any value outside 1–7.
     */
    private String dayName(int day) {
        switch (day) {
            case (Calendar.SUNDAY):
                return context.getString(R.string.dom);
            case (Calendar.MONDAY):
                return context.getString(R.string.seg);
            case (Calendar.TUESDAY):
                return context.getString(R.string.ter);
            case (Calendar.WEDNESDAY):
                return context.getString(R.string.qua);
            case (Calendar.THURSDAY):
                return context.getString(R.string.qui);
            case (Calendar.FRIDAY):
                return context.getString(R.string.sex);
            case (Calendar.SATURDAY):
                return context.getString(R.string.sab);
        }
        return null;
    }

    /**
     * Inverse of weekdayColumn. When the week starts on Monday, Tuesday (3) maps to 1 and Sunday
     * to 6. When it starts on Sunday, Sunday maps to 0 and Saturday to 6.
     */
    private int columnIndex(int dayOfWeek) {
        if (ApplicationImpl.getInstance().getRepository().startsWeekOnMonday(context)) {
            if (dayOfWeek == Calendar.SUNDAY) {
                return 6;
            } else {
                return dayOfWeek - 2;
            }
        } else {
            return dayOfWeek - 1;

        }
    }

    /**
     * Actions are picked by position in the horario_long_press array. 0 opens
     * ScheduleDetailFragment by code. 1 opens the editor on a freshly looked-up slot whose code is
     * set to empty. 2 opens the editor on this slot. 3 asks for confirmation before deleting.
     */
    private void showEntryOptions(ClassSlot schedule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setItems(getResources().getStringArray(R.array.horario_long_press), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Bundle args;
                switch (which) {
                    case (0):
                        args = new Bundle();
                        args.putString("_id", schedule.getCode());
                        args.putBoolean("NAO_EXIBIR_CONTAINER_BOTOES", false);
                        ContainerFragmentsActivity.openFragmentActivity(getActivity(), ScheduleDetailFragment.class.getName(), args);
                        break;
                    case (1):
                        ClassSlot dup = ScheduleActions.findSchedule(context, schedule.getCode());
                        dup.setCode("");
                        args = new Bundle();
                        args.putSerializable("Horario", dup);
                        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditScheduleFragment.class.getName(), args);
                        break;
                    case (2):
                        args = new Bundle();
                        args.putSerializable("Horario", schedule);
                        ContainerFragmentsActivity.openFragmentActivity(getActivity(), EditScheduleFragment.class.getName(), args);
                        break;
                    case (3):
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.deseja_excluir));
                        builder.setNegativeButton(getString(R.string.nao), null);
                        builder.setPositiveButton(getString(R.string.sim), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by code, then only notifies the callback; this fragment
                                // does not reload its grid here.
                                ScheduleActions.deleteSchedule(context, schedule.getCode());
                                notifyCallback();
                            }
                        });
                        builder.show();
                        break;
                }
            }
        });
        builder.show();
    }
}
