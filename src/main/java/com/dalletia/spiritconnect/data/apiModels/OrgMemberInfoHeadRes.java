/*
 * Plain data holder with public String fields for member ids, dates, names and photo URL; unset
 * fields stay null.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgMemberInfoHeadRes {


    public String member_id;
    public String joined_date;
    public String first_name;
    public String last_name;
    public String adder_first_name;
    public String adder_last_name;
    public String photo_url;
}
