/*
 * Holds one sub-org's name, id, city and list of AdminName entries.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class SubOrgInfo {
    public List<AdminName> lst_admin;
    public String city;
    public String org_name;
    public String org_id;
}
