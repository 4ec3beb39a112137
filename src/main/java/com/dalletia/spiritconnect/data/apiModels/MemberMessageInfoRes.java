/*
 * Gson model for one message shown to members, with its recipients and attached files.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberMessageInfoRes {
    @SerializedName("message_id")
    public String message_id;
    @SerializedName("sender")
    public String sender;
    @SerializedName("message_category")
    public int message_category;
    @SerializedName("title")
    public String title;
    @SerializedName("body")
    public String body;
    @SerializedName("publish_date")
    public String publish_date;
    @SerializedName("target_recipient")
    public int target_recipient;

    /**
     * Recipient display names as plain strings.
     */
    @SerializedName("lst_target_recipient_name")
    public List<String> lst_target_recipient_name;

    /**
     * Gson skips each AttachFileInfo's transient uri, so parsed attachments have uri null and
     * isAdd false.
     */
    @SerializedName("lst_attach_file")
    public List<AttachFileInfo> lst_attach_file;
}
