/*
 * Static checks for form input: full-string email format and a password strength rule.
 */
package com.dalletia.spiritconnect.utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class FormValidateUtil {

    /**
     * Lookaheads demand a digit and a lowercase letter, and the length must be 8 or more:
     * "abcdefg1" passes, "ABCDEFG1" fails.
     */
    public static String pwdPattern = "(?=.*\\d)(?=.*[a-z]).{8,}";

    public static boolean isEmail(String string) {
        return Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    public static boolean matchPwd(String pwd) {
        Pattern regex = Pattern.compile(pwdPattern);
        return regex.matcher(pwd).matches();
    }
}
