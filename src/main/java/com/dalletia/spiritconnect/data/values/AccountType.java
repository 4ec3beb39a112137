/*
 * Account kind strings; the fields are not final, so code can reassign them.
 */
package com.dalletia.spiritconnect.data.values;

public class AccountType {

    public static String NORMAL = "NORMAL", FACEBOOK = "FACEBOOK", GOOGLE = "GOOGLE", APPLE = "APPLE", UNDEFINED = "UNDEFINED";

}
