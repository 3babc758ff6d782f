/*
 * Declares the Retrofit calls for users: listing profiles by page and name, finding one by CPF,
 * fetching the signed-in profile, and signing in. Sign-in posts a Usuario to get an Authentication
 * and is the only call sent without a header map.
 */
package com.valtenia.credenciamentoyazo.API;

import com.valtenia.credenciamentoyazo.Model.Authentication;
import com.valtenia.credenciamentoyazo.Model.Usuario;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Usuario_API {

    @GET("/users/profiles.json")
    Call<List<Usuario>> GetUsers(@HeaderMap Map<String,String> headers, @Query("page") int page, @Query("name") String nome);

    @GET("/users/search_cpf.json")
    Call<Usuario> GetUserByCpf(@HeaderMap Map<String,String> headers, @Query("cpf") String cpf);

    @GET("/users/profiles/0.json")
    Call<Usuario> GetUserAuthenticated(@HeaderMap Map<String,String> headers);

    @POST("/users/accounts/sign_in.json")
    Call<Authentication> Signin(@Body Usuario usuario);

}
