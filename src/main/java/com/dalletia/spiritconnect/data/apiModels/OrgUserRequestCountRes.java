/*
 * Holds a single int request count, 0 when unset.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgUserRequestCountRes {
    public int request_count;
}
