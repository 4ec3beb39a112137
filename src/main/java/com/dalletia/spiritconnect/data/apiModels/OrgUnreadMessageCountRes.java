/*
 * Holds a single int count, which reads 0 if never set.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgUnreadMessageCountRes {

    public int unread_message_count;
}
