/*
 * Holds the login returned by the server, together with two separate in-memory caches.
 * TokenAuthenticated is filled from the "Login" preferences by ServiceGenerator and UsuarioUtils.
 * The private Usuario cache is stored as JSON under "Autenticado" in the "Usuario" preferences,
 * and is loaded on first access. Gson maps the JSON fields, and ServerUrl and EventId also supply
 * the base URL and event id used for requests.
 */
package com.valtenia.credenciamentoyazo.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Authentication implements Serializable {

    /**
     * Read by ServiceGenerator when building headers; it stays null until a login is loaded or
     * set.
     */
    public static Authentication TokenAuthenticated;

    @SerializedName("name")
    public String Nome;

    @SerializedName("email")
    public String Email;

    @SerializedName("completed")
    public boolean CadastroCompleto;

    @SerializedName("authentication_token")
    public String Token;

    @SerializedName("avatar_url")
    public String Photo;

    @SerializedName("server_url")
    public String ServerUrl;

    @SerializedName("event_id")
    public int EventId;

    private static Usuario Authenticated;

    public static Usuario getAuthenticated(Context c) {
        // When nothing is stored, Gson returns null, so the cache stays empty and the next call
        // reads the preferences again.
        if (Authenticated == null) {
            Authenticated = getUser(c);
        }

        return Authenticated;
    }

    public static void setAuthenticated(Context c, Usuario authenticated) {
        // Writes to disk first, so the memory cache never holds a user that was not saved.
        setUser(c, authenticated);

        Authenticated = authenticated;
    }

    private static Usuario getUser(Context context) {
        String json = context.getSharedPreferences("Usuario", Context.MODE_PRIVATE).getString("Autenticado", null);

        Gson gson = new Gson();
        return gson.fromJson(json, Usuario.class);
    }

    private static void setUser(Context context, Usuario user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Usuario", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(user);

        editor.putString("Autenticado", json);
        // commit writes synchronously, so a following getUser in another context sees the new
        // value.
        editor.commit();
    }
}
