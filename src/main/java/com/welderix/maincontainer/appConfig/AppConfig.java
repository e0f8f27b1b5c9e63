/*
 * Sets up Firebase and a named Realm database when the process starts. It also wraps one private
 * SharedPreferences file for storing strings, integers and booleans, including the Firebase token
 * and the user id. Each accessor takes a Context and opens the "Prefs" file through it, so stored
 * values are the same whichever instance is used. getInstance returns a static instance built at
 * class load.
 */
package com.welderix.maincontainer.appConfig;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class AppConfig extends Application {

    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_USER_ID = "user_id";

    private static final AppConfig ourInstance = new AppConfig();

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);

        // Realm.init must run before the configuration is built and set as the default. Later
        // Realm.getDefaultInstance calls, such as the one in the container activity, then open
        // myrealm.realm at schema version 1.
        Realm.init( this );
        // deleteRealmIfMigrationNeeded means a schema change wipes the local data instead of
        // migrating it.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name( "myrealm.realm" )
                .schemaVersion( 1 )
                .deleteRealmIfMigrationNeeded()
                .build();
        Realm.setDefaultConfiguration( config );
        // Compacts the database file on every launch, before any activity opens it.
        Realm.compactRealm( config );
    }

    public SharedPreferences getSettings(Context context) {
        if (context != null) {
            return context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        }
        return null;
    }

    public void setStringData(String key, String value, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void setIntData(String key, int value, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static AppConfig getInstance() {
        return ourInstance;
    }

    public void setBooleanData(String key, Boolean value, Context context) {
        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void setFirebaseToken(Context context, String token) {
        setStringData(KEY_FIREBASE_TOKEN, token, context);
    }
    /**
     * Returns an empty string when no token has been stored.
     */
    public String getFirebaseToken(Context context) {
        return getSettings(context).getString(KEY_FIREBASE_TOKEN,"");
    }

    public void setUserId(Context context, String id) {
        setStringData(KEY_USER_ID, id, context);
    }

    public String getUserId(Context context) {
        return getSettings(context).getString(KEY_USER_ID,"");
    }
}
