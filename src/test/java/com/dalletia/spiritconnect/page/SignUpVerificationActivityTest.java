/*
 * Tests SignUpVerificationActivity, which takes a six-digit code across six InputField boxes for
 * the account named by its user_uuid and email extras. typeCode fills each box and then sends that
 * digit's key release. tapLink fires the first clickable span of a text view. The single test
 * enters a wrong code, asks for a resend, checks how backspace moves between boxes, and then
 * enters the right code and logs in with the verified account.
 */
package com.dalletia.spiritconnect.page;

import static com.dalletia.spiritconnect.page.LoginActivityTest.alertText;
import static com.dalletia.spiritconnect.page.LoginActivityTest.doneDialogShows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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
public class SignUpVerificationActivityTest {
    /**
     * These are the code boxes in screen order. typeCode pairs the code's i-th character with the
     * i-th box, so a code shorter than six characters makes substring throw.
     */
    private static final int[] BOXES = {R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6};
    private StandInServer server;

    @Before
    public void startServer() { server = StandInServer.start(); }

    @After
    public void stopServer() { server.stop(); }

    /** Types the code one digit a box, as a keyboard would: the text, then the key's release. */
    static void typeCode(Activity a, String code) {
        for (int i = 0; i < BOXES.length; i++) {
            InputField box = a.findViewById(BOXES[i]);
            box.setText(code.substring(i, i + 1));
            EditText edit = AppDriver.find(box, EditText.class).get(0);
            // Digit keycodes run consecutively from KEYCODE_0, so for '7' this sends KEYCODE_0 +
            // 7, the key for 7.
            edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + code.charAt(i) - '0'));
        }
        AppDriver.idle(100);
    }

    /** Taps the link in a text such as "Didn't receive it? Resend". */
    static void tapLink(TextView text) {
        Spanned s = (Spanned) text.getText();
        // Only the first clickable span is tapped; a text without any span throws
        // ArrayIndexOutOfBoundsException.
        s.getSpans(0, s.length(), ClickableSpan.class)[0].onClick(text);
        AppDriver.idle(100);
    }

    @Test
    public void verifyEmailWithCode() {
        String id = server.createUnverifiedAccount("dee@example.com", "secret321", "Dee", "Fox");
        // These are the same two extras that SignUpActivityTest sees SignUpActivity set on its way
        // to this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignUpVerificationActivity.class)
                .putExtra("user_uuid", id).putExtra("email", "dee@example.com");
        Activity verify = Robolectric.buildActivity(SignUpVerificationActivity.class, intent).setup().get();
        TextView error = verify.findViewById(R.id.txt_send_error);

        String first = server.lastMailedCode("dee@example.com");
        // Builds a code that differs from the mailed one by raising its first digit by one and
        // wrapping 9 to 0, so 482913 becomes 582913 and 912345 becomes 012345.
        typeCode(verify, first.charAt(0) == '9' ? "0" + first.substring(1) : (char) (first.charAt(0) + 1) + first.substring(1));
        AppDriver.waitUntil(() -> error.getVisibility() == View.VISIBLE, 10000);
        // After the rejected code, the last box is empty again.
        assertEquals("", ((InputField) verify.findViewById(R.id.input_6)).getText());

        tapLink(verify.findViewById(R.id.txt_no_receive));
        AppDriver.waitUntil(() -> verify.getString(R.string.signup_v_has_send).equals(alertText()), 10000);
        // The first mail came with the account and the second from the resend link.
        assertEquals(2, server.mailbox("dee@example.com").size());

        // one backspace in the third box clears that box alone: its press moves the focus back,
        // and its release then goes to the second box
        for (int i = 0; i < 3; i++) ((InputField) verify.findViewById(BOXES[i])).setText("1");
        AppDriver.find(verify.findViewById(BOXES[2]), EditText.class).get(0).requestFocus();
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        AppDriver.idle(100);
        verify.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        AppDriver.idle(100);
        assertEquals("", ((InputField) verify.findViewById(BOXES[2])).getText());
        assertEquals("1", ((InputField) verify.findViewById(BOXES[1])).getText());

        // The latest mailed code is the one the resend produced.
        typeCode(verify, server.lastMailedCode("dee@example.com"));
        AppDriver.waitUntil(() -> doneDialogShows(), 10000);
        Activity next = AppDriver.follow(verify, 10000);
        assertEquals(LoginActivity.class, next.getClass());
        // Logging in now reaches MainActivity, which shows the account was verified.
        assertEquals(MainActivity.class, AppDriver.logIn("dee@example.com", "secret321").getClass());
    }
}
