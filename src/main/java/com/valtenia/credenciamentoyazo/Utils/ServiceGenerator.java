/*
 * Builds Retrofit clients and authentication headers from a login cached in static state.
 * LoadTokenCache reads the "Login" preferences and sets the token, BASE_URL and EVENT_ID.
 * getHeaders calls it when the token is not yet in memory, so it must run before retrofit(), which
 * reads BASE_URL each time it builds a new instance. The typed retrofit variant adds
 * GsonRootSerializer, which nests a request body under the name from the class's JsonRootName
 * annotation.
 */
package com.valtenia.credenciamentoyazo.Utils;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.valtenia.credenciamentoyazo.Model.Authentication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static String BASE_URL = "";
    public static int EVENT_ID = 0;

    public static void LoadTokenCache(Context c) {

        String json = c.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("Authentication", null);

        Gson gson = new Gson();

        // With no stored login, the token, BASE_URL and EVENT_ID keep their previous values.
        if (json != null) {
            Authentication.TokenAuthenticated = gson.fromJson(json, Authentication.class);

            BASE_URL = Authentication.TokenAuthenticated.ServerUrl;
            EVENT_ID = Authentication.TokenAuthenticated.EventId;
        }
    }

    public static Map<String, String> getHeaders(Context c) {

        Map<String, String> headers = new HashMap<String, String>();

        // A login must be cached in memory or in the "Login" preferences, because the lines below
        // read the token's fields.
        if (Authentication.TokenAuthenticated == null) {
            LoadTokenCache(c);
        }

        headers.put("X-User-Token", Authentication.TokenAuthenticated.Token);
        // Scopes the email to the event: event id 7 and email E give "7#E".
        headers.put("X-User-Email", String.valueOf(EVENT_ID) + "#" + Authentication.TokenAuthenticated.Email);

        return headers;
    }

    public static Retrofit retrofit() {

        // A new client is built on every call, so a BASE_URL change takes effect on the next
        // request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getRequestHeader())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit;
    }

    public static Retrofit retrofit(Type type) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(getRequestHeader())
                .addConverterFactory(GsonConverterFactory.create(getGson(type)))
                .build();

        return retrofit;
    }

    private static OkHttpClient getRequestHeader() {

        // Three-minute limits on read, connect and write allow slow event-site networks.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(3, TimeUnit.MINUTES)
                .connectTimeout(3, TimeUnit.MINUTES)
                .writeTimeout(3, TimeUnit.MINUTES)
                .build();

        return okHttpClient;
    }

    public static Gson getGson(Type type) {

        return new GsonBuilder()
                .registerTypeAdapter(type, new GsonRootSerializer())
                .create();
    }

    public static String getUrl(String url) {

        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        return url;
    }

    static class GsonRootSerializer implements JsonSerializer<Object> {

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {

            // A plain Gson has no adapter registered, so it serializes the fields without calling
            // this serializer again.
            Gson gson = new Gson();
            JsonElement je = gson.toJsonTree(src);
            JsonObject jo = new JsonObject();

            // The source class must carry JsonRootName; for example, an EntradaUsuario becomes
            // {"participant_entrance": {"cpf": …, "entrance_type_id": …}}.
            jo.add(src.getClass().getAnnotation(JsonRootName.class).value(), je);

            return jo;
        }
    }
}
