/*
 * Runs the Google and Facebook buttons of SignUpActivity and LoginActivity against a fresh
 * StandInServer, with each provider's test account set through static calls on GoogleSignIn and
 * LoginManager. signInWith taps a provider button and answers the screen it launched with
 * RESULT_OK. signUpThenLogIn uses it twice, once to sign up and once to log in, and returns the
 * login that SharedUtil then holds. The test checks the stored login type and fields for each
 * provider, then a cancelled Facebook login.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.LoginActivityTest.alertText;
import static com.dalletia.spiritconnect.page.LoginActivityTest.doneDialogShows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgLoginRes;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Google and Facebook sign-up (SignUpActivity) and log-in (LoginActivity) through the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() {
        server.stop();
        // The provider test settings are static, so they are cleared here; otherwise the next test
        // would start with this test's account or cancel answer.
        GoogleSignIn.setTestAccount(null);
        LoginManager.resetTestAnswer();
    }

    /** Taps the provider's button and answers the provider's screen it opens (as the provider app would). */
    static void signInWith(Activity a, int button, String action) {
        AppDriver.tap(a.findViewById(button));
        ShadowActivity shadow = shadowOf(a);
        // Each launched screen is taken off the shadow's queue in turn. Screens with another
        // action are dropped, and the first match gets the result.
        for (ShadowActivity.IntentForResult r; (r = shadow.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(r.intent.getAction())) {
                shadow.receiveResult(r.intent, Activity.RESULT_OK, new Intent());
                AppDriver.idle(100);
                return;
            }
        }
        // This is reached when the queue empties with no screen of that action.
        throw new AssertionError("no " + action + " screen was opened");
    }

    /** Signs up with the provider, then logs in with it; returns the login stored. */
    private OrgLoginRes signUpThenLogIn(int button, String action) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The policy box must be ticked, or the sign-up form stays disabled, as SignUpActivityTest
        // shows.
        AppDriver.tap(signUp.findViewById(R.id.cb_policy));
        signInWith(signUp, button, action);
        // Sign-up ends on a done dialog and then moves to LoginActivity instead of going straight
        // into the app.
        AppDriver.waitUntil(() -> doneDialogShows(), 10000);
        Activity login = AppDriver.follow(signUp, 5000);
        assertEquals(LoginActivity.class, login.getClass());
        signInWith(login, button, action);
        Activity main = AppDriver.follow(login, 10000);
        assertEquals(MainActivity.class, main.getClass());
        return new SharedUtil(main).getAuth();
    }

    @Test
    public void googleAndFacebookSignUpAndLogIn() {
        GoogleSignIn.setTestAccount(new GoogleSignInAccount("g-1001", "gia@example.com", "Gia", "Ng", "g-id-token"));
        OrgLoginRes google = signUpThenLogIn(R.id.imgbt_login_google, GoogleSignInClient.ACTION_SIGN_IN);
        assertEquals("GOOGLE", google.login_type);
        assertEquals("gia@example.com", google.email);

        LoginManager.setTestAccount("fb-2002", "finn@example.com", "Finn", "Oak");
        OrgLoginRes facebook = signUpThenLogIn(R.id.imgbt_login_fb, LoginManager.ACTION_LOGIN);
        assertEquals("FACEBOOK", facebook.login_type);
        assertEquals("Finn", facebook.first_name);

        // With the cancel answer set, the same login tap ends in the cancel message as the alert
        // instead of opening MainActivity.
        LoginManager.setTestCancel();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWith(login, R.id.imgbt_login_fb, LoginManager.ACTION_LOGIN);
        assertEquals(login.getString(R.string.fb_msg_login_cancel), alertText());
    }
}
