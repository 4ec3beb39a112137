/*
 * Holds branch name, city, address and timezone as Strings plus a list of employee ids.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgUpdateBranchReq {
    public String org_id;
    public String name;
    public String city;
    public String address;
    public String timezone;
    public List<String> lst_employee_id;


}
