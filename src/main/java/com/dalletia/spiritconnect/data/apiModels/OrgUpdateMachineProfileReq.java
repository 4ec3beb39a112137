/*
 * Names an org and a machine with separate Bluetooth and ANT+ nickname strings.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgUpdateMachineProfileReq {
    public String org_id;
    public String machine_id;
    public String machine_bluetooth_nickname;
    public String machine_ant_plus_nickname;
}
