/*
 * Holds org details: name, address parts, timezone, employee ids, a self-defined id and an int
 * measurement_unit.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgUpdateOrgReq {

    public String org_id;
    public String name;
    public String city;
    public String address;
    public String timezone;
    public List<String> lst_employee_id;

    public String state;
    public String post_code;
    public String country_code;
    public String main_org_self_define_id;
    /**
     * Defaults to 0 when not assigned, so 0 is sent whenever the caller leaves it unset.
     */
    public int measurement_unit;


}
