/*
 * Entrance type with an id and a display name. It is Serializable so it can be passed as an Intent
 * extra.
 */
package com.valtenia.credenciamentoyazo.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TipoEntrada implements Serializable {
    @SerializedName("id")
    public int Id;

    @SerializedName("name")
    public String Nome;
}
