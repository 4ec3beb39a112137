/*
 * Category codes 0 to 2 and target codes 0 to 1; both sets reuse 0 and 1, so context decides
 * meaning.
 */
package com.dalletia.spiritconnect.data.values;

public class NewsletterCode {

    public static final int Category_NEWS = 0;
    public static final int Category_REGULATIONS = 1;
    public static final int Category_PROMOS = 2;

    public static final int Target_All = 0;
    public static final int Target_Custom = 1;

}
