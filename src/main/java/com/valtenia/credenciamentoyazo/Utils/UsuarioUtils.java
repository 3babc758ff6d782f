/*
 * Saves and loads the server login as JSON under the "Authentication" key of the "Login"
 * preferences. LoadTokenCache reads the same key to restore the token, server URL and event id.
 */
package com.valtenia.credenciamentoyazo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtenia.credenciamentoyazo.Model.Authentication;
import com.google.gson.Gson;

public class UsuarioUtils {

    private static int PontosLevel = 50;

    /**
     * Always reads from disk rather than from the static cache; when nothing is stored, Gson
     * returns null.
     */
    public static Authentication getUsuarioAutenticado(Context context) {

        String json = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("Authentication", null);

        Gson gson = new Gson();
        return gson.fromJson(json, Authentication.class);
    }

    public static void setUsuarioAutenticado(Context context, Authentication authentication) {

        // Memory is updated before disk, so requests made right after this call already use the
        // new token.
        Authentication.TokenAuthenticated = authentication;

        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Gson gson = new Gson();
        String json = gson.toJson(authentication);

        editor.putString("Authentication", json);
        editor.commit();
    }

    public static void Logout(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Storing null removes the key, so later reads find no login.
        editor.putString("Authentication", null);
        editor.commit();
    }
}
