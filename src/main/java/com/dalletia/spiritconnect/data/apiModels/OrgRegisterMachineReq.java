/*
 * Names an org, a machine MAC address and a machine nickname.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgRegisterMachineReq {

    public String org_id;
    public String mac_address;
    public String machine_nickname;

}
