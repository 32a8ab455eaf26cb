/*
 * Stores and reads string values in a per-package SharedPreferences file and reports whether the
 * screen is large. Each getVar and setVar call reopens the file named "var_" plus the package name
 * and keeps it in sPref, so both methods share one file.
 */
package com.valroro.craft.orcs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class SFun {
    private static String TAG = "SFun"; // TAG
    public SharedPreferences sPref; // Переменная для хранения данных
    private Context myActivity; // Контекст

    public Activity activity; // ссылка на активити

    public SFun(Context context) {
        myActivity = context;
        // The cast throws ClassCastException unless the given context is an Activity.
        activity = (Activity)context;
    }

    // данные из текстовой переменной по ключу
    public String getVar(String key) {
        // The result stays "" when the key is missing or any exception is thrown, so a missing key
        // and a stored empty string look the same to callers.
        String strReturn= "";
        try {
            sPref = myActivity.getSharedPreferences( "var_" + activity.getPackageName(), Context.MODE_PRIVATE);
            strReturn = sPref.getString(key, "");
        } catch (Exception ex) { }
        return strReturn;
    }

    // данные в текстовой переменной по ключу
    public void setVar(String key, String val) {
        try {
            sPref = myActivity.getSharedPreferences( "var_" + activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();
            ed.putString(key, val);
            // commit writes synchronously before returning.
            ed.commit();
        } catch (Exception ex) { }
    }

    // является ли устройство планшетом
    public boolean isTablet() {
        // The mask keeps only the size bits of screenLayout, so both LARGE and XLARGE pass the
        // comparison.
        return (myActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
