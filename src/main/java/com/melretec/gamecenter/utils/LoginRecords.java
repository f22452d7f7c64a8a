/*
 * Keeps a short list of past logins, newest first, in a static list, and saves it to the default
 * shared preferences as a Base64 string of the Java-serialized list. The current login is held in
 * memory only. init must supply the application context first, because loading and saving use it.
 * addLoginRecord updates the cached list and writes it back at once, and getLoginRecords loads the
 * list on first use.
 */
package com.melretec.gamecenter.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.melretec.gamecenter.module.login.LoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoginRecords {
    public static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";

    public static final String ACINFO_DIR = ROOT_DIR + "foyo/acinfo/";
    public static final String ACINFO_FILE = ROOT_DIR + "foyo/acinfo/acinfo";
    private static List<LoginResult> loginRecords;
    private static LoginResult currentLogin;
    private static Context appContext;
    private static boolean initialized = true;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void  putPref(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.commit();
        } catch (Exception e) {
           // If writing fails, the key is removed, so no older value is left under it.
           removePref(context,key);
        }
    }
    private static void removePref(Context context, String key) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.remove(key);
            editor.commit();
        } catch (Exception e) {
        }

    }
    // keeps the three most recent logins, newest first
    public static void addLoginRecord(LoginResult currentLogin) {
         if(loginRecords == null){
             loginRecords =  getLoginRecords();
         }
         // Matching uses LoginResult's equals, so a repeat login moves to the front instead of
         // being duplicated, e.g. [A,B,C] plus B gives [B,A,C], and adding D then gives [D,B,A,C],
         // trimmed to [D,B,A].
         if(loginRecords.contains(currentLogin)){
             int index = loginRecords.indexOf(currentLogin);
             loginRecords.remove(index);
         }
        loginRecords.add(0,currentLogin);
        if(loginRecords.size() > 3){
            loginRecords.remove(3);
        }
        saveLoginRecords();

    }


    public static List<LoginResult> getLoginRecords(){
        if(loginRecords == null){
            String json = getPref(appContext,"KEY_PHONE_LOGIN_RECORD");
            try {
                // When nothing is stored or the stored text can't be read, the exception is
                // swallowed and an empty list is used below.
                loginRecords = (List<LoginResult>) Serializer.deserialize(json);
            } catch (Exception e) {
            }
        }
        if(loginRecords == null){
            loginRecords = new ArrayList<>();
        }

        // Returns the cached list itself, so changes made by callers also change what is saved
        // next.
        return  loginRecords ;
    }

    private static  void  saveLoginRecords(){
        String records = "";
        try {
            records = Serializer.serialize(loginRecords);
        } catch (IOException e) {
        }

           putPref(appContext,"KEY_PHONE_LOGIN_RECORD",records);

    }
    public static String  getPref(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key,"");
    }


    public static LoginResult getCurrentLogin() {
        return currentLogin;
    }

    public static void setCurrentLogin(LoginResult currentLogin) {
        LoginRecords.currentLogin = currentLogin;
    }
}
