/*
 * Holds one category code with two flags, each false when unset.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgNotificationSettingRes {
    public int notification_category;
    public boolean is_display;
    public boolean is_enabled;
}
