/*
 * Holds app-wide singletons: the process-wide ApplicationImpl instance plus lazily created
 * Analytics, PreferencesRepository and SQLite helper objects. It also runs app initialization and
 * theme setup when the process starts.
 */
package com.bratavio.agendadoestudanteplus.Activities;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import analytics.Analytics;

import app.database.DatabaseHelper;

import agenda.PreferencesRepository;

import core.AppInitializer;
import app.theme.DarkModeChecker;

public class ApplicationImpl extends Application {
    private static ApplicationImpl instance;
    private DatabaseHelper databaseHelper;
    private PreferencesRepository repository;
    private Analytics analytics;

    public static ApplicationImpl getInstance() {
        return instance;
    }

    /**
     * Falls back to casting the application context when instance is not yet set, as happens
     * before onCreate has run.
     */
    public static ApplicationImpl getInstanceFromContext(Context context) {
        if (instance != null) {
            return instance;
        }
        return (ApplicationImpl) context.getApplicationContext();
    }

    public Analytics getAnalytics() {
        if (analytics == null) {
            analytics = new Analytics(this);
        }
        return analytics;
    }

    public PreferencesRepository getRepository() {
        if (repository == null) {
            repository = new PreferencesRepository();
        }
        return repository;
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. Version 4 is the number
     * the SQLiteOpenHelper compares with the stored database to decide whether to upgrade it.
     */
    public synchronized SQLiteOpenHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(
                    this,
                    "TaskEstudent.db",
                    null,
                    4);
        }
        return databaseHelper;
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the initializers, so any code they run can already use
        // getInstance.
        instance = this;
        super.onCreate();

        AppInitializer.initialize(this);
        // The theme is applied only after AppInitializer.initialize has finished.
        DarkModeChecker.applyTheme();
    }
}
