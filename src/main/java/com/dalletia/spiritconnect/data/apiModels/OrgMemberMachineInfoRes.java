/*
 * Holds one machine record as public String fields plus an int machine_type that reads 0 when
 * unset.
 */
package com.dalletia.spiritconnect.data.apiModels;

public class OrgMemberMachineInfoRes {


    public String mac_address;
    public String machine_id;
    public String machine_model;
    public String machine_name;
    public String machine_nickname;

    public int machine_type;
}
