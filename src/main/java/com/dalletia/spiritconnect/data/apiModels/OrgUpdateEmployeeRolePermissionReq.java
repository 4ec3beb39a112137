/*
 * Sets one employee's int role and list of permission codes within an org.
 */
package com.dalletia.spiritconnect.data.apiModels;

import java.util.List;

public class OrgUpdateEmployeeRolePermissionReq {
    public String org_id;
    public String employee_id;
    public int role;
    public List<Integer> lst_permission_code;

}
