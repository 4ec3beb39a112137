/*
 * Drives SignUpActivity through its form against a StandInServer started fresh for each test,
 * reusing the typing, error and alert helpers from LoginActivityTest. The first test shows that
 * the policy checkbox gates the form, that a malformed email is refused before any code is mailed,
 * and that a valid one leads to SignUpVerificationActivity carrying the new user's id and email.
 * The second test seeds one verified and one unverified account and checks how a sign-up with each
 * address is answered.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.LoginActivityTest.alertText;
import static com.dalletia.spiritconnect.page.LoginActivityTest.errorOf;
import static com.dalletia.spiritconnect.page.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void signUpWithEmail() {
        // setup() runs the activity through create, start and resume, so its views can be found
        // and typed into at once.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.input_first_name, "Cai");
        type(signUp, R.id.input_last_name, "Wu");
        type(signUp, R.id.input_email, "cai.example.com");
        type(signUp, R.id.input_pwd, "secret789");

        // the policy box is not ticked: the form is disabled and signing up does nothing
        assertFalse(signUp.findViewById(R.id.input_email).isEnabled());
        // With the box unticked, the tap leaves no error on the email field, even though the
        // address has no @.
        AppDriver.tap(signUp.findViewById(R.id.btn_sign_up));
        assertNull(errorOf(signUp.findViewById(R.id.input_email)));

        AppDriver.tap(signUp.findViewById(R.id.cb_policy));
        assertTrue(signUp.findViewById(R.id.input_email).isEnabled());
        AppDriver.tap(signUp.findViewById(R.id.btn_sign_up));
        assertEquals(signUp.getString(R.string.form_email_msg_novaild), errorOf(signUp.findViewById(R.id.input_email)));
        // No code is mailed for the malformed address, so the refusal comes before any sign-up
        // request reaches the server.
        assertNull(server.lastMailedCode("cai.example.com"));

        type(signUp, R.id.input_email, "cai@example.com");
        AppDriver.tap(signUp.findViewById(R.id.btn_sign_up));
        Activity verify = AppDriver.follow(signUp, 10000);
        assertEquals(SignUpVerificationActivity.class, verify.getClass());
        assertNotNull(verify.getIntent().getStringExtra("user_uuid"));
        assertEquals("cai@example.com", verify.getIntent().getStringExtra("email"));
        assertNotNull(server.lastMailedCode("cai@example.com"));
    }

    @Test
    public void signingUpAgainWithAnEmailInUse() {
        server.createVerifiedAccount("ivy@example.com", "secret123", "Ivy", "Lam");
        server.createUnverifiedAccount("hal@example.com", "secret123", "Hal", "Orr");
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The box is ticked first here, so every field is enabled before the typing below.
        AppDriver.tap(signUp.findViewById(R.id.cb_policy));
        type(signUp, R.id.input_first_name, "Ivy");
        type(signUp, R.id.input_last_name, "Lam");
        type(signUp, R.id.input_pwd, "secret123");

        // a verified account: an alert, no new account
        type(signUp, R.id.input_email, "ivy@example.com");
        AppDriver.tap(signUp.findViewById(R.id.btn_sign_up));
        AppDriver.waitUntil(() -> alertText() != null, 10000);
        // No activity was started, so the app stayed on the sign-up form after the alert.
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // an account still waiting for verification (1002): back to verification with a new code
        type(signUp, R.id.input_email, "hal@example.com");
        AppDriver.tap(signUp.findViewById(R.id.btn_sign_up));
        assertEquals(SignUpVerificationActivity.class, AppDriver.follow(signUp, 10000).getClass());
        // Two mails: the code sent when the unverified account was created, and the new code sent
        // by this second sign-up.
        assertEquals(2, server.mailbox("hal@example.com").size());
    }
}
