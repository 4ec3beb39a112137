/*
 * Holds one message entry of the kind listed in OrgMessageInfoRes; the int category and sender
 * machine type fields are plain codes that this class does not interpret.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgMessageContent {


    public String org_id;
    public String message_id;
    public int notification_category;
    public int notification_secondary_category;
    public String publish_date_time;
    public String event_source_id;
    public String main_org_name;
    public String body;
    public String sub_org_name;
    public String sender_default_photo_name;
    public String sender_photo_url;
    /**
     * Stays 0 when not set, so an unset value cannot be told apart from a real code 0.
     */
    public int sender_machine_type;

}
