/*
 * Signs a user in and opens the main screen. A tap sets the server address and event number in
 * ServiceGenerator and posts the sign-in. The returned Authentication is stored with that address
 * and event, then the signed-in profile is fetched and stored before MainActivity starts. Any HTTP
 * or network failure hides the progress bar and shows a toast, leaving the form ready for another
 * try.
 */
package com.valtenia.credenciamentoyazo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valtenia.credenciamentoyazo.API.Usuario_API;
import com.valtenia.credenciamentoyazo.Model.APIError;
import com.valtenia.credenciamentoyazo.Model.Authentication;
import com.valtenia.credenciamentoyazo.Model.Usuario;
import com.valtenia.credenciamentoyazo.R;
import com.valtenia.credenciamentoyazo.Utils.ErrorUtils;
import com.valtenia.credenciamentoyazo.Utils.ServiceGenerator;
import com.valtenia.credenciamentoyazo.Utils.UsuarioUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends AppCompatActivity{

    private LoginActivity mActivity;
    private Button bt_login;
    private EditText et_endereco;
    private EditText et_evento;
    private EditText et_cpf;
    private EditText et_password;
    /**
     * Body of the last sign-in response; the callback fills in the server and event before storing
     * it.
     */
    private Authentication authentication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mActivity = this;

        // Transition names let a shared-element animation match these views to views with the same
        // names on another screen.
        ViewCompat.setTransitionName(findViewById(R.id.logo),"Logo");
        ViewCompat.setTransitionName(findViewById(R.id.activity_login),"Background");


        bt_login = (Button) findViewById(R.id.bt_logar);

        et_endereco = (EditText) findViewById(R.id.et_endereco);
        et_evento = (EditText) findViewById(R.id.et_event);
        et_cpf = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_senha);

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AutenticarUsuario();
            }
        });

    }

    /**
     * Runs the whole login chain. The progress bar stays visible until a failure hides it or
     * MainActivity replaces this screen.
     */
    private void AutenticarUsuario() {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // The base URL is set globally before ServiceGenerator builds Retrofit, so every later
        // call goes to the typed address; getUrl adds "http://" when it has no scheme.
        ServiceGenerator.BASE_URL =  ServiceGenerator.getUrl(et_endereco.getText().toString());

        // A blank event field keeps the previous EVENT_ID; text that is not a number is refused.
        if(et_evento.getText() != null && !et_evento.getText().toString().isEmpty()) {
            try {
                ServiceGenerator.EVENT_ID = Integer.parseInt(et_evento.getText().toString());
            } catch (NumberFormatException e) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Evento inválido",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The login sent is the event number, a '#', then the CPF field, so event 12 and CPF 98765
        // go to the server as "12#98765".
        Usuario sign = new Usuario(String.valueOf(ServiceGenerator.EVENT_ID) + "#" +  et_cpf.getText().toString(), et_password.getText().toString());
        Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
        Usuario_API api = retrofit.create(Usuario_API.class);
        Call<Authentication> authenticationCall = api.Signin(sign);

        authenticationCall.enqueue(new Callback<Authentication>() {
            @Override
            public void onResponse(Call<Authentication> call, Response<Authentication> response) {
                authentication = response.body();
                if(response.isSuccessful()){
                    // The server address and event are saved with the authentication, so later
                    // screens use the same values this login used.
                    authentication.ServerUrl = ServiceGenerator.BASE_URL;
                    authentication.EventId = ServiceGenerator.EVENT_ID;
                    UsuarioUtils.setUsuarioAutenticado(getApplicationContext(),authentication);
                    // The profile request starts only after the authentication has been stored in
                    // the line above.
                    BuscarUsuarioAutenticado();
                }else{
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    // A non-success response has its error body parsed so the toast shows the
                    // server's message.
                    APIError apiError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(),apiError.getError(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Authentication> call, Throwable t) {
                // A network failure gets a fixed message, since there is no server reply to show.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Não foi possivel conectar-se ao servidor",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetches the signed-in user's profile with headers from ServiceGenerator.getHeaders and
     * stores it through Authentication.setAuthenticated. The app moves on only if this succeeds.
     */
    private void BuscarUsuarioAutenticado(){

        Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
        Usuario_API api = retrofit.create(Usuario_API.class);
        Call<Usuario> usuarioCall = api.GetUserAuthenticated(ServiceGenerator.getHeaders(getBaseContext()));

        usuarioCall.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                if(response.isSuccessful()){

                    Usuario user = response.body();
                    Authentication.setAuthenticated(getBaseContext(), user);
                    IniciaAplicativo();

                }else{
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    APIError apiError = ErrorUtils.parseError(response);
                    Toast.makeText(getApplicationContext(),apiError.getError(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(),"Não foi possivel conectar-se ao servidor",Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * finish removes the login screen, so Back from MainActivity does not return to it.
     */
    private void IniciaAplicativo(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }


}
