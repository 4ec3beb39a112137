/*
 * Identifies one machine and one class within an org by String ids.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgRemoveMachineFromClassReq {
    public String org_id;
    public String class_id;
    public String machine_id;

}
