/*
 * Holds one message header; int fields default to 0 and String fields to null until assigned.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgMemberMessageHeadRes {

    public int message_category;
    public String message_id;
    public String title;
    public String body;
    public int target_recipient;
    public int target_recipient_count;
    public String publish_date;
}
