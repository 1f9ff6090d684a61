/*
 * Hosts a single Fragment chosen at run time. createFragmentIntent packs the fragment class name
 * and its argument Bundle into an Intent, and onCreate instantiates that class through the
 * FragmentFactory and shows it. Fragments talk back through ActivityCallback, which lets one
 * install a back handler that is consulted before the fragment back stack and the activity itself.
 * Every finish tries to show an interstitial ad when AdGate allows it, and the SHOW_TRANSITIONS
 * extra, true by default, controls the open and close animations.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bratavio.agendadoestudanteplus.Activities.Backup.AutoBackupWorker;
import com.bratavio.agendadoestudanteplus.R;

import app.util.PremiumManager;
import app.util.ColorUtils;
import app.util.ViewUtils;
import app.util.UiUtils;

import callbacks.ActivityCallback;
import ui.BackgroundWork;

import agenda.AdConsentHelper;
import agenda.InterstitialAds;
import agenda.AdGate;

import app.theme.DarkModeChecker;

public class ContainerFragmentsActivity extends AppCompatActivity implements ActivityCallback {

    /**
     * Set by the hosted fragment; a true result from its doInBackground means the back press was
     * consumed.
     */
    private BackgroundWork<Boolean> backHandler;

    private void runWhenReady() {
        try {
            // Posting to the content view delays the consent-aware interstitial until the layout
            // is in place. Any exception thrown while checking or posting is swallowed.
            if (AdGate.canShowAds(this)) {
                ViewUtils.postToContentView(this, this::showInterstitialAfterConsent);
            }
        } catch (Exception ignored) {
        }
    }

    public static void startWithTransition(Activity activity, Intent intent) {
        activity.startActivity(intent);
        if (intent.getBooleanExtra("SHOW_TRANSITIONS", true)) {
            activity.overridePendingTransition(R.anim.container_transition_open_in, R.anim.container_transition_open_out);
        }
    }

    public static void openFragmentActivity(Activity activity, String containerFragment, Bundle arguments) {
        Intent intent = createFragmentIntent(activity, containerFragment, arguments);
        startWithTransition(activity, intent);
    }

    /**
     * Does nothing when the fragment is no longer attached to an activity. Otherwise the result
     * comes back to the fragment under requestCode.
     */
    public static void startFragmentForResult(Fragment fragment, String containerFragmentClassName, Bundle arguments, int requestCode) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            Intent intent = ContainerFragmentsActivity.createFragmentIntent(fragment.getContext(), containerFragmentClassName, arguments);
            fragment.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.container_transition_open_in, R.anim.container_transition_open_out);
        }

    }

    private boolean isBackHandled() {
        return backHandler != null && backHandler.doInBackground();
    }

    private void showInterstitialAfterConsent() {
        AdConsentHelper.showInterstitialAfterConsent(this);
    }

    private Fragment createFragmentFromIntent() {
        final Intent intent = getIntent();
        final Bundle arguments = intent.getBundleExtra("FRAGMENT_ARGS");
        final String containerFragmentClassName = intent.getStringExtra("FRAGMENT_CLASS_NAME");

        // The class name must name a Fragment subclass the FragmentFactory can build. The argument
        // Bundle, which may be null, is attached before the fragment is shown.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClassLoader(), containerFragmentClassName);
        fragment.setArguments(arguments);

        return fragment;
    }

    public static Intent createFragmentIntent(Context context, String fragmentClassName, Bundle arguments) {
        final Intent intent = new Intent(context, ContainerFragmentsActivity.class);
        intent.putExtra("FRAGMENT_CLASS_NAME", fragmentClassName);
        intent.putExtra("FRAGMENT_ARGS", arguments);
        return intent;
    }

    private void showFragment(Fragment fragment, boolean addStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The class name serves as both the fragment tag and the back-stack name. Slide animations
        // apply only to transactions added to the back stack.
        String containerFragmentTag = fragment.getClass().getName();
        if (addStack) {
            transaction.addToBackStack(containerFragmentTag);
            transaction.setCustomAnimations(
                    R.anim.slide_left_in,
                    R.anim.slide_left_out,
                    R.anim.slide_right_in,
                    R.anim.slide_right_out
            );
        }
        transaction
                .replace(R.id.container_fragments, fragment, containerFragmentTag)
                .commit();
    }

    @Override public void setBackPressHandler(BackgroundWork<Boolean> backHandler) {
        this.backHandler = backHandler;
    }

    /**
     * Back is handled in this order: the fragment's back handler first, then a pop of the fragment
     * back stack, then finish when the stack is empty.
     */
    @Override public void handleBack() {
        if (!isBackHandled()) {
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() == 0) {
                finish();
            } else {
                fm.popBackStack();
            }
        }
    }

    @Override public void close() {
        finish();
    }

    @Override public void finish() {
        super.finish();
        // Called after super.finish, so every close path, including handleBack, attempts an
        // interstitial, unless ads were removed meanwhile.
        if (AdGate.canShowAds(this)) InterstitialAds.showInterstitialAd(this);
        if (getIntent().getBooleanExtra("SHOW_TRANSITIONS", true)) {
            overridePendingTransition(R.anim.container_transition_close_in, R.anim.container_transition_close_out);
        }
    }

    @Override public void onBackPressed() {
        // The system back button also gives the fragment's handler the first chance to act.
        if (!isBackHandled()) {
            super.onBackPressed();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container_fragments);

        // Each creation of a container screen asks AutoBackupWorker to schedule its backup check.
        AutoBackupWorker.scheduleBackupCheck(this);

        runWhenReady();

        ColorUtils colorsApp = MainActivity.getThemeColors(this);
        // The status bar first takes a darkened primary colour; in dark mode both the status bar
        // and the navigation bar are then set to black.
        UiUtils.setStatusBarColor(this, ColorUtils.darken(colorsApp.getPrimaryColor()));
        if (DarkModeChecker.isDarkMode(this)) {
            UiUtils.setStatusBarColor(this, Color.BLACK);
            UiUtils.setNavigationBarColor(this, Color.BLACK);
        }
        String taskDescription = PremiumManager.getTaskLabel(this);
        setTaskDescription(new ActivityManager.TaskDescription(taskDescription, null, colorsApp.getPrimaryColor()));

        // The banner and its shadow are hidden for premium users, or when the caller passes
        // MOSTRAR_AD_BANNER as false.
        if (PremiumManager.isPremium() || !getIntent().getBooleanExtra("MOSTRAR_AD_BANNER", true)) {
            findViewById(R.id.containerBanner).setVisibility(View.GONE);
            findViewById(R.id.containerBannerShadow).setVisibility(View.GONE);
        }

        // After a recreation the fragment manager restores the previous fragment, so a new one is
        // built only on first creation.
        if (savedInstanceState == null) {
            final Fragment fragment = createFragmentFromIntent();
            showFragment(fragment, false);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so that later reads, such as SHOW_TRANSITIONS in finish, use the new
        // Intent; the fragment already shown stays as it is.
        setIntent(intent);
    }
}
