/*
 * Holds one job record; role and permission codes are plain ints with no mapping here.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgMyJobInfoRes {

    public String org_id;
    public String employee_id;
    public int role;
    public String audit_status;
    public String joined_date;
    public String org_name;
    public List<Integer> lst_permission_code;

}
