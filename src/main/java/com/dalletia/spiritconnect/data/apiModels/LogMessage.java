/*
 * One machine log entry, sent in OrgMachineMaintainedLogReq.lst_log_message with its date-time and
 * type.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class LogMessage {

    @SerializedName("log_date_time")
    public String log_date_time;

    @SerializedName("log_type")
    public String log_type;
}
