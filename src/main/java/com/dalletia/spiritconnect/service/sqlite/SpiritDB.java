/*
 * SQLite store for offline class workouts: ClassRecord rows per batch, MachineWorkout rows per
 * machine in a batch, and MachineWorkoutDetail sample rows per workout. The tables are created
 * from TableHepler. Besides generic insert, select and update helpers, the class assembles one
 * batch into an upload request with computed summaries, tracks failed upload attempts, and deletes
 * a batch or a class together with its child rows. Most write helpers open the writable database
 * and close it after each call. select leaves it open because the returned cursor still reads from
 * it.
 */
package com.dalletia.spiritconnect.service.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalletia.spiritconnect.data.apiModels.OrgGroupTrainingWorkoutDataReq;
import com.dalletia.spiritconnect.data.apiModels.WorkoutDetail;
import com.dalletia.spiritconnect.data.apiModels.WorkoutSummaryWithDetailReq;

import java.util.ArrayList;

public class SpiritDB extends SQLiteOpenHelper {

    private String TAG = "SpiritDB";
    public static final String DATABASE_NAME = "spiritconnect.db";

    // 数据库版本号
    public static final int DATABASE_VERSION = 1;

    public SpiritDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // 创建数据表
    @Override
    public void onCreate(SQLiteDatabase db) {
        TableHepler tableHepler = new TableHepler();
        ArrayList<String> createTable = tableHepler.getCreateTableSQL();

        for (String sql : createTable){
            db.execSQL(sql);
        }

    }

    // 更新
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Returns the new row id, or -1 when SQLite rejects the row, for example on a duplicate
     * batch_id primary key in ClassRecord.
     */
    public long insert(String tableName, ContentValues value){
       Log.d(TAG,"insert() => "+tableName);

        long nId =0;
        SQLiteDatabase dbw = getWritableDatabase();
        nId = dbw.insert(tableName, null, value);
        dbw.close();
       Log.d(TAG,"insert() => "+nId);
        return nId;
    }

    /**
     * The caller owns the returned cursor and must close it. The query runs with no bound
     * arguments, so any values in sql must already be escaped.
     */
    public Cursor select(String sql){
        Cursor cur= null;
        Log.d(TAG,"select(): "+sql);
        SQLiteDatabase dbr = getReadableDatabase();
        cur =  dbr.rawQuery(sql,null);
        return cur;
    }

    /**
     * sqlWhere is passed without arguments, so callers must embed and escape values themselves.
     * Returns true whatever the affected row count, which is only logged.
     */
    public boolean update(String tableName,ContentValues cv,String sqlWhere){
        Log.d(TAG,"update() => "+tableName);

        SQLiteDatabase dbw = getWritableDatabase();
        int result =dbw.update(tableName, cv, sqlWhere, null);
        dbw.close();
       Log.d(TAG,"update() =>"+result);
        return true;
    }

    /**
     * Deletes details, then workouts, then the class records for every batch of this class. That
     * order matters because the first two statements locate their rows through ClassRecord.
     * Returns false at the first failing statement; with no transaction, deletes already run stay
     * done.
     */
    public boolean deleteClassRecord(String class_id){
        SQLiteDatabase dbw = getWritableDatabase();
        try{
            String delWorkoutDetailSql = getDelWorkoutDetailSQL(class_id);
            dbw.execSQL(delWorkoutDetailSql);
            dbw.execSQL(getDelWorkoutSQL(class_id));
            String sql = " Delete From ClassRecord";
            sql+=String.format(" where class_id = '%s'",escapeSql(class_id));
            dbw.execSQL(sql);
        }catch (Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Removes one batch: its workout details, its workouts and its ClassRecord.
     */
    public void deleteBatch(String batch_id){
        // Values are bound through ? placeholders, so no escaping is needed. Details go first
        // because their subquery still needs the MachineWorkout rows.
        String[] args = {batch_id};
        SQLiteDatabase dbw = getWritableDatabase();
        dbw.delete("MachineWorkoutDetail", "client_workout_id in (select client_workout_id from MachineWorkout where batch_id = ?)", args);
        dbw.delete("MachineWorkout", "batch_id = ?", args);
        dbw.delete("ClassRecord", "batch_id = ?", args);
        dbw.close();
    }

    /**
     * Nests three levels: class to batches to workouts. For class_id c1 it yields a delete of
     * details whose client_workout_id is among the workouts whose batch_id is among the batches of
     * class c1.
     */
    private String getDelWorkoutDetailSQL(String class_id){
        String sql = " Delete From MachineWorkoutDetail" ;
        sql+=String.format(" where client_workout_id in (%s)"," select client_workout_id from MachineWorkout "
                + String.format(" where batch_id in (%s)"
                ,String.format("select batch_id from ClassRecord where class_id = '%s'",escapeSql(class_id))));
        return sql;
    }

    private String getDelWorkoutSQL(String class_id){
        String sql = " Delete From MachineWorkout";
        sql+=String.format(" where batch_id in (select batch_id from ClassRecord where class_id = '%s')",escapeSql(class_id));
        return sql;
    }
    /**
     * Returns null when no ClassRecord has this batch_id. class_id comes from the argument, not
     * the row, and the class start and end times are copied onto every workout. Each workout gets
     * its detail samples and, only when it has at least one, its summary values.
     */
    public OrgGroupTrainingWorkoutDataReq getTrainingWorkoutData(String batch_id,String class_id){
        OrgGroupTrainingWorkoutDataReq workoutGroup = new OrgGroupTrainingWorkoutDataReq();

        String sql_1 = String.format("select * from ClassRecord where batch_id='%s'",escapeSql(batch_id));
        Cursor cur_1 =select(sql_1);
        Log.d(TAG,"findClass count=>"+cur_1.getCount());

        if(!cur_1.moveToNext())return null;
        workoutGroup.batch_id = cur_1.getString(cur_1.getColumnIndex("batch_id"));
        workoutGroup.class_id = class_id;
        workoutGroup.org_id = cur_1.getString(cur_1.getColumnIndex("org_id"));
        Log.d(TAG,"start_time index =>"+cur_1.getColumnIndex("start_time"));
        Log.d(TAG,"end_time index =>"+cur_1.getColumnIndex("end_time"));
        String start_time = cur_1.getString(cur_1.getColumnIndex("start_time"));
        String end_time = cur_1.getString(cur_1.getColumnIndex("end_time"));
        workoutGroup.lst_workout_data  = new ArrayList<>();

        String sql_2 = String.format("select * from MachineWorkout where batch_id='%s'",escapeSql(workoutGroup.batch_id));
        Cursor cur_2 =select(sql_2);

        while (cur_2.moveToNext()){
            WorkoutSummaryWithDetailReq workout = new WorkoutSummaryWithDetailReq();
            workout.client_workout_id = cur_2.getString(cur_2.getColumnIndex("client_workout_id"));
            workout.start_time = start_time;
            workout.end_time = end_time;
            workout.machine_uuid = cur_2.getString(cur_2.getColumnIndex("machine_uuid"));
            workout.machine_type = cur_2.getString(cur_2.getColumnIndex("machine_type"));
            workout.machine_name= cur_2.getString(cur_2.getColumnIndex("machine_name"));
            workout.lst_workout_detail = new ArrayList<>();

            String sql_3 = String.format("select * from MachineWorkoutDetail where client_workout_id='%s'",escapeSql(workout.client_workout_id));
            Cursor cur_3 =select(sql_3);
            Log.d(TAG,"find_detail =>"+cur_3.getCount());
            while (cur_3.moveToNext()){
                WorkoutDetail detail = new WorkoutDetail();
                // The rpm column lands in avg_rpm, which the cadence average below reads.
                detail.avg_rpm = cur_3.getInt(cur_3.getColumnIndex("rpm"));
                detail.now_heart_rate = cur_3.getInt(cur_3.getColumnIndex("now_heart_rate"));
                detail.now_watt = cur_3.getInt(cur_3.getColumnIndex("now_watt"));
                detail.resistance_level = cur_3.getInt(cur_3.getColumnIndex("resistance_level"));
                detail.total_calorie = cur_3.getInt(cur_3.getColumnIndex("total_calorie"));
                detail.total_distance = cur_3.getInt(cur_3.getColumnIndex("total_distance"));
                detail.total_workout_time = cur_3.getInt(cur_3.getColumnIndex("total_workout_time"));
                workout.lst_workout_detail.add(detail);
            }

            // The guard is needed because the stream max and average getters throw on empty input;
            // with no samples the summaries keep their defaults. Totals take the largest sample
            // value, while the other fields are plain means. Example: calories 5, 12, 20 give a
            // total of 20, and rpm 80, 90, 100 give avg_cadence 90.
            if(workout.lst_workout_detail.size()>0){
                Log.d(TAG,"have workout_detail");
                workout.total_calories = workout.lst_workout_detail.stream().mapToInt(a->a.total_calorie).max().getAsInt() ;
                workout.total_time = workout.lst_workout_detail.stream().mapToInt(a->a.total_workout_time).max().getAsInt() ;
                workout.total_distance  = workout.lst_workout_detail.stream().mapToDouble(a->a.total_distance).max().getAsDouble() ;
                workout.avg_cadence= workout.lst_workout_detail.stream().mapToDouble(a->a.avg_rpm).average().getAsDouble() ;
                workout.avg_heart_rate = workout.lst_workout_detail.stream().mapToDouble(a->a.now_heart_rate).average().getAsDouble() ;
                workout.avg_level = workout.lst_workout_detail.stream().mapToDouble(a->a.resistance_level).average().getAsDouble();;
                workout.avg_watt = workout.lst_workout_detail.stream().mapToDouble(a->a.now_watt).average().getAsDouble();
                workout.avg_speed = getAvgSpeed(workout.avg_cadence);
            }

            Log.d(TAG,"workout.machine_name =>"+workout.machine_name);
            Log.d(TAG,"start_time =>"+workout.start_time+" ,end_time=>"+workout.end_time);
            Log.d(TAG,"total_calories =>"+workout.total_calories+" ,total_time=>"+workout.total_time+" ,total_distance=>"+workout.total_distance);
            Log.d(TAG,"avg_cadence =>"+workout.avg_cadence+" ,avg_heart_rate=>"+workout.avg_heart_rate+" ,avg_level=>"+workout.avg_level);
            Log.d(TAG,"avg_watt =>"+workout.avg_watt+" ,avg_met=>"+workout.avg_met+" ,avg_speed=>"+workout.avg_speed);
            workoutGroup.lst_workout_data.add(workout);
        }
        return workoutGroup;
    }

    /**
     * Adds one attempt to the batch. Once upload_num reaches 10, the upload job stops selecting it
     * and its next purge deletes it.
     */
    public void classRecordUploadMark(String batch_id){
        String sql = " Update ClassRecord  ";
        sql += "Set upload_num = upload_num+1 ";
        sql += String.format(" where batch_id='%s'",escapeSql(batch_id));
        SQLiteDatabase dbw = getWritableDatabase();
        dbw.execSQL(sql);
        dbw.close();
    }

    // 跳脫單引號，避免值改變SQL語句
    private String escapeSql(String value){
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Scales average cadence linearly: for 90 rpm, 90 * 60 * 6667 / 1e6 = 36.0018.
     */
    private double getAvgSpeed( double avgCad){
        return avgCad * 60 * 6667 / 1e6;
    }
}
