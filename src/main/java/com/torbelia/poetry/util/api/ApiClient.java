/*
 * Fetches raw response bodies from the poetry service with blocking OkHttp GET calls, building
 * each URL from an AppConstants endpoint plus path segments. The public methods catch failures and
 * return null, so callers must handle null. Android rejects network calls on the main thread, so
 * these must run on a background thread.
 */
package com.torbelia.poetry.util.api;

import com.torbelia.poetry.util.AppConstants;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {

    public static String GetPoets(String language) {
        String response = null;
        try {
            response = GET(AppConstants.POETS_URL + language);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String GetPoetAbout(String id, String languageCode) {
        String response = null;
        try {
            // For example, id 12 with code "en" requests GetPoetAbout/12/en.
            response = GET(AppConstants.POET_ABOUT_URL + id + "/" + languageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String GetPoetries(String language) {
        String response = null;
        try {
            response = GET(AppConstants.POETRIES_URL + language);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    // HTTP GET request
    private static String GET(String url) throws IOException {

        // A new client is built on every call.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();

        // The body is returned whatever the HTTP status, so error text arrives as an ordinary
        // string. string() reads the whole body and closes it.
        return response.body().string();
    }

    // HTTP POST request
    private static String POST(String url, RequestBody body) throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();

        return response.body().string();
    }

}
