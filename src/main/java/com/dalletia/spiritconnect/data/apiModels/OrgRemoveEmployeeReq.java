/*
 * Identifies one employee within one org by two String ids.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgRemoveEmployeeReq {
    public String org_id;
    public String employee_id;
}
