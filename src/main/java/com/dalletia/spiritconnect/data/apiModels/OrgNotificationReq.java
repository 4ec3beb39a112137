/*
 * Gathers a notification to send: org id, category, title, body, recipient target, recipient
 * member ids and attachment data.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.io.Serializable;
import java.util.List;

public class OrgNotificationReq implements Serializable {

    public String org_id;
    public int message_category;
    public String title;
    public String body;
    public int target_recipient;

    /**
     * Carries AttachFileInfo objects beside the lst_attachment_file_uuid strings, and nothing in
     * this class keeps the two lists in step.
     */
    public List<AttachFileInfo> attachFiles;
    public List<String> lst_recipient_member_id;
    public List<String> lst_attachment_file_uuid;
}
