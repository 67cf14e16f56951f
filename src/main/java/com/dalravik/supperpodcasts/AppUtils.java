/*
 * Static helpers for three jobs: reading and writing int, long and string values in one shared
 * preferences store, downloading a URL's body as text with an HTTP GET, and checking whether a
 * network connection is up. The getters fall back to 0, null or a caller-given default when a key
 * is absent. The setters write with commit, which blocks the calling thread until the value is
 * saved. fetchUrl reports every failure by returning null, never by throwing.
 */
package com.dalravik.supperpodcasts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Every preference helper uses the same "MyPrefsFile" store in private mode.
 */
public class AppUtils {

    /**
     * A missing key reads as 0, so a stored 0 and an absent key look the same to callers.
     */
    public static int getIntPref(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    public static int getIntPrefWithDefault(Context appCon, String key, int value) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return settings.getInt(key, value);
    }

    public static String getStringPrefWithDefault(Context appCon, String key, String value) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return settings.getString(key, value);
    }

    /**
     * Returns the body with every line ended by "\n", so "a\r\nb" becomes "a\nb\n". Returns null
     * for a bad URL, an I/O error, any other exception or any status other than 200 and 201. A
     * call made on the main thread fails with a runtime exception that the last catch turns into
     * null, so callers must run it on a worker thread and check for null.
     */
    public static String fetchUrl(String url) {
        HttpURLConnection connection = null;
        try {

            connection = (HttpURLConnection)(new URL(url)).openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("content-type", "application/json;  charset=utf-8");
            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);
            // Each limit is 60000 ms, so a stalled server can hold the call about a minute to
            // connect and up to a minute per blocked read.
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            connection.connect();
            int status = connection.getResponseCode();

            if(status == 200 || status == 201) {
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(),"UTF-8"));
                String line;
                StringBuilder sb = new StringBuilder();

                while((line = br.readLine()) != null) {
                    sb.append(line+"\n");
                }

                br.close();
                return sb.toString();

            } else {
                return null;
            }

        } catch (MalformedURLException ex) {
            return null;
        } catch (IOException ex) {
            return null;
        } catch (Exception ex) {
            return null;
        }finally {
            // Runs on every path, including the early returns, so the connection is always
            // released; errors from disconnect are ignored.
            if(connection != null) {
                try {
                    connection.disconnect();
                }
                catch(Exception ex) {}
            }
        }
    }

    public static void setLongPref(Context appCon, String key, long value) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * getActiveNetworkInfo gives null when there is no default network; the result is true only
     * when that network reports itself connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static long getLongPref(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return settings.getLong(key, 0);
    }

    public static void setIntPref(Context appCon, String key, int value) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setStringPref(Context appCon, String key, String value) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A missing key reads as null; the adapter's equals comparisons against this value then simply
     * fail.
     */
    public static String getStringPref(Context appCon, String key) {
        SharedPreferences settings = appCon.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        return settings.getString(key, null);
    }
}
