/*
 * Names one org_id and a list of message id strings to mark.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgMessagesMarkToReadReq {
    public String org_id;
    public List<String> lst_message_id;
}
