/*
 * Downloads the ad app list in the background through WebRequest and, when the JSON reply's
 * success field is 1, stores its app_list array in the static AppUtil.apps. The constructor sets
 * the request URL, so it must run before execute. The result handed to onResult is always null, so
 * overriders read AppUtil.apps instead.
 */
package com.mi.btspairgame.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mi.btspairgame.pair.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAdFetchTask extends AsyncTask<String, String, String> {

    private WebRequest webRequest = new WebRequest();
    private static String url_all_Ads;
    private SharedPreferences sharedPrefs;

    public AppAdFetchTask(Activity activity) {
        url_all_Ads = WebRequest.getAllAdsUrl();
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected String doInBackground(String... args) {


        String json = webRequest.makeWebServiceCall(url_all_Ads,1);
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Check for success tag
        int success = 0;
        try {
            // If parsing failed, jObj is null, so success stays 0 and AppUtil.apps keeps its
            // previous value.
            success = jObj != null ? jObj.getInt("success") : 0;
            if (success == 1) {
                AppUtil.apps = jObj.getJSONArray("app_list");
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        return null;
    }


    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns.
        onResult(result);
    }

    protected void onResult(String result) {
        // do nothing
    }
}
