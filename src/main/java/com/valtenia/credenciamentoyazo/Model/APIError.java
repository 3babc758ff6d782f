package com.valtenia.credenciamentoyazo.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a refused call; the server's text comes under "error".
 */
public class APIError {

    /**
     * Gson fills this from the JSON key "error". It stays null when the body has no such key.
     */
    @SerializedName("error")
    private String error;

    public String getError() {
        return error;
    }
}
