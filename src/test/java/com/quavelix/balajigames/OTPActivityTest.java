/*
 * Drives OTPActivity under Robolectric against a GameServer bound to UrlFile.BASE_URL. The server
 * is started before each test and stopped after it, so every test begins with no users, OTPs or
 * recorded calls. Helpers open the screen with the phone and an otype extra, type an OTP and press
 * verify. They then idle the main looper until Retrofit's answer arrives and check that Login
 * opens and the screen finishes.
 */
package com.quavelix.balajigames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.quavelix.balajigames.api.files.UrlFile;
import com.quavelix.balajigames.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {
    static final String PHONE = "9876543210";
    GameServer server;

    @Before
    public void startServer() throws Exception {
        // Binds the port of BASE_URL; stopping the server in @After frees that port for the next
        // test.
        server = new GameServer(UrlFile.BASE_URL);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Idles the main looper, where Retrofit's answers arrive, until done or about 5 s have passed. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s bound. A timeout returns without error, so the
        // assertion that follows reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs the callbacks Retrofit posted to the main thread; the sleep before it
            // gives the reply time to arrive.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs a user up through the app's own API, with the session id "devtkn". */
    static void signUp(GameServer server, String phone) throws Exception {
        // execute() runs synchronously on the test thread, so the OTP is already stored when
        // server.otp reads it on the next line.
        UrlFile.getInstance1().getMyApi1().tempOTP(phone).execute();
        // devtkn is also the usessid that PlayGamesActivityTest saves to preferences.
        UrlFile.getInstance1().getMyApi1().registerNewUser("Ravi", phone, "pw", "dev", "", "tkn", "devtkn", server.otp(phone)).execute();
    }

    static OTPActivity open(String otype) {
        // otype picks the flow, as the tests below show: 1 signs up, 2 moves a known phone to this
        // device, and 0 checks a key first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
                .putExtra("rmob", PHONE).putExtra("otype", otype).putExtra("nm", "Ravi").putExtra("pass", "pw");
        // setup() runs the screen through create and resume, so any call the screen makes on
        // opening is under way when this returns.
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    static void verify(OTPActivity activity, String otp) {
        activity.editTextOTP.setText(otp);
        activity.buttonVerify.performClick();
    }

    static void assertOpens(Class<?> screen, android.app.Activity activity) throws InterruptedException {
        // Peek leaves the intent in place while waiting; getNextStartedActivity then consumes it.
        // The last check requires that the screen called finish.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpRegistersUserWithSessionOfDeviceAndToken() throws Exception {
        OTPActivity activity = open("1");
        // With otype 1 the screen requests an OTP as it opens, and the toast shows the server's
        // message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("OTP sent to " + PHONE, ShadowToast.getTextOfLatestToast());

        verify(activity, server.otp(PHONE));
        assertOpens(Login.class, activity);
        GameServer.User user = server.users.get(PHONE);
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, user.token);
        // The session id is ANDROID_ID with the token appended and no separator.
        assertEquals(deviceId + token, user.sessionId);
    }

    @Test
    public void newDeviceMovesKnownUserHere() throws Exception {
        signUp(server, PHONE);
        OTPActivity activity = open("2");
        // signUp's registerNewUser used up its OTP, so otp(PHONE) stays null until the screen's
        // own tempOTP request arrives.
        waitFor(() -> server.otp(PHONE) != null);

        verify(activity, server.otp(PHONE));
        assertOpens(Login.class, activity);
        // The user's session, devtkn after signUp, is now the one this activity sent.
        assertEquals(activity.usessid, server.users.get(PHONE).sessionId);
    }

    @Test
    public void keyCheckThenDeviceRegistration() throws Exception {
        signUp(server, PHONE);
        // With otype 0 the screen requests no OTP, so the test requests one itself. The call list
        // below shows that the screen adds only dcreateKey and registerED.
        UrlFile.getInstance1().getMyApi1().tempOTP(PHONE).execute();
        OTPActivity activity = open("0");

        verify(activity, server.otp(PHONE));
        assertOpens(Login.class, activity);
        assertEquals(List.of("tempOTP", "registerNewUser", "tempOTP", "dcreateKey", "registerED"), server.calls);
        assertEquals(activity.usessid, server.users.get(PHONE).sessionId);
    }

    @Test
    public void emptyOtpShowsErrorAndSendsNothing() throws Exception {
        OTPActivity activity = open("0");
        verify(activity, "");
        // Gives any stray request about 5 s to show up before the test asserts that none came.
        waitFor(() -> !server.calls.isEmpty());

        assertEquals("Enter OTP", activity.editTextOTP.getError().toString());
        assertTrue(server.calls.isEmpty());
    }

    @Test
    public void backOpensLogin() throws Exception {
        OTPActivity activity = open("0");
        activity.onBackPressed();
        assertOpens(Login.class, activity);
    }

    @Test
    public void wrongOtpToastsServerMessageAndStays() throws Exception {
        OTPActivity activity = open("1");
        waitFor(() -> server.otp(PHONE) != null);
        // x can never equal a six-digit OTP, so verification fails and no user is created.
        verify(activity, "x");
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(server.users.get(PHONE));
    }

    @Test
    public void serverDownOrHttpErrorToastsTheError() throws Exception {
        server.stop();
        open("1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // With the server stopped the connection is refused, and the toast carries the failure's
        // message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));

        // The new server answers only under x/, so requests to BASE_URL paths get HTTP 404,
        // toasted as its reason phrase.
        server = new GameServer(UrlFile.BASE_URL + "x/");
        verify(open("1"), "1");
        // Three toasts: the refused connection, the second screen's OTP request and then the
        // verify answer awaited here.
        waitFor(() -> ShadowToast.shownToastCount() > 2);
        assertEquals("Not Found", ShadowToast.getTextOfLatestToast());
    }
}
