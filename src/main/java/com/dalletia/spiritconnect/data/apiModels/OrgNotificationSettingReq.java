/*
 * Carries only a list of int notification category codes.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgNotificationSettingReq {
    public List<Integer> lst_notification_category;
}
