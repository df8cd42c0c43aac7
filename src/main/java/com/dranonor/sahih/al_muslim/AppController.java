/*
 * Keeps the running application object in a static field and, in onCreate, builds the local
 * database manager other code reaches through getInstance().getRepository().
 */
package com.dranonor.sahih.al_muslim;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.dranonor.sahih.al_muslim.l.LocalDatabaseManager;

public class AppController extends Application {

    @SuppressLint("StaticFieldLeak")
    private static AppController sInstance;
    private LocalDatabaseManager repository;

    private Context appContext;
    public static synchronized AppController getInstance() {
        return sInstance;
    }

    public Context getAppContext() {
        return appContext;
    }

    public LocalDatabaseManager getRepository() {
        return repository;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate, so getInstance returns null until the application has been
        // created.
        sInstance = this;
        appContext = getApplicationContext();
        repository = LocalDatabaseManager.getInstance(this);
    }
}
