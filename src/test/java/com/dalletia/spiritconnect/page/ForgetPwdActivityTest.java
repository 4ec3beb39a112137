/*
 * Tests the forgotten-password flow against a StandInServer started for each test. The first test
 * asks for a code for an unknown email and then a known one, types the mailed code one digit per
 * box with a new password, and logs in with that password. The second test works on the reset
 * screen alone: it resends a code, checks the missing-code error and enters a wrong code.
 * Activities are built directly with Robolectric, and AppDriver.follow returns the next activity
 * the current one starts.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.LoginActivityTest.alertText;
import static com.dalletia.spiritconnect.page.LoginActivityTest.doneDialogShows;
import static com.dalletia.spiritconnect.page.LoginActivityTest.errorOf;
import static com.dalletia.spiritconnect.page.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.standin.StandInServer;
import com.dalletia.spiritconnect.ui.component.InputField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    @Test
    public void resetPasswordThenLogIn() {
        server.createVerifiedAccount("eve@example.com", "secret123", "Eve", "Ho");
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        InputField email = forget.findViewById(R.id.input_email);

        type(forget, R.id.input_email, "nobody@example.com");
        AppDriver.tap(forget.findViewById(R.id.btn_get_code));
        // The unknown email is reported on the email field itself, with the api_response_1001
        // text.
        AppDriver.waitUntil(() -> errorOf(email) != null, 10000);
        assertEquals(forget.getString(R.string.api_response_1001), errorOf(email));

        type(forget, R.id.input_email, "eve@example.com");
        AppDriver.tap(forget.findViewById(R.id.btn_get_code));
        // For the known email, a code is sent and ForgetPwdResetActivity is started, which follow
        // returns.
        Activity reset = AppDriver.follow(forget, 10000);
        assertEquals(ForgetPwdResetActivity.class, reset.getClass());

        // The server's last mailed code is split into six single characters, typed into the boxes
        // in order.
        String code = server.lastMailedCode("eve@example.com");
        int[] boxes = {R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6};
        for (int i = 0; i < 6; i++) type(reset, boxes[i], code.substring(i, i + 1));
        type(reset, R.id.input_pwd, "newpass99");
        AppDriver.tap(reset.findViewById(R.id.btn_save));
        AppDriver.waitUntil(() -> doneDialogShows(), 10000);
        // After the done dialog, the reset screen moves on to LoginActivity.
        assertEquals(LoginActivity.class, AppDriver.follow(reset, 5000).getClass());

        // Logging in with the new password reaching MainActivity shows that the reset took effect.
        assertEquals(MainActivity.class, AppDriver.logIn("eve@example.com", "newpass99").getClass());
    }

    @Test
    public void resetScreenResendsAndRefusesWrongCode() {
        server.createVerifiedAccount("jo@example.com", "secret123", "Jo", "Tan");
        // The reset screen takes the account from its "account" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgetPwdResetActivity.class).putExtra("account", "jo@example.com");
        Activity reset = Robolectric.buildActivity(ForgetPwdResetActivity.class, intent).setup().get();
        TextView codeError = reset.findViewById(R.id.txt_verify_error);

        // Tapping the no-receive link resends a code. The mailed code is read only after the sent
        // alert shows, so it is the new one.
        SignUpVerificationActivityTest.tapLink(reset.findViewById(R.id.txt_no_receive));
        AppDriver.waitUntil(() -> reset.getString(R.string.signup_v_has_send).equals(alertText()), 10000);
        String code = server.lastMailedCode("jo@example.com");

        type(reset, R.id.input_pwd, "newpass99");
        AppDriver.tap(reset.findViewById(R.id.btn_save));
        // With the password set but the boxes empty, the enter-code error is shown right after the
        // tap, with no wait.
        assertEquals(reset.getString(R.string.fp_reset_form_code_enter_msg), codeError.getText().toString());

        // Changes only the first digit so the code is surely wrong: "123456" becomes "223456", and
        // "912345" wraps to "012345".
        String wrong = code.charAt(0) == '9' ? "0" + code.substring(1) : (char) (code.charAt(0) + 1) + code.substring(1);
        int[] boxes = {R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6};
        for (int i = 0; i < 6; i++) type(reset, boxes[i], wrong.substring(i, i + 1));
        AppDriver.tap(reset.findViewById(R.id.btn_save));
        // The server refuses the wrong code with the api_response_1007 text, shown in the visible
        // code error view.
        AppDriver.waitUntil(() -> reset.getString(R.string.api_response_1007).equals(codeError.getText().toString()), 10000);
        assertEquals(View.VISIBLE, codeError.getVisibility());
    }
}
