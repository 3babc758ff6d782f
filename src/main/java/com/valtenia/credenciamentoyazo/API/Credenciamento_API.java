/*
 * Declares the two Retrofit calls of the check-in service. One lists the entrance types, and the
 * other posts a participant's entrance and gets a message back; both take their request headers as
 * a map.
 */
package com.valtenia.credenciamentoyazo.API;

import com.valtenia.credenciamentoyazo.Model.EntradaUsuario;
import com.valtenia.credenciamentoyazo.Model.Message;
import com.valtenia.credenciamentoyazo.Model.TipoEntrada;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface Credenciamento_API {

    @GET("/users/entrance_types.json")
    Call<List<TipoEntrada>> getEntrances(@HeaderMap Map<String,String> headers);

    @POST("/users/participant_entrances.json")
    Call<Message> EntradaUsuario(@HeaderMap Map<String,String> headers, @Body EntradaUsuario entrada);


}
