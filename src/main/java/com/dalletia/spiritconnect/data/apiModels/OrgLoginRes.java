/*
 * Gson model for the login reply: user identity, tokens, profile fields and three raw JSON maps.
 * map_job_info is kept as a JsonObject keyed by organization id, and isAdmin turns the matching
 * entry into a JobInfo to read its role.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class OrgLoginRes {
    @SerializedName("user_id")
    public String user_id;

    @SerializedName("last_selected_org_id")
    public String last_selected_org_id;

    @SerializedName("job_count")
    public int job_count;

    @SerializedName("access_token")
    public String access_token;

    @SerializedName("refresh_token")
    public String refresh_token;

    @SerializedName("account")
    public String account;

    @SerializedName("email")
    public String email;

    @SerializedName("first_name")
    public String first_name;

    @SerializedName("last_name")
    public String last_name;

    @SerializedName("photo_url")
    public String photo_url;

    @SerializedName("default_photo_name")
    public String default_photo_name;

    @SerializedName("login_type")
    public String login_type;

    @SerializedName("user_uuid")
    public String user_uuid;

    /**
     * Values need to be JSON objects, since isAdmin reads them with getAsJsonObject, which throws
     * for other element types.
     */
    @SerializedName("map_job_info")
    public JsonObject map_job_info;

    /**
     * Kept as raw JsonObjects; nothing here parses the menu mappings.
     */
    @SerializedName("map_menu_code_name_mapping")
    public JsonObject map_menu_code_name_mapping;
    @SerializedName("map_menu_code_permission_mapping")
    public JsonObject map_menu_code_permission_mapping;

    // True when the job entry for the given organization has role 2.
    public boolean isAdmin(String mOrgId) {

        if (map_job_info != null) {
            // Keys in a JsonObject are unique, so at most one entry matches; a null mOrgId matches
            // none and the method ends at false.
            for (String string : map_job_info.keySet()) {

                if (string.equals(mOrgId)) {
                    JsonObject obj = map_job_info.getAsJsonObject(mOrgId);
                    // Example: {"org1":{"role":2}} with mOrgId "org1" gives role 2 and true; a
                    // role of 1, or an mOrgId of "org2", gives false.
                    JobInfo j = new Gson().fromJson(obj, JobInfo.class);

                    if (j.role == 2) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }
}
