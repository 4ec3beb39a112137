/*
 * Pairs an int permission code and its name with an int count.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class PermissionAmount {
    public int permission_code;
    public String permission_name;
    public int count;
}
