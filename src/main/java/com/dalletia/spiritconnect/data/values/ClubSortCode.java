/*
 * Int codes for sorting clubs: 0 by alphabet, 1 by created date.
 */
package com.dalletia.spiritconnect.data.values;

public class ClubSortCode {

    public static final int alphabet = 0;
    public static final int created_date = 1;

}
