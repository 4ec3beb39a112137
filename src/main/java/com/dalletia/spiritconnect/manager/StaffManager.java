/*
 * Holds staff sort codes 0 to 3, the Admin and Staff role names, role codes 2 and 4, and
 * permission codes 4 to 8. Role_Staff and Permission_Staff both equal 4, so context decides what a
 * bare 4 means.
 */
package com.dalletia.spiritconnect.manager;

public class StaffManager {

    public static final int sort_alphabet = 0, sort_joined_date = 1, sort_role = 2 ,sort_org_name = 3;
    public static String Admin = "Admin", Staff = "Staff";
    public static final int Role_Admin = 2;
    public static final int Role_Staff = 4;


    public static final int Permission_Staff = 4;
    public static final int Permission_Equipment = 5;
    public static final int Permission_Classes = 6;
    public static final int Permission_Member = 7;
    public static final int Permission_Newsletter = 8;

}
