/*
 * Gson model for one machine log line: the machine's name, nickname and type, the message,
 * separate date and time strings, the log type and an is_new flag.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgMachineLogMessageRes {
    @SerializedName("machine_name")
    public String machine_name;
    @SerializedName("machine_nickname")
    public String machine_nickname;
    @SerializedName("machine_type")
    public int machine_type;
    @SerializedName("message")
    public String message;
    @SerializedName("log_time")
    public String log_time;
    @SerializedName("log_date")
    public String log_date;
    @SerializedName("log_type")
    public String log_type;
    @SerializedName("is_new")
    public boolean is_new;
}
