/*
 * User profile as the server reads and writes it. GsonRootSerializer wraps it under "user". The
 * three constructors cover login (email and password), sign-up (with name) and profile editing,
 * and none of them sets Id.
 */
package com.valtenia.credenciamentoyazo.Model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.valtenia.credenciamentoyazo.Utils.ServiceGenerator;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName("user")
public class Usuario implements Serializable {

    @SerializedName("id")
    public int Id;

    @SerializedName("event_id")
    public int EventoId = ServiceGenerator.EVENT_ID;

    @SerializedName("email")
    public String Email;

    @SerializedName("password")
    public String Senha;

    @SerializedName("name")
    public String Nome;

    @SerializedName("company")
    public String Empresa;

    @SerializedName("role")
    public String Cargo;

    @SerializedName("cellphone")
    public String Telefone;

    @SerializedName("city")
    public String Cidade;

    @SerializedName("state")
    public String UF;

    @SerializedName("site")
    public String Site;

    @SerializedName("avatar")
    public String Avatar;

    /**
     * Reads either "avatar_thumb" or "photo" from incoming JSON, but is always written as
     * "avatar_thumb".
     */
    @SerializedName(value = "avatar_thumb", alternate = {"photo"})
    public String AvatarThumb;

    public Usuario(String email, String senha){

        Email = email;
        Senha = senha;
    }

    public Usuario(String email, String nome, String senha){

        Nome = nome;
        Email = email;
        Senha = senha;
    }

    public Usuario(String nome, String email, String empresa, String cargo, String telefone, String cidade, String uf, String site, String avatar){

        Nome = nome;
        Email = email;
        Empresa = empresa;
        Cargo = cargo;
        Telefone = telefone;
        Cidade = cidade;
        UF = uf;
        Site = site;
        Avatar = avatar;
    }
}
