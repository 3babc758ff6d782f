/*
 * Runs the app's screens under Robolectric against an EventServer started in-process on a free
 * port from stubs/seed.json, and checks sign-in, the entry-type list, QR scanning, the camera
 * permission answers and sign-out. Each test gets a new server in setUp, and its static login
 * state is cleared through restart(). Stored preferences carry over from one step of a test to the
 * next. Replies reach the screens through the main looper, so await() idles that looper in a
 * polling loop until the expected toast, dialog, adapter or finish shows up.
 */
package com.valtenia.credenciamentoyazo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valtenia.credenciamentoyazo.Activity.LoginActivity;
import com.valtenia.credenciamentoyazo.Activity.MainActivity;
import com.valtenia.credenciamentoyazo.Activity.ScannerQRActivity;
import com.valtenia.credenciamentoyazo.Model.Authentication;
import com.valtenia.credenciamentoyazo.Model.TipoEntrada;
import com.valtenia.credenciamentoyazo.Utils.ServiceGenerator;
import com.valtenia.credenciamentoyazo.Utils.UsuarioUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

import me.dm7.barcodescanner.core.CameraWrapper;
import stub.EventServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the app, run from its screens against the server stand-in in stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * STAFF_CPF with password "senha123" is the login in every sign-in expected to succeed.
     * PARTICIPANT_CPF only goes into scanned QR texts.
     */
    private static final String STAFF_CPF = "12345678909";
    private static final String PARTICIPANT_CPF = "98765432100";

    /**
     * All three are set again in setUp for each test. port is whatever start(0) chose, so every
     * address is built from it.
     */
    private EventServer server;
    private int port;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The path is relative to the working directory, so tests must run from where
        // stubs/seed.json resolves.
        server = new EventServer(new FileInputStream("stubs/seed.json"));
        // 0 lets the server pick any free port; the port it bound is returned.
        port = server.start(0);
        context = RuntimeEnvironment.getApplication();
        // Statics outlive activities and earlier tests in the same JVM, so they are reset before
        // each test.
        restart();
    }

    @After
    public void tearDown() {
        // Frees the port so the next test's server does not share state with this one.
        server.stop();
    }

    @Test
    public void signInTypedWithoutSchemeStoresLoginAndOpensMainScreen() throws Exception {
        LoginActivity login = signIn("localhost:" + port, STAFF_CPF, "senha123");
        // The login screen finishes only after the server's replies are handled, hence the wait
        // rather than a direct check.
        await(login::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Authentication stored = UsuarioUtils.getUsuarioAutenticado(context);
        assertEquals("http://localhost:" + port, stored.ServerUrl);
        // 12 is the event number signIn() always types.
        assertEquals(12, stored.EventId);
        // The profile call passed the server's header check.
        assertTrue(context.getSharedPreferences("Usuario", Context.MODE_PRIVATE).getString("Autenticado", "").contains("Ana Souza"));
    }

    @Test
    public void refusedOrUnreachableSignInToastsAndStaysOnLogin() throws Exception {
        // A wrong password gets the server's 401 text shown as a toast.
        LoginActivity login = signIn("http://localhost:" + port, STAFF_CPF, "errada");
        await(() -> "CPF ou senha inválidos".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be hidden again after a failed call.
        assertEquals(View.GONE, login.findViewById(R.id.progress_bar).getVisibility());

        ((EditText) login.findViewById(R.id.et_event)).setText("99999999999");
        // No await before the assertion below, so an event number of this form is turned down
        // before any request is made.
        login.findViewById(R.id.bt_logar).performClick();
        assertEquals("Evento inválido", ShadowToast.getTextOfLatestToast());

        // Nothing is expected to listen on port 1, so the connection fails.
        login = signIn("localhost:1", STAFF_CPF, "senha123");
        await(() -> "Não foi possivel conectar-se ao servidor".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Nothing is stored because no sign-in in this test has succeeded.
        assertNull(UsuarioUtils.getUsuarioAutenticado(context));
    }

    @Test
    public void afterRestartMainScreenListsEntryTypesAndTapOpensScanner() throws Exception {
        await(signIn("localhost:" + port, STAFF_CPF, "senha123")::isFinishing);
        // The screens below must now work from the stored preferences alone.
        restart();

        // A screen left before the answer comes takes it without a crash.
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).create().start();
        // The list is taken before destroy so await can still watch it afterwards.
        RecyclerView leftList = (RecyclerView) left.get().findViewById(R.id.rv_lista);
        left.stop().destroy();
        // If the reply never sets an adapter on the destroyed screen's list, await fails with
        // "timed out".
        await(() -> leftList.getAdapter() != null);

        // setupActivity runs the screen through create, start and resume.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_lista);
        await(() -> list.getAdapter() != null);
        assertEquals(View.GONE, main.findViewById(R.id.progress_bar).getVisibility());
        // The seed event is expected to list 3 entry types.
        assertEquals(3, list.getAdapter().getItemCount());

        // RecyclerView creates its row views only during layout, so it is measured and laid out by
        // hand at 480x800; without this getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Index 1 is the second row; the intent checked below must carry Id 2 for it.
        View row = list.getChildAt(1);
        assertEquals("Palestra principal", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.performClick();

        // The tap starts ScannerQRActivity with the chosen TipoEntrada as the serializable extra
        // "entranceType".
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerQRActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals(2, ((TipoEntrada) scanner.getSerializableExtra("entranceType")).Id);
    }

    @Test
    public void afterRestartScannedCodeIsRecordedAndOthersAreNot() throws Exception {
        await(signIn("localhost:" + port, STAFF_CPF, "senha123")::isFinishing);
        restart();
        // Granted before opening, so the scanner opens the camera instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<ScannerQRActivity> controller = openScanner(1);
        ScannerQRActivity scanner = controller.get();

        // The camera is let go in the background and taken again on return.
        await(() -> camera(scanner) != null);
        // The raw camera is kept so its release can be checked after pause.
        Camera camera = camera(scanner).mCamera;
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        // The wrapper is set again only later, hence a second wait.
        await(() -> camera(scanner) != null);

        // Another form is refused on the spot; were it sent, the entrance below would be a repeat.
        scanner.handleResult(new Result("visitante#" + PARTICIPANT_CPF + "@evento", null, null, BarcodeFormat.QR_CODE));
        // Read with no await, so the title comes from a local check, not a reply.
        assertEquals("ERROR", dialogTitle());
        // The error dialog is closed before the next scan so the next dialog read is the new one.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // Accepted codes have the form "user#<cpf>@evento".
        scanner.handleResult(new Result("user#" + PARTICIPANT_CPF + "@evento", null, null, BarcodeFormat.QR_CODE));
        await(() -> "Entrada registrada".equals(dialogTitle()));
        // The message joins the participant's name and the entry type's name.
        assertEquals("Bruno Lima: entrada em Credenciamento registrada.", dialogText(android.R.id.message));
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A second scanner for type 9, an id the seed event does not list. The server's 404 text
        // becomes the dialog message under the title "ERROR".
        openScanner(9).get().handleResult(new Result("user#" + PARTICIPANT_CPF + "@evento", null, null, BarcodeFormat.QR_CODE));
        await(() -> "Tipo de entrada não encontrado".equals(dialogText(android.R.id.message)));
        assertEquals("ERROR", dialogTitle());

        server.stop();
        // With the server stopped, the first scanner's call fails and its dialog title is "Erro de
        // leitura".
        scanner.handleResult(new Result("user#" + PARTICIPANT_CPF + "@evento", null, null, BarcodeFormat.QR_CODE));
        await(() -> "Erro de leitura".equals(dialogTitle()));
    }

    @Test
    public void cameraPermissionAnswersShowToastsAndRationale() throws Exception {
        // No permission is granted in this test, so opening the scanner requests CAMERA.
        ActivityController<ScannerQRActivity> controller = openScanner(1);
        ScannerQRActivity scanner = controller.get();
        // The request is kept so assertSame can show below that no new one was made.
        PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // With a rationale due, a denial shows an explaining dialog as well as a toast.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permissão negada, você não pode acessar e câmera", ShadowToast.getTextOfLatestToast());
        assertEquals("Você precisa permitir o acesso a ambas as permissões", dialogText(android.R.id.message));
        // Resuming after the denial does not ask again.
        controller.pause().resume();
        // The same object means pause and resume made no new request.
        assertSame(asked, shadowOf(scanner).getLastRequestedPermission());

        scanner.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permissão concedida, agora você pode acessar a câmera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsStoredLoginAndReturnsToLogin() throws Exception {
        // No restart() here, so the static login state from this sign-in is still set.
        await(signIn("localhost:" + port, STAFF_CPF, "senha123")::isFinishing);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // clickMenuItem returns what onOptionsItemSelected returned, true for the handled logout
        // item.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_logout));

        assertNull(UsuarioUtils.getUsuarioAutenticado(context));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Types the login and taps Entrar, on the event of the seed file. */
    private LoginActivity signIn(String address, String cpf, String password) {
        // The screen is resumed before the fields are filled. The method returns right after the
        // tap, so callers wait for the outcome themselves.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_endereco)).setText(address);
        ((EditText) login.findViewById(R.id.et_event)).setText("12");
        ((EditText) login.findViewById(R.id.et_email)).setText(cpf);
        ((EditText) login.findViewById(R.id.et_senha)).setText(password);
        login.findViewById(R.id.bt_logar).performClick();
        return login;
    }

    /** What a new process starts with: only the stored preferences are left. */
    private static void restart() {
        // Clears the static connection and token that a running process would still hold.
        ServiceGenerator.BASE_URL = "";
        ServiceGenerator.EVENT_ID = 0;
        Authentication.TokenAuthenticated = null;
    }

    private static ActivityController<ScannerQRActivity> openScanner(int typeId) {
        // Only Id picks the entry type sent to the server; the message checked on success uses the
        // server's own type name.
        TipoEntrada type = new TipoEntrada();
        type.Id = typeId;
        type.Nome = "Credenciamento";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerQRActivity.class).putExtra("entranceType", type);
        // setup() runs create, start and resume, where the camera permission is checked or
        // requested.
        return Robolectric.buildActivity(ScannerQRActivity.class, intent).setup();
    }

    /** The camera the scanner view holds, or null. */
    private static CameraWrapper camera(ScannerQRActivity scanner) {
        // The scanner view is taken as the first child of the content view.
        View scannerView = ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        // Read by field name, so renaming that field in the scanner library breaks this helper;
        // null until a camera is open.
        return ReflectionHelpers.getField(scannerView, "mCameraWrapper");
    }

    private static AlertDialog latestDialog() {
        // The cast expects the support-library AlertDialog; another dialog type would throw
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        // The title view's id is appcompat's, matching the support AlertDialog.
        return dialogText(android.support.v7.appcompat.R.id.alertTitle);
    }

    private static String dialogText(int id) {
        AlertDialog dialog = latestDialog();
        // Gives null before any dialog has been shown.
        return dialog == null ? null : ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Lets the main looper run the server's replies until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each wait at least 10 seconds before failing.
        for (int i = 0; i < 500; i++) {
            // Runs every task queued on the main thread, such as delivered network callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The sleep gives background work time to post its results.
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
