/*
 * Plain holder for one machine's leaderboard entry: identity, type, naming, unit system, content
 * list, highlight values and spin-bike data. ClassBoardAdapter passes each entry on a page to a
 * LeaderboardUnit.
 */
package com.dalletia.spiritconnect.ui.classes;

import com.dalletia.spiritconnect.service.bluetooth.SpinBikeSpecificData;

import java.util.List;

     public  class ClassBoardData {
    public String  mac_address;

    public String machine_id;
    public int machine_type;
    public String machine_model;
    public boolean is_metric;
    public String  machine_name;
    public String  machine_nickname;
    public List<Integer> lst_leaderboard_content;
    public int highlight_val_1;
    public int highlight_val_2;
    public int board_highlight_code;
    public int actual_machine_val;
    public SpinBikeSpecificData specificData;
}
