/*
 * Member sort codes, 0 alphabet and 1 joined date; the fields are not final.
 */
package com.dalletia.spiritconnect.data.values;

public class MemberSortCode {

    public static int alphabet = 0, joined_date = 1;

}
