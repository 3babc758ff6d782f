/*
 * Server message with a title and text, read from the JSON fields "title" and "message".
 */
package com.valtenia.credenciamentoyazo.Model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {

    @SerializedName("title")
    public String Titulo;

    @SerializedName("message")
    public String Mensagem;
}
