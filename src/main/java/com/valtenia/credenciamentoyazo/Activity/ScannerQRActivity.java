/*
 * Scans QR codes with the camera and records a participant's entrance for the entrance type passed
 * in the intent. On API 23 and above the camera permission is requested at creation, and the
 * camera runs between onResume and onPause. Each decoded code of the form user#CPF@... is posted
 * with the entrance type id. The reply, a failure or an invalid code then opens a dialog whose
 * button resumes scanning.
 */
package com.valtenia.credenciamentoyazo.Activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.valtenia.credenciamentoyazo.API.Credenciamento_API;
import com.valtenia.credenciamentoyazo.Model.EntradaUsuario;
import com.valtenia.credenciamentoyazo.Model.Message;
import com.valtenia.credenciamentoyazo.Model.TipoEntrada;
import com.valtenia.credenciamentoyazo.Utils.ErrorUtils;
import com.valtenia.credenciamentoyazo.Utils.ServiceGenerator;
import com.google.zxing.Result;

import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ScannerQRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Request code sent with the camera permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private ZXingScannerView scannerView;
    /**
     * Entrance type taken from the "entranceType" extra; its Id goes into every entrance posted.
     */
    private TipoEntrada tipoEntrada;
    /**
     * Set once a request has been made, so onResume does not ask again on its own.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When extras are present but lack "entranceType", the screen closes.
        if (getIntent().getExtras() != null) {
            if (! getIntent().getExtras().containsKey("entranceType")) {
                finish();
            } else {
                tipoEntrada = (TipoEntrada) getIntent().getSerializableExtra("entranceType");
            }
        }

        // The view is built at creation, before any permission is granted, so onPause and
        // onDestroy have a view to call stopCamera on.
        scannerView = new ZXingScannerView(this);

        setContentView(scannerView);

        // On API 23 and above the permission is asked for at once if it is missing; the camera
        // itself starts only in onResume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(! checkPermission()) {
                requestPermission();
            }
        }

    }

    private boolean checkPermission(){
        return (ContextCompat.checkSelfPermission(getApplicationContext(),
                android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestPermission(){
        permissionRequested = true;
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA},
                REQUEST_CAMERA);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Resume also runs after the permission dialog closes, which is when a newly granted
        // camera actually starts.
        // Before API 23 the manifest grants the camera, so it starts without a check. A request
        // already made is not repeated here, or each denial would bring the next one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkPermission()) {
            if (scannerView == null) {
                scannerView = new ZXingScannerView(this);
                setContentView(scannerView);
            }
            // The handler is set again on each resume before the camera starts, so decoded codes
            // reach handleResult.
            scannerView.setResultHandler(this);
            scannerView.startCamera();

        } else if (!permissionRequested) {
            requestPermission();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is not held in the background; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has released the camera already; scannerView is set in onCreate, so it is not
        // null here.
        scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled. An empty result array, as when the request is
        // interrupted, does nothing.
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {

                    boolean cameraAccepted = grantResults[0]
                            ==PackageManager.PERMISSION_GRANTED;

                    if (cameraAccepted) {
                        Toast.makeText(getApplicationContext(),
                                "Permissão concedida, agora você pode acessar a câmera",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Permissão negada, você não pode acessar e câmera",
                                Toast.LENGTH_LONG).show();

                        // After a denial, a dialog explains and its OK asks again, but only if the
                        // system says a rationale should be shown; otherwise the denial stands.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if(shouldShowRequestPermissionRationale(
                                    android.Manifest.permission.CAMERA)) {
                                showMessageOKCancel(
                                        "Você precisa permitir o acesso a ambas as permissões",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{android.Manifest.permission.CAMERA},
                                                            REQUEST_CAMERA);
                                                }
                                            }
                                        });
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void handleResult(Result result) {
        Log.d("QRCodeScanner", result.getText());
        Log.d("QRCodeScanner", result.getBarcodeFormat().toString());

        RequestUser(result.getText());
    }

    /**
     * Example: "user#12345@x" splits into "user" and "12345@x", and the CPF is "12345", the part
     * before the first '@'. With no '@' the whole second part is used. "user#" alone, or any code
     * not starting with "user#", opens the invalid-code dialog.
     */
    private void RequestUser(String codigo){
       String values[] = codigo.split("#");
        if (values.length > 1 && values[0].equals("user")){

            String[] userData = values[1].split("@");
            EntradaUsuario user = new EntradaUsuario();
            user.TipoEntradaId = tipoEntrada.Id;
            user.Cpf = userData[0];

            // getHeaders first: after a restart it loads the stored login and with it the base URL.
            Map<String, String> headers = ServiceGenerator.getHeaders(getBaseContext());
            Retrofit retrofit = ServiceGenerator.retrofit(EntradaUsuario.class);
            Credenciamento_API api = retrofit.create(Credenciamento_API.class);
            Call<Message> call = api.EntradaUsuario(headers,user);

            call.enqueue(new Callback<Message>() {
                @Override
                public void onResponse(Call<Message> call, Response<Message> response) {
                    // A non-success HTTP response shows the server's error text.
                    if(response.isSuccessful()){
                        // The server's title and message are shown as they come, with a positive
                        // button.
                        createDialog(response.body().Titulo,response.body().Mensagem,"Continuar!",true);
                    }else{
                        createDialog("ERROR",ErrorUtils.parseError(response).getError(),"Tentar novamente",false);
                    }
                }

                @Override
                public void onFailure(Call<Message> call, Throwable t) {
                    // A network failure shows a fixed message, since there is no server reply to
                    // parse.
                    createDialog("Erro de leitura","Não foi possivel realizar a entrada do visitante, verifique sua conexão com a internet!","Tentar novamente",false);
                }
            });
        }else{
            createDialog("ERROR","Esse QRCode é inválido! \nContate a um moderador do evento.","Tentar novamente",false);
        }
    }

    /**
     * The success flag only decides whether the button is positive or negative. Either button
     * resumes the camera preview, which the scanner view leaves paused after a result, so the next
     * code is read only after the dialog is answered.
     */
    private void createDialog(String titulo, String msg, String button, boolean success){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titulo);

        if(success){
            builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    scannerView.resumeCameraPreview(ScannerQRActivity.this);
                }
            });
        }
        else{
            builder.setNegativeButton(button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                scannerView.resumeCameraPreview(ScannerQRActivity.this);
            }});
        }
        builder.setMessage(msg);
        AlertDialog alert1 = builder.create();
        alert1.show();
    }
}
