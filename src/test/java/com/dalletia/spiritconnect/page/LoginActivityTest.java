/*
 * Exercises LoginActivity's sign-in form against a StandInServer started before and stopped after
 * each test. Each test builds the activity with Robolectric, fills the InputFields by id and taps
 * the sign-in CTAButton. It then reads the outcome: field errors, the button's mode and text, the
 * latest dialog, the activity started, or what SharedUtil stored. logInWithEmailAndPassword reuses
 * one activity for three attempts in a row, so it also shows that the form recovers from each
 * earlier result. The static helpers read the error or dialog showing at that moment.
 */
package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    static String errorOf(InputField field) {
        // The error sits on the first TextInputLayout inside the InputField; with no error the
        // method returns null rather than a string.
        CharSequence error = AppDriver.find(field, TextInputLayout.class).get(0).getError();
        return error == null ? null : error.toString();
    }

    /** The message of the alert or toast showing now, or null. */
    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a dialog still showing counts, so a dismissed alert gives null even though
        // getLatestDialog still returns it.
        TextView msg = d == null || !d.isShowing() ? null : d.findViewById(R.id.txt_msg);
        return msg == null ? null : msg.getText().toString();
    }

    /** True while a ProcessDoneDialog (the full-screen "done" picture) shows. */
    static boolean doneDialogShows() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Alerts and the done dialog both come from getLatestDialog; the txt_msg_title view is
        // what tells the done dialog apart.
        return d != null && d.isShowing() && d.findViewById(R.id.txt_msg_title) != null;
    }

    static void type(Activity a, int id, String text) {
        ((InputField) a.findViewById(id)).setText(text);
    }

    @Test
    public void signInWithEmptyFieldsShowsBothMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields empty the tap fails validation, and each field gets its own "enter"
        // message.
        AppDriver.tap(login.findViewById(R.id.btn_sign_in));
        assertEquals(login.getString(R.string.form_email_msg_enter), errorOf(login.findViewById(R.id.input_account)));
        assertEquals(login.getString(R.string.form_pwd_msg_enter), errorOf(login.findViewById(R.id.input_pwd)));
    }

    @Test
    public void logInWithEmailAndPassword() {
        server.createVerifiedAccount("ann@example.com", "secret123", "Ann", "Lee");
        String bobId = server.createUnverifiedAccount("bob@example.com", "secret456", "Bob", "Ray");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CTAButton signIn = login.findViewById(R.id.btn_sign_in);

        // wrong password (1000): the button turns into its error state showing the message
        type(login, R.id.input_account, "ann@example.com");
        type(login, R.id.input_pwd, "wrong1234");
        AppDriver.tap(signIn);
        // The reply comes back asynchronously; waiting up to 10000 ms for MODE_Negative keeps the
        // text from being read before it arrives.
        AppDriver.waitUntil(() -> signIn.getBtnMode() == CTAButton.MODE_Negative, 10000);
        assertEquals(login.getString(R.string.api_response_1000), ((TextView) signIn.findViewById(R.id.txt)).getText().toString());

        // not yet verified (1002): the verification screen for that user
        type(login, R.id.input_account, "bob@example.com");
        type(login, R.id.input_pwd, "secret456");
        // Typing new values brings the button back from its error state to MODE_Primary before the
        // next tap.
        assertEquals(CTAButton.MODE_Primary, signIn.getBtnMode());
        AppDriver.tap(signIn);
        // An unverified account does not reach MainActivity; the verification screen gets the uuid
        // that createUnverifiedAccount returned and the email as extras.
        Activity verify = AppDriver.follow(login, 10000);
        assertEquals(SignUpVerificationActivity.class, verify.getClass());
        assertEquals(bobId, verify.getIntent().getStringExtra("user_uuid"));
        assertEquals("bob@example.com", verify.getIntent().getStringExtra("email"));

        // the right password of a verified account opens MainActivity with the login stored
        type(login, R.id.input_account, "ann@example.com");
        type(login, R.id.input_pwd, "secret123");
        AppDriver.tap(signIn);
        // The same login activity stays in use after the verification screen started, so this
        // third attempt runs on the same form.
        Activity main = AppDriver.follow(login, 10000);
        assertEquals(MainActivity.class, main.getClass());
        SharedUtil stored = new SharedUtil(main);
        assertEquals("ann@example.com", stored.getAuth().email);
        assertEquals("NORMAL", stored.getAuth().login_type);
        // The refresh token inside the stored auth record must equal the one SharedUtil stores on
        // its own.
        assertEquals(stored.getAuth().refresh_token, stored.getRefreshToken());
    }

    @Test
    public void unknownAccountShowsAlert() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_account, "nobody@example.com");
        type(login, R.id.input_pwd, "secret123");
        AppDriver.tap(login.findViewById(R.id.btn_sign_in));
        // An unknown account (1001) is reported in an alert, polled for up to 10000 ms, rather
        // than on the button.
        AppDriver.waitUntil(() -> login.getString(R.string.api_response_1001).equals(alertText()), 10000);
        // The button stays in MODE_Primary here, unlike the wrong-password case.
        assertEquals(CTAButton.MODE_Primary, ((CTAButton) login.findViewById(R.id.btn_sign_in)).getBtnMode());
    }
}
