/*
 * Hosts the timetable pages in a ViewPager with tabs, and rebuilds the pager whenever the week
 * setup changes. showPages reads today's week type. Type 0 gives one page for week type 0 with the
 * tabs hidden, and any other type gives two pages for types 1 and 2 with today's week selected.
 * Every page gets the shared pageCallback, so a change reported by one page reloads all pages, and
 * page scrolling passes its progress to each page's onSlide. The options menu opens
 * WeekConfigDialog and calls showPages once a choice comes back.
 */
package app.schedule2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratavio.agendadoestudanteplus.Activities.ApplicationImpl;
import com.bratavio.agendadoestudanteplus.Activities.MainActivity;
import com.bratavio.agendadoestudanteplus.R;
import com.google.android.material.tabs.TabLayout;

import app.util.AlternatingWeeks;
import app.util.CalendarDate;
import app.util.Callback;
import app.util.ColorUtils;

import callbacks.ActivityCallback;

/**
 * Timetable screen: one page of SchedulePageFragment, or pages for weeks A and B when two-week
 * alternation is on.
 */
public class ScheduleListFragment extends Fragment {

    private View rootView;
    private ViewPager pager;
    private TabLayout tabs;
    /**
     * Week type shown at each pager position; it is also each page's item id, which the pager's
     * fragment tags and slide rely on.
     */
    private int[] weekTypes;

    private final Callback<Object> pageCallback = new Callback<Object>() {
        @Override
        public void onResult(Object result) {
            // Reloads every attached schedule page, so both weeks refresh after any one page
            // reports a change.
            for (Fragment page : getChildFragmentManager().getFragments())
                if (page instanceof SchedulePageFragment) ((SchedulePageFragment) page).reload();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_horarios, container, false);
        setHasOptionsMenu(true);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.horarios));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        int color = MainActivity.getThemeColors(getActivity()).getPrimaryColor();
        rootView.findViewById(R.id.appBarLayout).setBackgroundColor(color);
        getActivity().getWindow().setStatusBarColor(ColorUtils.darken(color));

        pager = rootView.findViewById(R.id.pagerHorarios);
        tabs = rootView.findViewById(R.id.tabsHorarios);
        tabs.setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // The leaving page gets the scroll offset and the arriving page gets its
                // complement: at offset 0.25 the left page receives 0.25 and the right page 0.75.
                slide(position, offset);
                slide(position + 1, 1 - offset);
            }
        });
        showPages();
        return rootView;
    }

    private void slide(int position, float offset) {
        // position + 1 runs past the last index while the last page scrolls, so positions beyond
        // the array are ignored.
        if (position >= weekTypes.length) return;
        // Matches the tag FragmentPagerAdapter gives its fragments, built from the pager id and
        // getItemId, which here is the week type.
        Fragment page = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerHorarios + ":" + weekTypes[position]);
        if (page instanceof SchedulePageFragment) ((SchedulePageFragment) page).onSlide(offset);
    }

    private void showPages() {
        int state = AlternatingWeeks.getWeekType(getActivity(), new CalendarDate());
        // A state of 1 or 2 means alternation is on and names today's week.
        weekTypes = state == 0 ? new int[]{0} : new int[]{1, 2};
        tabs.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return SchedulePageFragment.newInstance(weekTypes[position]);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                ((SchedulePageFragment) page).setCallback(pageCallback);
                return page;
            }

            @Override
            public long getItemId(int position) {
                // Ids are week types, so turning alternation on or off changes the ids and the
                // adapter creates fresh pages instead of reusing the cached page of another week.
                return weekTypes[position];
            }

            @Override
            public int getCount() {
                return weekTypes.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return AlternatingWeeks.getWeekLabel(getActivity(), weekTypes[position]);
            }
        });
        // The position is the week type minus 1: with today in week 2, the pager opens on position
        // 1.
        if (state != 0) pager.setCurrentItem(state - 1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_horarios, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((ActivityCallback) getActivity()).handleBack();
            return true;
        }
        if (item.getItemId() == R.id.item_configurar_semanas) {
            WeekConfigDialog dialog = new WeekConfigDialog();
            dialog.setCallback(new Callback<Integer>() {
                @Override
                public void onResult(Integer option) {
                    CalendarDate today = new CalendarDate();
                    // Option 0 turns two-week mode on or off. Any other option swaps today's week
                    // between 1 and 2, and does nothing when today's type is 0.
                    if (option == 0) {
                        ApplicationImpl.getInstance().getRepository().setTwoWeeks(getActivity(), !ApplicationImpl.getInstance().getRepository().isTwoWeeks(getActivity()));
                    } else if (AlternatingWeeks.getWeekType(getActivity(), today) != 0) {
                        AlternatingWeeks.setWeekType(getActivity(), today, AlternatingWeeks.getWeekType(getActivity(), today) == 1 ? 2 : 1);
                    }
                    // Rebuilds the pages and tabs so the new setting shows at once.
                    showPages();
                }
            });
            dialog.showDialog(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
