/*
 * Holds a main org's name and id plus its SubOrgInfo list.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgSearchSubOrgInfoRes {

    public String main_org_name;
    public String main_org_id;
    public List<SubOrgInfo> lst_sub_org;
}
