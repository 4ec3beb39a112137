/*
 * Builds the CREATE TABLE statements for the three workout tables, which SpiritDB.onCreate runs in
 * list order. The tables link by text keys: MachineWorkout.batch_id to ClassRecord, and
 * MachineWorkoutDetail.client_workout_id to MachineWorkout. There are no foreign key clauses, so
 * deleting a parent never removes children, and SpiritDB and the upload job delete children first
 * themselves.
 */
package com.dalletia.spiritconnect.service.sqlite;

import java.util.ArrayList;

public class TableHepler {


    public ArrayList<String> getCreateTableSQL(){
        ArrayList<String> list =new ArrayList<>();
        list.add(CreateClassRecord());
        list.add(CreateMachineWorkout());
        list.add(CreateMachineWorkoutDetail());
        return list;
    }


    /**
     * upload_num counts failed upload attempts, and isEnd = 1 marks the rows the upload job picks
     * up. Both are NOT NULL, so inserts must supply them.
     */
    public String CreateClassRecord(){
        String sql="";
        sql+="CREATE TABLE ClassRecord ( ";
        sql+= " batch_id     TEXT primary key NOT NULL,";
        sql+= " class_id     TEXT NOT NULL,";
        sql+= " org_id       TEXT NOT NULL,";
        sql+= " elapsed_sec  int NOT NULL,";
        sql+= " start_time   TEXT NOT NULL,";
        sql+= " end_time     TEXT NOT NULL,";
        sql+= " isEnd         int NOT NULL,";
        sql+= " upload_num   int NOT NULL";
        sql+=" )";
        return sql;
    }

    public String CreateMachineWorkout(){
        String sql="";
        sql+="CREATE TABLE MachineWorkout ( ";
        sql+= " client_workout_id    TEXT primary key NOT NULL,";
        sql+= " batch_id             TEXT NOT NULL,";
        sql+= " machine_uuid         TEXT NOT NULL,";
        sql+= " machine_name         TEXT NOT NULL,";
        sql+= " machine_type         int NOT NULL";
        sql+=" )";
        return sql;
    }

    /**
     * _id is a NOT NULL TEXT primary key, so each detail row needs a distinct id given on insert.
     */
    public String CreateMachineWorkoutDetail(){
        String sql="";
        sql+="CREATE TABLE MachineWorkoutDetail ( ";
        sql+= " _id                  TEXT primary key NOT NULL,";
        sql+= " client_workout_id    TEXT NOT NULL,";
        sql+= " rpm                  int NOT NULL,";
        sql+= " now_heart_rate       int NOT NULL,";
        sql+= " now_watt             int NOT NULL,";
        sql+= " resistance_level     int NOT NULL,";
        sql+= " total_calorie        int NOT NULL,";
        sql+= " total_distance       int NOT NULL,";
        sql+= " total_workout_time   int NOT NULL";
        sql+=" )";
        return sql;
    }

}
