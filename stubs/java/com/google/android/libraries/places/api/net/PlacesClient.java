// Stand-in for the Places SDK's PlacesClient (not served by the registry): it asks the app's
// backend (stand-in) instead of Google. Each request is an HTTP POST of form fields, sent off the
// main thread, to <jallemex.protocol>://<jallemex.site>/webservice/places/<endpoint> (system
// properties, defaults "https" and "portal.example", as RequestWrapper's); the answer completes
// the returned Task, or fails it on a network error, a non-2xx status or a malformed answer.
//
//   places/autocomplete  fields: query (the text typed), country (ISO code the results are limited
//                        to, when the request sets one)
//     answer: {"resultObject":[{"place_id":"..","primary_text":"..","secondary_text":"..",
//              "full_text":".."}, ...]}
//   places/details       fields: place_id
//     answer: {"resultObject":{"place_id":"..","name":"..","address":"..","lat":-33.86,"lon":151.2,
//              "address_components":[{"name":"..","short_name":"..","types":[".."]}, ...]}}
//
// Of the details, the callers ask for Place.Field.ID, NAME, LAT_LNG and ADDRESS and read only the
// coordinates, so the Place gets lat/lon (when LAT_LNG is asked for and both are present).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Unlike the Places SDK, where PlacesClient is an interface, this is a concrete class. Each
 * request goes through post, which runs on a shared daemon thread pool. Inside post, send does the
 * blocking HTTP exchange, and the caller's Answer turns the JSON reply into the response that
 * completes the Task.
 */
public class PlacesClient {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "places-client");
            thread.setDaemon(true);
            return thread;
        }
    });

    private interface Answer<T> {
        T read(JSONObject answer) throws JSONException;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("query", request.query);
        if (request.country != null && !request.country.isEmpty()) {
            form.put("country", request.country);
        }
        return post("autocomplete", form, new Answer<FindAutocompletePredictionsResponse>() {
            @Override
            public FindAutocompletePredictionsResponse read(JSONObject answer) throws JSONException {
                JSONArray results = answer.getJSONArray("resultObject");
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    predictions.add(new AutocompletePrediction(result.getString("place_id"),
                            result.optString("primary_text"), result.optString("secondary_text"),
                            result.optString("full_text")));
                }
                return new FindAutocompletePredictionsResponse(predictions);
            }
        });
    }

    public Task<FetchPlaceResponse> fetchPlace(final FetchPlaceRequest request) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("place_id", request.placeId);
        return post("details", form, new Answer<FetchPlaceResponse>() {
            @Override
            public FetchPlaceResponse read(JSONObject answer) throws JSONException {
                JSONObject result = answer.getJSONObject("resultObject");
                LatLng latLng = null;
                if (request.placeFields.contains(Place.Field.LAT_LNG)
                        && !result.isNull("lat") && !result.isNull("lon")) {
                    latLng = new LatLng(result.getDouble("lat"), result.getDouble("lon"));
                }
                return new FetchPlaceResponse(new Place(latLng));
            }
        });
    }

    private static <T> Task<T> post(final String endpoint, final Map<String, String> form, final Answer<T> answer) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    source.setResult(answer.read(new JSONObject(send(endpoint, form))));
                } catch (IOException | JSONException | RuntimeException e) {
                    // The task fails with the raw IOException, JSONException or RuntimeException
                    // as thrown. The Places SDK instead fails its tasks with an ApiException that
                    // carries a status code, so callers checking for ApiException will not match
                    // these failures.
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    private static String send(String endpoint, Map<String, String> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.getValue() != null ? field.getValue() : "", "UTF-8"));
        }
        URL url = new URL(System.getProperty("jallemex.protocol", "https") + "://"
                + System.getProperty("jallemex.site", "portal.example") + "/webservice/places/" + endpoint);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("places/" + endpoint + " answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    text.write(buffer, 0, n);
                }
                return new String(text.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
