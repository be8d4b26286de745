/*
 * Builds the ad-list address from a system property and fetches a URL's body line by line with
 * HttpURLConnection. Any IOException becomes an empty string, which callers get in place of an
 * error.
 */
package com.mi.btspairgame.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP requests for the ad list.
 */
public class WebRequest {

    /** The ad-list address: the system property "adlist.url", by default the stand-in in stubs/. */
    public static String getAllAdsUrl() {
        // AdListTest points this at its own local server by setting the property.
        return System.getProperty("adlist.url", "http://localhost:8000/app_list.json");
    }

    /**
     * Requests url with method 1 (GET) or 2 (POST) and returns the answer's body, or an empty
     * string when the request fails.
     */
    public String makeWebServiceCall(String url, int method) {
        StringBuilder body = new StringBuilder();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any method value other than 1 sends POST, for example 0 or 3.
            connection.setRequestMethod(method == 1 ? "GET" : "POST");
            // The body is read as UTF-8 whatever the server declares. For HTTP error codes,
            // getInputStream throws an IOException, so they also end in the empty-string answer.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets '\n' appended, so the result ends in a newline even when the
                    // answer did not, and "\r\n" line ends become "\n".
                    body.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return body.toString();
    }
}
