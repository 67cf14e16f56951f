/*
 * Shows a start screen while a background task fetches two files from the storage server, then
 * opens MainActivity and finishes. The server base is the server_url pref or the default. The task
 * stores interstitial_count from the JSON in config/config.txt and the raw text of config/fr.txt
 * as the me_ad pref. doInBackground returns "OK" even after a caught exception, so onPostExecute
 * opens MainActivity on the main thread whether or not the fetches succeed.
 */
package com.dalravik.supperpodcasts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import aworld.podcast.france.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

    static final String DEFAULT_SERVER_URL = "https://storage.example/app/";

    /** The storage server's base address: the pref server_url, else the default. */
    static String serverUrl(Context context) {
        // The file paths are appended directly to this value, so it needs a trailing slash.
        return AppUtils.getStringPrefWithDefault(context, "server_url", DEFAULT_SERVER_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ConfigLoadTask task = new ConfigLoadTask();
        task.execute();
    }

    class ConfigLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                // step 1: load config
                response = AppUtils.fetchUrl(serverUrl(WelcomeActivity.this) + "config/config.txt");
                if(response!=null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Falls back to 3 when the key is absent; a failed fetch or a response
                        // that is not JSON keeps the stored value unchanged.
                        int interstitialCount = jsonObj.optInt("interstitial_count", 3);
                        AppUtils.setIntPref(WelcomeActivity.this, "interstitial_count", interstitialCount);
                    }
                    catch(JSONException ex) {
                    }
                }

                // step 2: load country-specific ad
                response = AppUtils.fetchUrl(serverUrl(WelcomeActivity.this) + "config/fr.txt");
                // A null fetch stores "[]" in place of any earlier ad; an exception in step 1 goes
                // to the outer catch and skips this step, leaving me_ad unchanged.
                if(response!=null) {
                    AppUtils.setStringPref(WelcomeActivity.this, "me_ad", response);
                }
                else {
                    AppUtils.setStringPref(WelcomeActivity.this, "me_ad", "[]");
                }

            }
            catch(Exception ex) {
            }
            return("OK");
        }

        @Override
        protected void onPostExecute(String result) {
            Intent childActivityIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            WelcomeActivity.this.startActivity(childActivityIntent);
            // Finishing removes this screen from the back stack, so Back in MainActivity doesn't
            // return to it.
            WelcomeActivity.this.finish();
        }


    }
}
