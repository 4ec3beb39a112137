/*
 * Splits OrgMessageContent entries into a separate read list and unread list.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgMessageInfoRes {

    public List<OrgMessageContent> lst_read_message;
    public List<OrgMessageContent> lst_unread_message;
}
