package com.dalletia.spiritconnect.page;

import static org.junit.Assert.assertEquals;

import com.dalletia.spiritconnect.AppDriver;
import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.InputField;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static String errorOf(InputField field) {
        CharSequence error = AppDriver.find(field, TextInputLayout.class).get(0).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void signInWithEmptyFieldsShowsBothMessages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.tap(login.findViewById(R.id.btn_sign_in));
        assertEquals(login.getString(R.string.form_email_msg_enter), errorOf(login.findViewById(R.id.input_account)));
        assertEquals(login.getString(R.string.form_pwd_msg_enter), errorOf(login.findViewById(R.id.input_pwd)));
    }
}
