/*
 * Request body linking a CPF to an entrance type id. When Gson is built with GsonRootSerializer,
 * the body is wrapped under "participant_entrance".
 */
package com.valtenia.credenciamentoyazo.Model;

import com.fasterxml.jackson.annotation.JsonRootName;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@JsonRootName("participant_entrance")
public class EntradaUsuario implements Serializable {

    @SerializedName("cpf")
    public String Cpf;

    @SerializedName("entrance_type_id")
    public int TipoEntradaId;
}
