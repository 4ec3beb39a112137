/*
 * Plain holder of profile fields; with no serialized names, Gson would use the field names as JSON
 * keys.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class MyQRCode {
    public String firstName;
    public String lastName;
    public String photoUrl;
    public String userId;
    public String email;
    public String category;
}
