/*
 * Runs the app's main screen: a side drawer of menu buttons that open other screens, and a two-tab
 * ViewPager (week and calendar) whose pages are kept in the fragments array and supplied by
 * TabsPagerAdapter. onCreate wires the drawer, tabs, notification channels, alarms and rating
 * prompt. onStart refreshes the backup text and alert badges on a background task, rebuilds the
 * pages when dark mode flips, recolors the bars and header when the primary color changes, and
 * rechecks purchases. onStop saves the selected tab and increments the open counter that the next
 * onCreate reads.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bratavio.agendadoestudanteplus.Activities.Backup.BackupCloudDriveActivity;
import com.bratavio.agendadoestudanteplus.CustomViews.TabLayout.SlidingTabLayout;
import com.bratavio.agendadoestudanteplus.R;

import agenda.AlarmScheduler;
import app.alarm.ReminderScheduler;
import analytics.Analytics;
import analytics.AnalyticsParams;
import ui.BackgroundWork;
import app.core.WeekPageItem;
import app.crash.ErrorReporter;
import query.EventQuery;
import app.discipline.DisciplineListFragment;
import app.eventedit.EventListFragment;
import listeners.ClickListener;
import notification.ScheduleReminderChannelHelper;
import notification.TomorrowEventsChannelHelper;
import notification.EventReminderChannelHelper;
import notification.EventNotifier;
import app.perf.PerformanceMonitor;
import app.schedule.CalendarFragment;
import app.schedule.WeekFragment;
import app.schedule2.ScheduleListFragment;
import app.settings.colors.ColorSettingsFragment;
import app.theme.DarkModeChecker;
import app.ui.notas.NotasListFragment;
import app.util.AppActions;
import app.util.AsyncRunner;
import app.util.Callback;
import app.util.ColorUtils;
import app.util.PremiumManager;
import app.util.UiUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import ui.settings.alarm.SettingsFragment;
import ui.settings.alarm.SobreDialogFragment;

import agenda.AdGate;
import agenda.AppPreferences;
import agenda.BillingManager;
import agenda.FlagChecks;

public class MainActivity extends AppCompatActivity {

    /**
     * Static cache filled by getThemeColors from the first context passed in; once set, no shown
     * code replaces it, and RemoverPropagandasActivity reads colors through it too.
     */
    private static ColorUtils colors;

    /**
     * Value stored under QUANTIDADE_VEZES_APP_FOI_ABERTO, loaded in onCreate and incremented and
     * saved in each onStop; it drives the first-run drawer, the rating threshold, the settings
     * alert and the purchase refresh.
     */
    private int                 openCount;
    /**
     * Threshold read from preferences with a default of 20; once openCount reaches it the rate
     * dialog is shown, and the dialog's result raises it.
     */
    private int                 ratingDialogCount;
    private SharedPreferences   pref;
    private SlidingTabLayout    tabs;
    /**
     * Snapshots from the last refreshThemeState; onStart compares them with fresh values to decide
     * whether to rebuild pages or recolor. On the first onStart primaryColor is still 0, so
     * recoloring runs unless the theme color is itself 0.
     */
    private boolean  isDarkMode;
    private int primaryColor;
    private DrawerLayout drawerLayout;
    /**
     * Preferences key under which onStop stores the visible tab index and onCreate restores it.
     */
    private final String currentTabString = "CURRENT_TAB";

    /**
     * Pages by tab index (TAB_SEMANA, TAB_CALENDARIO); created in setupFragments and overwritten
     * by instantiateItem with whatever fragment the pager actually attaches.
     */
    private WeekPageItem[] fragments;

    private ViewPager viewPager;
    private TabsPagerAdapter tabsPagerAdapter;

    final int CODIGO_PERMISSSO = 1;
    private final int TABS_COUNT = 2;
    private final int TAB_SEMANA = 0;
    private final int TAB_CALENDARIO = 1;
    /**
     * Matched in onActivityResult to recheck the remove-ads button after returning from
     * RemoverPropagandasActivity.
     */
    final int REQUEST_CODE_REMOVER_PROPAGANDAS = 1000;

    /**
     * Called from onStart after the previous values have been copied, so the comparison there sees
     * old against new.
     */
    private void refreshThemeState() {
        isDarkMode = ApplicationImpl.getInstance().getRepository().isDarkTheme(this);
        primaryColor = getThemeColors(this).getPrimaryColor();
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
     * re-instantiate both pages; instantiateItem then writes the attached fragments back into the
     * array.
     */
    private void setupFragments() {
        fragments = new WeekPageItem[TABS_COUNT];
        fragments[TAB_SEMANA] = new WeekFragment();
        fragments[TAB_CALENDARIO] = new CalendarFragment();
        tabsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Each drawer button either opens a fragment inside ContainerFragmentsActivity by class name
     * or starts an activity; most also log an analytics event named after the button.
     */
    private void setupMenuListeners() {
        (findViewById(R.id.btTodosEventos)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Bundle extras = new Bundle();
                extras.putInt("TIPO_ORDENAMENTO", 50);
                String className = EventListFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(
                        MainActivity.this, className, extras);
                Analytics.getInstance().logEvent("BUTTON_EVENTOS", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btCores)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String className = ColorSettingsFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(MainActivity.this, className, null);
                Analytics.getInstance().logEvent("BUTTON_CORES", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btAjustes)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String className = SettingsFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(MainActivity.this, className, null);
                Analytics.getInstance().logEvent("BUTTON_AJUSTES", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btBackupNuvem)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(MainActivity.this, BackupCloudDriveActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        (findViewById(R.id.btRecomendar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppActions.shareAppInvite(MainActivity.this);
            }
        });
        findViewById(R.id.btSobre).setOnClickListener(new ClickListener() {
            SobreDialogFragment dialogFragment;
            // Captured when the listener is created during onCreate, so the same manager is reused
            // on every tap.
            FragmentManager fragmentManager = getSupportFragmentManager();
            @Override
            public void onViewClick(View v) {

                // Any dialog already registered under the tag is removed before a new one is shown
                // under that tag, so repeated taps replace rather than stack it.
                dialogFragment = (SobreDialogFragment)fragmentManager
                        .findFragmentByTag("SobreDialogFragment");
                if(dialogFragment != null)
                    fragmentManager.beginTransaction().remove(dialogFragment).commit();

                dialogFragment = new SobreDialogFragment();
                dialogFragment.show(fragmentManager, "SobreDialogFragment");
                Analytics.getInstance().logEvent("BUTTON_SOBRE", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btDisciplinas)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String className = DisciplineListFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(MainActivity.this, className, null);
                // The disciplines, schedules and notes buttons all log the same event name, so
                // these taps cannot be told apart in analytics.
                Analytics.getInstance().logEvent("IGNORAR_ANALYTICS", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btHorarios)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String className = ScheduleListFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(MainActivity.this, className, null);
                Analytics.getInstance().logEvent("IGNORAR_ANALYTICS", new AnalyticsParams());
            }
        });
        (findViewById(R.id.btNotas)).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                String className = NotasListFragment.class.getName();
                ContainerFragmentsActivity.openFragmentActivity(MainActivity.this, className, null);
                Analytics.getInstance().logEvent("IGNORAR_ANALYTICS", new AnalyticsParams());
            }
        });
        // updateRemoveAdsVisibility both sets the button's visibility and returns the view, which
        // is how the listener gets attached here.
        updateRemoveAdsVisibility().setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                Intent intent = new Intent(MainActivity.this, RemoverPropagandasActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REMOVER_PROPAGANDAS);
            }
        });
    }

    /**
     * Shared, private preferences file that holds the saved tab and the rating threshold; this
     * static overload takes a Context rather than Activity's mode argument.
     */
    public static SharedPreferences getPreferences(Context c) {
        return c.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
    }


    /**
     * The background part formats the backup text and runs the overdue-events query off the main
     * thread; the callback then shows or hides three badges: the hamburger marker if either flag
     * is set, plus one marker per flag inside the menu.
     */
    private void refreshBackupStatus() {
        AsyncRunner.runAsync(new BackgroundWork<BackupStatus>() {
            @Override
            public BackupStatus doInBackground() {
                BackupStatus status = new BackupStatus();
                long lastBackupTime = AppPreferences.getLastBackupTime();
                status.lastBackupText = formatLastBackup(lastBackupTime);
                status.hasOverdueEvents = FlagChecks.hasOverdueEvents(EventQuery.queryOverdue(MainActivity.this).size());
                status.hasSettingsAlert = FlagChecks.hasSettingsAlert(MainActivity.this, openCount);
                return status;
            }
        }, new Callback<BackupStatus>() {
            @Override
            public void onResult(BackupStatus status) {
                TextView tv = (TextView) MainActivity.this.findViewById(R.id.tvLastBackup);
                tv.setText(status.lastBackupText);

                if(status.hasOverdueEvents
                        || status.hasSettingsAlert) {
                    MainActivity.this.findViewById(R.id.vMarcadorAlertaHamburger)
                            .setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.findViewById(R.id.vMarcadorAlertaHamburger)
                            .setVisibility(View.GONE);
                }

                if(status.hasOverdueEvents) {
                    MainActivity.this.findViewById(R.id.vMarcadorEventosAtrasadosMenu)
                            .setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.findViewById(R.id.vMarcadorEventosAtrasadosMenu)
                            .setVisibility(View.GONE);
                }

                if(status.hasSettingsAlert) {
                    MainActivity.this.findViewById(R.id.vMarcadorAjustesMenu)
                            .setVisibility(View.VISIBLE);
                } else {
                    MainActivity.this.findViewById(R.id.vMarcadorAjustesMenu)
                            .setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Carries results from the background task to the main-thread callback.
     */
    private static class BackupStatus {
        String lastBackupText;
        boolean hasOverdueEvents;
        boolean hasSettingsAlert;
    }

    /**
     * Defaults to 0 when nothing is stored, which is what makes onCreate auto-open the drawer on
     * the first launch.
     */
    public static int getOpenCount(Context con) {
        return ApplicationImpl.getInstanceFromContext(con).getRepository()
                .getValue(con, "QUANTIDADE_VEZES_APP_FOI_ABERTO", 0, Integer.class);
    }

    /**
     * Returns one of three texts: disconnected when no backup user is logged in, the never text
     * when the time is 0 or negative, otherwise a short locale date followed by a 24-hour time
     * padded to two digits, so 9 h 5 min 3 s prints as 09:05:03.
     */
    private String formatLastBackup(long lastBackupTime) {

        if(!AppPreferences.isBackupUserLoggedIn())
            return getResources().getString(R.string.disconnected);

        if(lastBackupTime <= 0)
            return getResources().getString(R.string.last_backup) + " " + getResources().getString(R.string.never);

        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, this.getResources().getConfiguration().locale);

        // The US locale only fixes calendar rules; hours, minutes and seconds come from the
        // device's default time zone, like the date part.
        Calendar calLastBackup = Calendar.getInstance(Locale.US);
        calLastBackup.setTimeInMillis(lastBackupTime);

        String dateFormatted = df.format(new Date(lastBackupTime));
        String timeFormatted = String.format(Locale.US,"%02d:%02d:%02d",
                calLastBackup.get(Calendar.HOUR_OF_DAY),
                calLastBackup.get(Calendar.MINUTE),
                calLastBackup.get(Calendar.SECOND));

        String lastBackupNumber =  dateFormatted + " " + timeFormatted;
        String lastBackupString = getResources().getString(R.string.last_backup);

        return lastBackupString + " " + lastBackupNumber;
    }

    /**
     * The product set is not used; visibility is recomputed from AdGate, then this manager's
     * connection is closed because checkPurchases creates a new one on every onStart.
     */
    private void onPurchasesUpdated(BillingManager billingManager, Set<String> skuSubs) {
        updateRemoveAdsVisibility();
        billingManager.endConnection();
    }

    private View updateRemoveAdsVisibility() {
        View btRemoveAds = findViewById(R.id.btRemoveAds);
        // The button is visible exactly when AdGate.canShowRateDialog returns true.
        boolean isAppPurchased = !AdGate.canShowRateDialog(this);

        if(!isAppPurchased)
            btRemoveAds.setVisibility(View.VISIBLE);
        else
            btRemoveAds.setVisibility(View.GONE);

        return btRemoveAds;
    }

    public static ColorUtils getThemeColors(Context con) {
        if(colors == null) {
            colors = new ColorUtils(con);
        }
        return colors;
    }

    /**
     * A fresh BillingManager is built on each onStart; its callback updates the button and ends
     * its connection, and maybeRefresh receives the current open count.
     */
    private void checkPurchases() {
        BillingManager billingManager = new BillingManager(this);
        billingManager.setCallback((purchases) -> {
            onPurchasesUpdated(billingManager, purchases);
        });

        int count = openCount;
        billingManager.maybeRefresh(count);
    }

    public static void setOpenCount(Context con, int val) {
        ApplicationImpl.getInstance().getRepository()
                .setValue(con, "QUANTIDADE_VEZES_APP_FOI_ABERTO", val, Integer.class);
    }

    /**
     * Each refresh runs in its own try, so one failing page (or a null entry) does not stop the
     * others from being refreshed.
     */
    public void refreshFragments() {
        // Before the first onStart the array is still null, so nothing is refreshed.
        if(fragments != null) {
            for (WeekPageItem fragment : fragments) {
                try {
                    fragment.refresh();
                } catch (Exception ignored) { }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RemoverPropagandasActivity sets RESULT_OK as soon as it is created, so this recheck runs
        // after any normal return from it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_REMOVER_PROPAGANDAS:
                    updateRemoveAdsVisibility();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is closed.
        if(drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        pref = getPreferences(this);
        openCount = getOpenCount(this);
        ratingDialogCount = pref.getInt("QUANTIDADE_VEZES_MOSTRAR_RATING_DIALOG", 20);

        // Notification channels exist only from API 26 (O), so older devices skip their creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            EventReminderChannelHelper.createChannel(this);
            TomorrowEventsChannelHelper.createChannel(this);
            ScheduleReminderChannelHelper.createChannel(this);
        }

        setupMenuListeners();

        View hamburguer = findViewById(R.id.hamburguer);
        hamburguer.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                drawerLayout.openDrawer(findViewById(R.id.left_drawer));
            }
        });
        // On the first launch (count 0) the drawer opens after 700 ms through performClick, taking
        // the same path as a user tap.
        if(openCount == 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hamburguer.performClick();
                }
            }, 700);
        }

        colors = getThemeColors(this);

        ErrorReporter.init(this);
        PerformanceMonitor.init(this);

        tabs = (SlidingTabLayout) findViewById(R.id.tabLayout);
        tabs.setCustomTabView(R.layout.item_tab, R.id.tvTitulo);
        viewPager = (ViewPager) findViewById(R.id.tabcontent);
        // The pager does not restore its own state; the tab comes from preferences instead.
        viewPager.setSaveEnabled(false);
        tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabsPagerAdapter);

        int currentTab = pref.getInt(currentTabString, 0);
        viewPager.setCurrentItem(currentTab);
        tabs.setViewPager(viewPager);

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // Position 0 with offset 0.3 gives the week page onSlide(0.3) and the calendar
                // page onSlide(0.7); from position 1 only the calendar page receives the offset.
                if(position == 0) {
                    fragments[0].onSlide(positionOffset);
                    fragments[1].onSlide(1.0f - positionOffset);
                } else if(position == 1) {
                    fragments[1].onSlide(positionOffset);
                }
            }
            @Override
            public void onPageSelected(int pos) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        ReminderScheduler.setEnabled(this, true);
        AlarmScheduler.setDayTurnAlarmEnabled(this, true);

        // Example: threshold 20 and openCount 20 show the dialog; a rating of 3 stores 23. Until
        // the callback stores a new value, the dialog returns on every onCreate.
        if (openCount >= ratingDialogCount) {
            AppActions.showRateDialog(MainActivity.this, new Callback<Integer>() {
                @Override
                public void onResult(Integer rating) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putInt("QUANTIDADE_VEZES_MOSTRAR_RATING_DIALOG", ratingDialogCount + rating);
                    editor.apply();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are handed to a new EventNotifier rather than handled here.
        EventNotifier notifier = new EventNotifier(this, 1);
        notifier.handlePermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        refreshBackupStatus();
        boolean wasDarkMode = isDarkMode;
        int prevPrimaryColor = primaryColor;
        refreshThemeState();

        // Pages are built on the first start and rebuilt whenever the dark-theme flag differs from
        // the previous start.
        if(fragments == null || wasDarkMode != isDarkMode)
            setupFragments();

        // In dark mode the status bar gets a fixed gray and the navigation bar black, and the
        // header uses a lightened primary; otherwise the status bar is a darkened primary and the
        // header the primary itself.
        if(prevPrimaryColor != primaryColor) {
            if(DarkModeChecker.isDarkMode(this)) {
                UiUtils.setStatusBarColor(this, getResources().getColor(R.color.dark_gray_4dp));
                UiUtils.setNavigationBarColor(this, Color.BLACK);
            } else {
                UiUtils.setStatusBarColor(this, ColorUtils.darken(primaryColor));
            }
            tabs.setSelectedIndicatorColors(primaryColor);
            tabs.setTabTextColors(getResources().getColor(R.color.material_primary_text), primaryColor);
            findViewById(R.id.containerHeader).setBackgroundColor(
                    DarkModeChecker.isDarkMode(this) ? ColorUtils.lighten(primaryColor)
                            : primaryColor);

            String appName = PremiumManager.getAppName(this);
            // Update the app switcher task info
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    appName, null, primaryColor);
            setTaskDescription(taskDesc);
        }

        checkPurchases();

        // A new notifier is created and started on every onStart.
        EventNotifier notifier = new EventNotifier(this, 1);
        notifier.start();
    }

    @Override
    protected void onStop() {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(currentTabString, viewPager.getCurrentItem());
        editor.apply();
        // Pre-increment stores the new value, so the count rises by one per stop, not per launch.
        setOpenCount(this, ++openCount);
        super.onStop();
    }

    /**
     * Reads pages from the outer fragments array, so setupFragments must run before the pager asks
     * for items; the count is fixed at two.
     */
    private class TabsPagerAdapter extends FragmentPagerAdapter {

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            // Entries must be Fragment subclasses, since WeekPageItem is cast here.
            return (Fragment) fragments[pos];
        }

        @Override
        public int getCount() {
            return TABS_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager may re-attach a page it already holds; the array follows what is shown.
            Object fragment = super.instantiateItem(container, position);
            fragments[position] = (WeekPageItem) fragment;
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
             // POSITION_NONE marks every page as changed, so notifyDataSetChanged always rebuilds
             // both tabs.
             return POSITION_NONE;
        }

        private String getTabTitle(int pos) {
            // Positions other than 0 and 1 get no title.
            switch (pos){
                case 0:
                    return getString(R.string.semana);
                case 1:
                    return getString(R.string.calendario);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }

    }
}
