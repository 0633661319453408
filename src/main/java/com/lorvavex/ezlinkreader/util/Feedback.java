/*
 * Sends user reports about station names and transaction types to web endpoints whose URLs come
 * from string resources. Each public method packs its fields into a JSON object, together with a
 * fixed app version string, the Android release and the device model, and hands it to postJson,
 * which posts it from a background AsyncTask. Callers get no result, and every failure is only
 * logged.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.lorvavex.ezlinkreader.R;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Feedback {

    public static void feedbackStationName(Context context, String abb, String name) {
        try {
            JSONObject json = new JSONObject();
            json.put("abbreviation", abb);
            json.put("name", name);
            json.put("appVersion", "1.9.7");
            json.put("androidVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", PackageHelper.getDeviceName());

            postJson(context.getString(R.string.url_report_station), json);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void feedbackTransactionType(Context context, int transType, String transData, String suggestion) {
        try {
            JSONObject json = new JSONObject();
            json.put("transactionType", transType);
            json.put("transactionData", transData);
            json.put("description", suggestion);
            json.put("appVersion", "1.9.7");
            json.put("androidVersion", Build.VERSION.RELEASE);
            json.put("deviceModel", PackageHelper.getDeviceName());

            postJson(context.getString(R.string.url_report_transaction_type), json);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The method returns at once and the request runs in doInBackground, off the main thread,
     * where Android does not allow network calls.
     */
    private static void postJson(final String url, final JSONObject json) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection)u.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                    conn.setRequestProperty("Accept", "application/json");

                    conn.setDoOutput(true);
                    conn.setDoInput(true);

                    Logger.debug("#: json: %s", json.toString());

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    // The body is the JSON text encoded as UTF-8 bytes, matching the charset
                    // declared in the Content-Type header.
                    dos.write(json.toString().getBytes("UTF-8"));
                    dos.flush();
                    dos.close();

                    // getResponseCode waits for the server's reply. The code and message are only
                    // logged, so a rejected report looks the same to callers as an accepted one.
                    Logger.debug("#: response code: %d", conn.getResponseCode());
                    Logger.debug("#: response message: %s: ", conn.getResponseMessage());

                    conn.disconnect();
                } catch (Exception e) {
                    Logger.error("#: error posting json: %s", e.getMessage());
                    Logger.error(e);
                }

                return null;
            }
        };
        task.execute();
    }

}
