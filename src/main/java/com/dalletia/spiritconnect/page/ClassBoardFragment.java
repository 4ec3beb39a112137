/*
 * Shows a paged live leaderboard for the machines of one group class and drives the class from
 * start to upload. Class detail from the API becomes one board entry per machine, sorted by
 * nickname. A class already in use resumes from its open local record; otherwise Start runs a
 * Bluetooth pass that lights each machine's LED in turn and then calls the start API. While the
 * class runs, a one-second timer stores each machine's latest reading in SQLite, refreshes the
 * board and turns the page every five seconds. Ending calls the end API, closes the record,
 * uploads the batch, then deletes it or marks it for a later upload.
 */
package com.dalletia.spiritconnect.page;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.MachineInfoHead;
import com.dalletia.spiritconnect.data.apiModels.OrgClassDetailInfoRes;
import com.dalletia.spiritconnect.data.apiModels.OrgClassIdReq;
import com.dalletia.spiritconnect.data.apiModels.OrgGroupTrainingWorkoutDataReq;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.service.bluetooth.MachineBTService;
import com.dalletia.spiritconnect.service.bluetooth.SpinBikeSpecificData;
import com.dalletia.spiritconnect.service.sqlite.SpiritDB;
import com.dalletia.spiritconnect.ui.classes.ClassBoardAdapter;
import com.dalletia.spiritconnect.ui.classes.ClassBoardData;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Relies on inherited members (mContext, mRootView, navController, mMessageDialog, mApiHelper,
 * mGeneralUtil, mCurrentClubId) that are not declared here.
 */
public class ClassBoardFragment extends BaseFragment {
    private String TAG = "f_class_board";
    /**
     * Comes from the "class_id" argument; it keys the ClassRecord queries and the API requests,
     * and it is passed again when the page is rebuilt after a configuration change.
     */
    private String mClass_id = "";
    /**
     * mHandler, mTimer and mTimerTask are created together in starClassTimer and cleared by
     * stopTimer, so a paused class has no timer at all.
     */
    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;

    private ImageButton btn_pre;
    private ImageButton btn_next;
    private TextView txt_page;

    private ViewPager2 viewpager;
    /**
     * Pages are counted from 1, and 0 means no page yet; the ViewPager2 index is always
     * currentPage - 1.
     */
    private int totalPage = 0;
    private int currentPage = 0;

    // 只能是String
    private ActivityResultContracts.RequestMultiplePermissions requestMultiplePermissionsContract;
    /**
     * Registered in onCreate, because registerForActivityResult must be called before the fragment
     * is started.
     */
    private ActivityResultLauncher<String[]> multiplePermissionActivityResultLauncher;

    /**
     * Connection reports from the Bluetooth service are acted on only while this holds
     * board_status_led_setting, so reports that arrive after the LED pass or after the end are
     * dropped.
     */
    private int mBoardStatus = 0;
    private final int board_status_none = 0;
    private final int board_status_led_setting = 1;
    private final int board_status_class_ready = 2;
    private final int board_status_class_start = 3;
    private final int board_status_class_pause = 4;
    private final int board_status_class_end = 5;

    private LinearLayout layout_before_start;
    private LinearLayout layout_leave;
    private LinearLayout layout_start;
    private ConstraintLayout layout_start_class;
    private ImageView img_class_status;
    private TextView txt_class_time;
    private LinearLayout layout_end_class;

    private OrgClassDetailInfoRes mDetail;
    private int mElapsedSec; // 初始0，還原進行中的課程時從DB取回
    private Date mClassStartTime;
    private SpiritDB mSpiritDB;
    /**
     * Built in callDetail's success callback and null until then; the adapter, the timer and the
     * Bluetooth handler all share these objects, and the handler stores each machine's latest
     * reading in them.
     */
    private List<ClassBoardData> mBoardDatas;
    /**
     * Work queue for the LED pass: its head is the machine being lit. It is a copy, so removing
     * items never changes the board list.
     */
    private List<ClassBoardData> temp_board_machines;
    /**
     * It also lets setNextMachineLED call callStartClass only once, even if the pass ends twice.
     */
    private boolean allMachineLEDSettingDone = false; // 初始false，所有機台點亮完成後設為true
    private String leader_board_batch_id = ""; // insertClassRecord產生(UUID)或從DB取回
    private String mDateFormat = "yyyy-MM-dd HH:mm:ss";
    private MachineBTService mMachineBTService;

    // 秒數
    private int upd_board_sec = 1; // 每秒讀取寫入一次DB產生時間序列用
    /**
     * With these values every tick writes data, and after 5 ticks the page turns; for example, the
     * ticks at 5 s and 10 s each move one page.
     */
    private int change_page_sec = 5; // 每5秒換一頁
    /**
     * Both counters count ticks since their last action; the page buttons reset the page counter
     * so the reader gets a full interval.
     */
    private int elapsed_last_upd_board_sec = 0; // 本地計數用
    private int elapse_last_change_page_sec = 0;


    /**
     * Location permissions are the default; onCreate swaps in the Bluetooth runtime permissions on
     * Android 12 and later.
     */
    String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold "class_id"; onConfigurationChanged passes it again when it
        // rebuilds the page.
        mClass_id = getArguments().getString("class_id");
        mSpiritDB = new SpiritDB(mContext);

        // From API 31 (or a preview whose codename is "S"), scanning and connecting need
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT instead of location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ||
                "S".equals(Build.VERSION.CODENAME)) {
            PERMISSIONS = new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN
            };
        }

        requestMultiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
        multiplePermissionActivityResultLauncher =
                registerForActivityResult(requestMultiplePermissionsContract,
                        (Map<String, Boolean> isGranted) -> {
                            Log.d("PERMISSIONS", "Launcher result: " + isGranted.toString());
                            // A denied permission is told with an alert, not asked again, and the
                            // board, which runs over Bluetooth, is left on OK. Bluetooth is only
                            // set up once every permission is granted.
                            if (isGranted.containsValue(false)) {
                                Log.d("PERMISSIONS", "At least one of the permissions was not granted");
                                mMessageDialog.alertAndOK(getString(R.string.permission_title), dialog -> navController.navigateUp());
                            } else {
                                initBtService();
                            }
                        });
        // Either starts Bluetooth at once or waits for the launcher's result, so mMachineBTService
        // stays null until every permission is granted.
        askPermissions(PERMISSIONS);


        // 保持螢幕常亮
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 清除保持螢幕常亮
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A class still running goes on in the board built next (it restores from the DB), so
        // this one's timer and Bluetooth links end here; the end state keeps the LED chain still.
        stopTimer();
        mBoardStatus = board_status_class_end;
        if (mMachineBTService != null) mMachineBTService.closeConnect();
    }

    /**
     * Skips the dialog when everything is already granted; otherwise the launcher callback decides
     * between initBtService and leaving.
     */
    private void askPermissions(String[] permissions) {
        //check if all permissions are granted
        if (hasPermissions(permissions)) {
            //proceed do our stuff
            Log.d("PERMISSIONS", "All permissions are already granted");
            initBtService();
        } else {
            multiplePermissionActivityResultLauncher.launch(permissions);
        }
    }

    /**
     * Stops at the first permission that is not granted. A null array gives false, while an empty
     * array gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(mContext, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Log.d("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // The inflated view is kept across back navigation, so initView and callDetail run once
        // per fragment instance and the board state survives.
        if (mRootView != null) return mRootView;
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_class_board, container, false);

        initView();

        callDetail();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        // 隱藏navigationbar
        hideBottomMenu();
        setScreenOrientation(true);

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // A new instance of this page is built with the same class_id, so the layout and the
        // adapter (which takes the orientation when it is created) match the new configuration.
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // 重新導向本頁面
        navController.popBackStack(R.id.nav_class_board, true);
        Bundle bundle = new Bundle();
        bundle.putString("class_id", mClass_id);
        navController.navigate(R.id.nav_class_board, bundle);
    }

    private void initView() {
        btn_pre = mRootView.findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elapse_last_change_page_sec = 0;
                // The page moves back only from page 2 or later; for example, page 3 becomes 2 and
                // the pager shows index 1.
                if (currentPage - 1 > 0) {
                    currentPage = currentPage - 1;
                    viewpager.setCurrentItem(currentPage - 1, true);
                }
                setPageButton();
            }
        });
        btn_next = mRootView.findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                elapse_last_change_page_sec = 0;
                // The page moves forward only up to totalPage; for example, with 3 pages, page 2
                // becomes 3 and the pager shows index 2.
                if (currentPage + 1 <= totalPage) {
                    currentPage = currentPage + 1;
                    viewpager.setCurrentItem(currentPage - 1, true);
                }
                setPageButton();
            }
        });
        txt_page = mRootView.findViewById(R.id.txt_page);

        // Shows "0/0" until callDetail has counted the pages.
        txt_page.setText(currentPage + "/" + totalPage);
        viewpager = mRootView.findViewById(R.id.viewpager);
        viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The position starts at 0, so this keeps currentPage in step with swipes and with
                // the programmatic moves done by the buttons and the timer.
                currentPage = position + 1;
                setPageButton();
            }
        });


        layout_before_start = mRootView.findViewById(R.id.layout_before_start);
        layout_leave = mRootView.findViewById(R.id.layout_leave);
        layout_leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navController.navigateUp();
            }
        });
        layout_start = mRootView.findViewById(R.id.layout_start);
        layout_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 如果是使用ANT+，顯示提示
                if (mDetail.transmission_method == 1) {
                    mMessageDialog.makeToast(getResources().getString(R.string.board_antp_notice));
                    return;
                }

                Log.d(TAG, "start clicked");
                // The LED pass runs over Bluetooth first; the class is started once every machine
                // has been lit (setNextMachineLED).
                batchSetMachineLED();

            }
        });
        layout_start_class = mRootView.findViewById(R.id.layout_start_class);
        layout_start_class.setVisibility(View.GONE);
        layout_start_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 終止按鈕隱藏，表示進行中 -> 暫停課程
                // 如果是暫停 -> 繼續課程
                if (layout_end_class.getVisibility() == View.GONE) {
                    pauseClass();
                } else {
                    continueClass();
                }
            }
        });
        img_class_status = mRootView.findViewById(R.id.img_class_status);
        txt_class_time = mRootView.findViewById(R.id.txt_class_time);
        layout_end_class = mRootView.findViewById(R.id.layout_end_class);
        layout_end_class.setVisibility(View.GONE);
        layout_end_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEndClass();
            }
        });
    }

    /**
     * Greys out (alpha 0.3) and disables whichever arrows cannot move. With 3 pages: page 1
     * disables prev, page 3 disables next, page 2 enables both. With 0 or 1 page both are
     * disabled.
     */
    private void setPageButton() {
        txt_page.setText(currentPage + "/" + totalPage);
        if (totalPage <= 1) {
            btn_pre.setEnabled(false);
            btn_pre.setAlpha(0.3f);
            btn_next.setEnabled(false);
            btn_next.setAlpha(0.3f);
        } else if (currentPage == 1) {
            btn_pre.setEnabled(false);
            btn_pre.setAlpha(0.3f);
            btn_next.setEnabled(true);
            btn_next.setAlpha(1.0f);
        } else if (currentPage == totalPage) {
            btn_pre.setEnabled(true);
            btn_pre.setAlpha(1.0f);
            btn_next.setEnabled(false);
            btn_next.setAlpha(0.3f);
        } else {
            btn_pre.setEnabled(true);
            btn_pre.setAlpha(1.0f);
            btn_next.setEnabled(true);
            btn_next.setAlpha(1.0f);
        }
    }

    /**
     * The Timer thread fires every 1000 ms starting at once, but all work is posted to mHandler,
     * which is bound to the thread that calls this method. As a result, views, lists and DB writes
     * are touched on that thread only. Each call makes a fresh Timer, so callers stop the old one
     * first.
     */
    private void starClassTimer() {
        Log.d(TAG, "starClassTimer");
        // 開課計時器
        mHandler = new Handler();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // stopTimer nulls mTimer, so a run already under way cancels its own task.
                if (mTimer == null) {
                    Log.d(TAG, "mTimerTask cancel in run");
                    this.cancel();
                }

                mHandler.post(new Runnable() {
                    public void run() {
                        Log.d(TAG, "start class 1 sec");
                        // 累加 total seconds
                        mElapsedSec += 1;
                        elapse_last_change_page_sec += 1;
                        elapsed_last_upd_board_sec += 1;

                        // A worked example: mElapsedSec 3725 gives 3725/3600 = 1 h, 125/60 = 2 min
                        // and 125%60 = 5 s, shown as "01:02:05".
                        int hour = (mElapsedSec / 3600);
                        int min = (mElapsedSec % 3600) / 60;
                        int sec = (mElapsedSec % 3600) % 60;
                        // txt_class_time顯示時間
                        txt_class_time.setText(String.format("%02d:%02d:%02d", hour, min, sec));

                        // 依設定的秒數讀取一次data
                        if (elapsed_last_upd_board_sec >= upd_board_sec) {
                            elapsed_last_upd_board_sec = 0;
                            Log.e(TAG, "can read workout data");

                            // insert data into LocalDb
                            for (ClassBoardData data : mBoardDatas) {
                                insertWorkoutDetail(data);
                            }
                            // The record keeps the elapsed time, so a board rebuilt mid-class
                            // restores its clock from it.
                            ContentValues cv = new ContentValues();
                            cv.put("elapsed_sec", mElapsedSec);
                            // The update is keyed by the batch id that insertClassRecord set
                            // before the timer started.
                            mSpiritDB.getWritableDatabase().update("ClassRecord", cv, "batch_id=?", new String[]{leader_board_batch_id});


                            // ----- board 更新 -----
                            ((ClassBoardAdapter) viewpager.getAdapter()).updBoard(mBoardDatas);
                        }

                        if (elapse_last_change_page_sec >= change_page_sec) {
                            elapse_last_change_page_sec = 0;
                            // 換頁自動執行，超過總頁數就回到1
                            if (currentPage + 1 <= totalPage) {
                                currentPage = currentPage + 1;
                            } else {
                                currentPage = 1;
                            }
                            viewpager.setCurrentItem(currentPage - 1, true);
                            setPageButton();
                        }

                    }
                });

            }
        };
        mTimer.schedule(mTimerTask, 0, 1000); // 0時啟動
    }

    /**
     * Runs in two cases: on a restore, with the stored elapsed seconds and start time, or after
     * the start API, with 0 and now. insertClassRecord must run before the timer because it sets
     * leader_board_batch_id, which each tick writes against, and it needs mClassStartTime and
     * mBoardDatas.
     */
    private void startClass(int elapsed_sec, Date start_time) {
        layout_before_start.setVisibility(View.GONE);
        layout_start_class.setVisibility(View.VISIBLE); // 上課進行中

        mBoardStatus = board_status_class_start;


        // 重啟下需要顯示目前時間 並 計時
        this.mElapsedSec = elapsed_sec; // 目前計時(秒)

        this.mClassStartTime = start_time; // 開課時間
        // 產生ClassRecord與MachineWorkout
        insertClassRecord();
        // 開始計時
        starClassTimer();
        // 開始上課，看boardAdapter方法
        ((ClassBoardAdapter) viewpager.getAdapter()).startClass();
        // 讀取各機台藍芽資料
        readWorkoutData();
    }

    /**
     * Nulls both fields, so later calls (from pause and then onDestroy) do nothing.
     */
    private void stopTimer() {
        Log.d(TAG, "stopTimer");
        if (mTimer != null) {
            Log.d(TAG, "mTimer cancel");
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            Log.d(TAG, "mTimerTask cancel");
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * mElapsedSec and the tick counters are kept, so a later continue resumes the clock from the
     * paused value.
     */
    private void pauseClass() {
        mBoardStatus = board_status_class_pause;
        layout_start_class.setBackgroundResource(R.drawable.bg_r12_primary);
        img_class_status.setImageResource(R.drawable.ic_start);
        layout_end_class.setVisibility(View.VISIBLE);

        // 停止上課，看boardAdapter方法
        ((ClassBoardAdapter) viewpager.getAdapter()).pauseClass();
        // 停止課程計時
        stopTimer();
    }

    /**
     * The counters were left untouched by pauseClass, so the restarted timer goes on counting from
     * the paused time.
     */
    private void continueClass() {
        layout_start_class.setBackgroundResource(R.drawable.bg_r12_negative);
        img_class_status.setImageResource(R.drawable.ic_stop);
        layout_end_class.setVisibility(View.GONE);

        // 繼續上課，看boardAdapter方法
        ((ClassBoardAdapter) viewpager.getAdapter()).startClass();

        // 重新計時
        Log.d(TAG, "==== continueClass ====");
        starClassTimer();
    }

    // 字串放入SQL單引號內前跳脫單引號
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks for an open record (isEnd=0) of this class first; when one exists, its batch id is
     * adopted and nothing is inserted, so a restored class keeps writing to the same batch.
     * Otherwise it creates a batch with a new UUID, elapsed 0 and the class start time, plus one
     * MachineWorkout row per machine.
     */
    private void insertClassRecord() {
        /**
         * ClassRecord
         * a. org_id
         * b. class_id
         * c. batch_id (UUID)
         * d. elapsed_sec
         * e. start_time
         * f. end_time
         * g. isEnd
         * h. upload_num
         *
         * MachineWorkout
         * a. client_workout_id
         * b. batch_id
         * c. machine_uuid
         * d. machine_name
         * e. machine_type
         */
        String batch_id = UUID.randomUUID().toString();
        // if AFTER never close the class just initialize the fragment
        // check if record does exists
        Cursor c = mSpiritDB.select(String.format("select * from ClassRecord where class_id='%s' and isEnd=0", escapeSql(mClass_id)));
        // Only the first open record is used; the return skips the insert.
        while (c.moveToNext()) {
            leader_board_batch_id = c.getString(c.getColumnIndex("batch_id"));
            // no need to insert, the mark has already been inserted
            return;
        }

        Log.d(TAG, "insertClassRecord");
        leader_board_batch_id = batch_id;
        ContentValues cv;
        cv = new ContentValues();
        cv.put("batch_id", batch_id);
        cv.put("class_id", mClass_id);
        cv.put("org_id", mCurrentClubId);
        cv.put("elapsed_sec", 0);
        cv.put("start_time", GeneralUtil.GetDateStr(mClassStartTime, mDateFormat));
        cv.put("end_time", "");
        cv.put("isEnd", 0);
        cv.put("upload_num", 0);

        long result = mSpiritDB.insert("ClassRecord", cv);
        Log.d(TAG, "ClassRecordInsertResult:" + result);

        for (ClassBoardData data : mBoardDatas) {
            // Machines without a machine_id get no workout row, so insertWorkoutDetail later finds
            // nothing for them and writes nothing.
            if (data.machine_id != null) {
                cv = new ContentValues();
                cv.put("client_workout_id", UUID.randomUUID().toString());
                cv.put("batch_id", batch_id);
                cv.put("machine_uuid", data.machine_id);
                cv.put("machine_name", data.machine_name);
                cv.put("machine_type", data.machine_type);

                result = mSpiritDB.insert("MachineWorkout", cv);
                Log.d(TAG, "MachineWorkoutInsertResult:" + result);
            }
        }
    }

    /**
     * Finds this machine's client_workout_id in the current batch and stores its latest cached
     * reading, stamped with the class seconds so far. The cached reading is replaced only when a
     * new one arrives, so ticks in between write the same values again.
     */
    private void insertWorkoutDetail(ClassBoardData data) {
        String sql = " select client_workout_id ";
        sql += " from MachineWorkout ";
        sql += String.format(" where batch_id='%s' and machine_uuid='%s' ", leader_board_batch_id, escapeSql(data.machine_id));
        Cursor c = mSpiritDB.select(sql);
        // Writing is skipped when no MachineWorkout row matches this batch and machine, or when the
        // machine has sent no reading yet, so missing machines are ignored instead of failing.
        if (c.getCount() > 0 && data.specificData != null) {
            c.moveToNext();
            String id = c.getString(0);
            //搜尋各台機台data

            SpinBikeSpecificData specificData = data.specificData;

            int rpm = specificData.rpm;
            int hr = specificData.hr;
            int watt = specificData.watt;
            int resistance_level = specificData.resistance_level;
            int calorie = specificData.calorie;
            int distance = specificData.distance;
            SQLiteDatabase db = mSpiritDB.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // Each detail row gets its own random key, so two rows written in the same second do
            // not clash.
            cv.put("_id", UUID.randomUUID().toString());
            cv.put("client_workout_id", id);
            cv.put("rpm", rpm);
            cv.put("now_heart_rate", hr);
            cv.put("now_watt", watt);
            cv.put("resistance_level", resistance_level);
            cv.put("total_calorie", calorie);
            cv.put("total_distance", distance);
            cv.put("total_workout_time", mElapsedSec);

            long result = mSpiritDB.insert("MachineWorkoutDetail", cv);
            Log.d(TAG, "MachineWorkoutDetail InsertResult:" + result);

            db.close();
        }
        c.close();
    }

    /**
     * Once isEnd is set, the open-record queries in insertClassRecord and callDetail no longer
     * find this batch, so the next board for the class starts fresh.
     */
    private void updateClassRecordAfterEnd() {
        ContentValues cv;
        cv = new ContentValues();
        cv.put("elapsed_sec", mElapsedSec);
        cv.put("isEnd", true);
        cv.put("end_time", GeneralUtil.GetDateStr(GeneralUtil.getDateNow(), mDateFormat));
        mSpiritDB.update("ClassRecord", cv, String.format(" batch_id='%s'", leader_board_batch_id));
    }

    /*
     *  region 藍芽相關(LED點亮/關閉)
     */
    private void initBtService() {
        // Built on the main looper, so the callbacks run on the same thread as the timer's work
        // and the shared lists. msg.what groups the reports: 1 for connection, 10 for workout
        // readings, 9 for LED results.
        mMachineBTService = new MachineBTService(mContext, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: // 連線狀態
                        if (mBoardStatus != board_status_led_setting) {
                            return;
                        }

                        switch (msg.arg1) {
                            case 1:
                                Log.d(TAG, "onConnected");
                                // The head of the queue is the machine that was just connected.
                                // Its LED is set from the board's colour mapping and the two
                                // threshold values.
                                ClassBoardData data = temp_board_machines.get(0);
                                // 以highlight code mapping顏色
                                mMachineBTService.changeLED(data.board_highlight_code, new int[]{data.highlight_val_1, data.highlight_val_2});
                                break;
                            case 2:
                                Log.d(TAG, "onConnectFailure");
                                // A failure, a lost link and a close all advance the pass, so one
                                // machine that cannot be reached does not stall the LED setup.
                                setNextMachineLED();
                                break;

                            case 3:
                                Log.d(TAG, "Connect_Lost");
                                // 拿下一台
                                setNextMachineLED();
                                break;
                            case 4:
                                Log.d(TAG, "Connect_Close");
                                // 拿下一台
                                setNextMachineLED();
                                break;
                        }

                        break;
                    case 10: // 讀取運動資料
                        switch (msg.arg1) {
                            case 8:
                                Log.d(TAG, "Specific_Reading");

                                // 各台機台寫入人資訊
                                SpinBikeSpecificData specificData = (SpinBikeSpecificData) msg.obj;
                                Log.d(TAG, "====insert data distance: " + specificData.distance);

                                // A reading is matched to a board entry when its deviceName equals
                                // the machine_nickname; readings that match no entry are dropped.
                                // The next timer tick stores whatever reading is held here.
                                ClassBoardData data = mBoardDatas.stream()
                                        .filter(item -> item.machine_nickname.equals(specificData.deviceName))
                                        .findFirst()
                                        .orElse(null);

                                if (data != null) {
                                    data.specificData = specificData;
                                }

                                break;
                            case 9:
                                Log.d(TAG, "Specific_Read_End");

                                break;
                        }

                        break;
                    case 9: // LED設定結果
                        switch (msg.arg1) {
                            case 10:
                                Log.d(TAG, "LED_Setting_Success");
                                // 強制中斷連線
                                mMachineBTService.closeConnect();
                                break;
                            case 11:
                                Log.d(TAG, "LED_Setting_Failure");
                                // A failed LED setting does nothing here; the pass moves on only
                                // when a connection report arrives.
                                break;
                        }
                        break;
                }

            }
        });
        mMachineBTService.setMachineModule(1);
    }

    /**
     * Expects at least one machine, because it reads the head of the copy directly. Setting the
     * LED status first lets the handler accept the connection reports that follow.
     */
    private void batchSetMachineLED() {
        /**
         * batch set machine
         * 1. use scanDeviceToConnect()
         * 2. on connected, use changeLED to change color
         * 3. on LED setting success, close connection
         * 4. on connection closed, continue with the next machine
         */

        mBoardStatus = board_status_led_setting;

        // temp machine object created
        temp_board_machines = new ArrayList<>(mBoardDatas);
        ClassBoardData data = temp_board_machines.get(0);
        mMachineBTService.scanDeviceToConnect(data.machine_nickname);
    }

    /**
     * Drops the machine just handled and connects the next one. When none remain, the start API is
     * called once. For example, with 3 machines the third close empties the queue and the class is
     * started.
     */
    private void setNextMachineLED() {
        /* 1st remove first machine */
        if (temp_board_machines != null && temp_board_machines.size() > 0) {
            temp_board_machines.remove(0);
        }
        /* 2nd remain machine set*/
        if (temp_board_machines != null && temp_board_machines.size() > 0) {
            Log.d(TAG, "machine connect close and start next machine LED setting");
            mMachineBTService.scanDeviceToConnect(temp_board_machines.get(0).machine_nickname);
            return;
        }

        Log.d(TAG, "all machine LED Setting done and start class");

        if (!allMachineLEDSettingDone) {
            allMachineLEDSettingDone = true;
            callStartClass();
        }

    }

    /**
     * Asks for readings from every board machine by nickname; they come back as what 10, arg1 8 in
     * the handler.
     */
    private void readWorkoutData() {
        // Without the permissions there is no service, and the board is left (see their request).
        if (mMachineBTService == null) return;
        mMachineBTService.readWorkoutData(mBoardDatas.stream()
                .map(data -> data.machine_nickname).collect(Collectors.toList()));
    }
    // endregion 藍芽相關(LED點亮/關閉)

    // region API
    class BoardSort implements Comparator<ClassBoardData> {
        @Override
        public int compare(ClassBoardData o1, ClassBoardData o2) {
            return o1.machine_nickname.compareTo(o2.machine_nickname);
        }
    }

    /**
     * Builds the board and the paging from the class detail, then, for a class already in use,
     * resumes or starts it straight away without the LED pass.
     */
    private void callDetail() {
        Log.d(TAG, "=== callDetail ===");
        mApiHelper.callClassDetail(mCurrentClubId, mClass_id, new APIHepler.OnCallCompletedListener<OrgClassDetailInfoRes>() {
            @Override
            public void onSuccess(OrgClassDetailInfoRes res) {

                mDetail = res;

                // 以highlight color取得mapping內容
                int highlight_val_1 = 0;
                int highlight_val_2 = 0;
                // Each threshold is the number before the '-' in a range; for example, "60-80"
                // gives 60. A color_mapping outside 0 to 2 leaves both thresholds at 0.
                switch (mDetail.color_mapping) {
                    case 0:
                        // 速度
                        highlight_val_1 = Integer.parseInt(mDetail.speed_middle_range.substring(0, mDetail.speed_middle_range.indexOf("-")));   // 中
                        highlight_val_2 = Integer.parseInt(mDetail.speed_high_range.substring(0, mDetail.speed_high_range.indexOf("-")));   // 高
                        break;
                    case 1:
                        // 功率(W)
                        highlight_val_1 = Integer.parseInt(mDetail.power_middle_range.substring(0, mDetail.power_middle_range.indexOf("-")));   // 中
                        highlight_val_2 = Integer.parseInt(mDetail.power_high_range.substring(0, mDetail.power_high_range.indexOf("-")));   // 高
                        break;
                    case 2:
                        // 心跳(bpm)
                        highlight_val_1 = Integer.parseInt(mDetail.heart_rate_middle_range.substring(0, mDetail.heart_rate_middle_range.indexOf("-")));   // 中
                        highlight_val_2 = Integer.parseInt(mDetail.heart_rate_high_range.substring(0, mDetail.heart_rate_high_range.indexOf("-")));   // 高
                        break;
                }

                mBoardDatas = new ArrayList<>();
                for (MachineInfoHead machine : res.lst_machine_info) {
                    ClassBoardData data = new ClassBoardData();
                    data.machine_id = machine.machine_id;
                    data.machine_model = machine.machine_model;
                    data.machine_nickname = getNickname(machine);
                    data.machine_name = data.machine_nickname;
                    data.lst_leaderboard_content = mDetail.lst_leaderboard_content;
                    data.board_highlight_code = mDetail.color_mapping;
                    // A measurement_unit of 0 marks the board as metric.
                    data.is_metric = mDetail.measurement_unit == 0;

                    data.highlight_val_1 = highlight_val_1;
                    data.highlight_val_2 = highlight_val_2;
                    mBoardDatas.add(data);
                }

                // sort by machine nickname
                Collections.sort(mBoardDatas, new BoardSort());

                ClassBoardAdapter classBoardAdapter = new ClassBoardAdapter(mContext, mBoardDatas, getActivity().getResources().getConfiguration().orientation);
                viewpager.setAdapter(classBoardAdapter);

                // 每頁12台，有餘數多加一頁
                int remain = mBoardDatas.size();
                totalPage = remain / 12;
                if (remain % 12 > 0) {
                    totalPage = totalPage + 1;
                }

                // 如果有資料，啟始頁面為1
                if (totalPage > 0) {
                    currentPage = 1;
                }

                setPageButton();

                // 是否直接進入動作
                if (mDetail.classroom_use_status == 1) {
                    // db如果有資料直接還原上課中狀態。
                    Cursor c = mSpiritDB.select(String.format("select * from ClassRecord where class_id='%s' and isEnd=0", escapeSql(mClass_id)));
                    while (c.moveToNext()) {
                        Log.d(TAG, "=== have db data ===");
                        startClass(c.getInt(c.getColumnIndex("elapsed_sec")), GeneralUtil.parseStrToDate(c.getString(c.getColumnIndex("start_time")), mDateFormat));
                        return;
                    }

                    // db無資料直接啟動開課
                    Log.d(TAG, "=== no data ===");
                    startClass(0, GeneralUtil.getDateNow());
                }
            }


            @Override
            public void onError(int errCode, String errMessage) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(errCode, errMessage);
            }
        });
    }

    /**
     * Uses the ANT+ nickname when the machine supports ANT+ and either its nickname is not synced
     * to the machine or the Bluetooth nickname is numeric; in every other case it uses the
     * Bluetooth nickname. For example, ANT+ support with sync on and the Bluetooth nickname "A12"
     * gives "A12".
     */
    private String getNickname(MachineInfoHead machine) {

        // 判斷used_bluetooth_nickname
        String machine_nickname = "";
        boolean isNumeric = mGeneralUtil.isNumeric(machine.machine_bluetooth_nickname);
        //設定Nickname到機台
        if (machine.is_support_ant_plus) {
            if ((machine.is_sync_nickname_to_machine && isNumeric) || !machine.is_sync_nickname_to_machine) {
                machine_nickname = machine.machine_ant_plus_nickname;
            } else {
                machine_nickname = machine.machine_bluetooth_nickname;
            }
        } else {
            machine_nickname = machine.machine_bluetooth_nickname;
        }
        return machine_nickname;
    }

    /**
     * Reached only from the end of the LED pass; on success the class starts at 0 with the current
     * time.
     */
    private void callStartClass() {
        OrgClassIdReq req = new OrgClassIdReq();
        req.org_id = mCurrentClubId;
        req.class_id = mClass_id;

        mApiHelper.callStartClass(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                mMessageDialog.stopLoading();
                Log.d(TAG, "==== callStartClass ====");
                startClass(0, GeneralUtil.getDateNow());

            }

            @Override
            public void onError(int errCode, String errMessage) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(errCode, errMessage);
            }
        });
    }

    /**
     * The status is set to end and Bluetooth is closed before the API call, so late connection
     * reports are ignored. If the call fails, the record stays open (isEnd 0), so a later start of
     * this class adopts the same batch in insertClassRecord.
     */
    private void callEndClass() {
        Log.d(TAG, "==== callEndClass ====");
        mMessageDialog.startLoading();
        mBoardStatus = board_status_class_end;
        mMachineBTService.closeConnect();

        OrgClassIdReq req = new OrgClassIdReq();
        req.org_id = mCurrentClubId;
        req.class_id = mClass_id;

        mApiHelper.callEndClass(req, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                /**
                 * 成功
                 * a. 把record isEnd改成true
                 * b. 執行upload workout API
                 */
                updateClassRecordAfterEnd();

                callUploadWorkout();

            }

            @Override
            public void onError(int errCode, String errMessage) {
                mMessageDialog.stopLoading();
                mMessageDialog.makeToast(errCode, errMessage);
                navController.popBackStack(R.id.nav_home, false);

            }
        });


    }


    /**
     * Builds the upload from the rows stored under this batch. On success the batch is deleted; on
     * failure it is marked for a later upload. Either way the page returns to home.
     */
    private void callUploadWorkout() {
        Log.d(TAG, "==== callUploadWorkout ====");
        /**
         * 成功
         * a. 上課相關資料刪除。
         */
        // get training workout data
        OrgGroupTrainingWorkoutDataReq workoutDataReq = mSpiritDB.getTrainingWorkoutData(leader_board_batch_id, mClass_id);
        mApiHelper.callBoardWorkout(workoutDataReq, new APIHepler.OnCallCompletedListener() {
            @Override
            public void onSuccess(Object res) {
                mMessageDialog.stopLoading();
                // 成功刪除ClassRecord: only this batch, as others of the class may still wait for upload
                mSpiritDB.deleteBatch(leader_board_batch_id);
                navController.popBackStack(R.id.nav_home, false);
            }

            @Override
            public void onError(int errCode, String errMessage) {
                // 失敗，標記上傳紀錄
                mSpiritDB.classRecordUploadMark(leader_board_batch_id);
                mMessageDialog.stopLoading();
                navController.popBackStack(R.id.nav_home, false);
            }
        });
    }
    // endregion
}
