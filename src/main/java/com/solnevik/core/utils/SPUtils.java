package com.solnevik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application's SharedPreferences. Callers hand in no Context, so the application is found
 * through ActivityThread.currentApplication().
 */
public class SPUtils {
    private static final String NAME = "solnevik_sp";
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform keeps one SharedPreferences object per name, so each instance reads the same
     * values.
     */
    public static SPUtils getInstance() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new SPUtils(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read preferences from", e);
        }
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
