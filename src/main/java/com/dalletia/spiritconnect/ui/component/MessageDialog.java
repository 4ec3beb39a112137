/*
 * Shows alerts, confirmations, timed toasts and a loading spinner as custom Dialogs built from app
 * layouts, each with a full-width, transparent window and set not cancelable. makeToast turns a
 * numeric code into a colour scheme, an optional OK button, and title and message strings found by
 * resource name. Button handlers read mDialog when clicked, not when built, so they dismiss
 * whatever mDialog holds at that moment. The loading spinner keeps a second reference so
 * stopLoading can still reach it after other dialogs replace mDialog. alertAndFinsh needs the
 * Activity constructor and alertAndPop the NavController one.
 */
package com.dalletia.spiritconnect.ui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.navigation.NavController;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.stream.IntStream;

/**
 * Builds and shows one dialog at a time, held in mDialog; each show method replaces that
 * reference, so most later dismiss calls act on the newest dialog only.
 */
public class MessageDialog implements  DialogInterface.OnCancelListener{
    private String TAG = "dialog_message";
    private Context mContext;
    private GeneralUtil mGeneralUtil;
    private Activity mActivity;
    private NavController mNavController;
    private Dialog mDialog;
    /**
     * Second reference to the spinner dialog, set only by startLoading and cleared only by
     * stopLoading.
     */
    private Dialog mLoadingDialog;
    /**
     * These view fields are rebound to the views of whichever dialog was built last.
     */
    private TextView txt_title,txt_msg;
    private Button bt_ok,bt_cancel;
    private LinearLayout layout_cancel;

    /**
     * Selects the icon, text colours and button background in toast. makeToast itself only picks
     * INFO or ERROR.
     */
    public enum ToastType {
       INFO,ALERT, ERROR, success
    }

    public interface OnOkClickListener {
        void onClick(Dialog dialog);
    }
    public interface OnCancelClickListener {
        void onClick(Dialog dialog);
    }
    /**
     * Shared by createAlert and createConfirm. It stays set until alertAndOK or a confirm overload
     * replaces it, so a later createAlert reuses the earlier listener.
     */
    private OnOkClickListener onOkClickListener = null;
    private OnCancelClickListener onCancelClickListener = null;

    /**
     * Enough for toasts, alerts, confirms and loading. mActivity and mNavController stay null with
     * this constructor.
     */
    public MessageDialog(Context context){
        mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
    }

    public MessageDialog(Context context,Activity activity){
        mContext = context;
        mActivity = activity;
        mGeneralUtil = new GeneralUtil(mContext);
    }

    public MessageDialog(Context context, NavController navController){
        mContext = context;
        mNavController = navController;
        mGeneralUtil = new GeneralUtil(mContext);
    }

    /**
     * Registered as each dialog's cancel listener, it dismisses the current mDialog, which may not
     * be the dialog that was cancelled. Because every dialog is set not cancelable, back presses
     * and outside touches never reach it, only an explicit cancel() call does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        mDialog.dismiss();
    }

    /**
     * Builds the alert but does not show it and does not close a dialog already showing. The
     * caller chains show().
     */
    public MessageDialog createAlert(String title ,  String msg) {
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_alert);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title = mDialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_msg = mDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);
        bt_ok = mDialog.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the callback, so the listener gets an already
                // closed dialog and can open a new one from this object.
                mDialog.dismiss();
                if(onOkClickListener!=null) {
                    onOkClickListener.onClick(mDialog);
                }
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        return this;
    }

    public void makeLongToast(String msg) {
        // Code -1 matches none of the code lists, so this becomes an INFO toast with no button
        // that closes itself after 10000 ms.
        makeToast(-1,msg,10000);
    }

    public void makeToast(String msg) {
        makeToast(-1,msg,4000);
    }

    public void makeToast(int code, String msg) {
        makeToast(code,msg,4000);
    }

    /**
     * The status is ERROR for codes in the IntStream list below and INFO otherwise. The OK button
     * shows only for codes in error_code_list; otherwise the toast closes itself after delay ms.
     * Example: code 9999 is ERROR, has no button, and is a no-title code, so its looked-up message
     * (api_response_9999, else msg, else "9999") moves into the title line and the message line is
     * hidden.
     */
    public void makeToast(int code, String msg,int delay) {
        //錯誤代碼
        int[] error_code_list = {
                1102,//帳號刪除
                1110,//已登入過
                1111,//帳號或密碼錯誤
                1112,//無效的帳號
                1130,//帳號刪除/得要修改密碼

                1140,//內容不含日期
                1141,//日期無括號
                1142,//日期沒有星期
                1143,//日期星期已過

                1406,//卡號長度要等於8

                1507,//台區運動訓練沒有預設值
                1508,//vo2值算出來是0

                1525,//buffer長度不是10
                1526,//buffer長度要等於10的倍數
                1527,//buffer尾的16進位數字不在0和A_60
                1528//no data or empty (檔案) 長度要大於0
        };
        int[] error_code_list_no_title = {
                8900,//長度要等於8
                8901,//長度不包含當日
                8902,//日期超過一年
                8903,//結束日期小於開始日期
                8904,//長度大於600000
                9000,//操作失敗
                9900,//historyData為空
                9901,//移動平均時間超過連續時間
                9920,//無效的UID
                9997,//檔案讀取錯誤
                9999//無效的Token
        };
        ToastType status = ToastType.INFO;

        // This list holds more codes than the two arrays, e.g. 1209, 1404, 1407, 1701 and 9001.
        // Those show in error colours but still close themselves.
        if(IntStream.of(1102,1110,1111,1112,1130,
               1140,1141,1142,1143,
               1209,
                1404,1406,1407,
                1507,1508,
                1525,1526,1527,1528,
                1701,
                8900,8901,8902,8903,8904,9000,9001,9920,9997,9999).anyMatch(x -> x == code)) {
            status = ToastType.ERROR;
        }

        boolean isShowBt = false;
        if(IntStream.of(error_code_list).anyMatch(x -> x == code)) {
            isShowBt = true;
        }

        String res_title = getToastTitle(code);
        String res_msg = getToastMessage(code,msg);

        // For 1701 the looked-up title becomes the message and the title line is hidden. If
        // api_response_title_1701 does not exist, both are null and both text views are hidden.
        if(code==1701) {
            res_msg = res_title;
            res_title = null;
        }
        // The looked-up title is dropped here. The message text goes into the title view and takes
        // the title colour, and the message view is hidden.
        if(IntStream.of(error_code_list_no_title).anyMatch(x -> x == code)) {
            res_title = res_msg;
            res_msg = null;
        }
        toast(status, res_title, res_msg,isShowBt,delay);
    }

    public void makeToast(String title,String msg) {
        // INFO toast with both lines as given and no button. It closes after 4000 ms.
        toast(ToastType.INFO,title, msg,false,4000);
    }
    public void makeInfoToastWithButton(String msg) {
        // No auto-dismiss: this toast stays until its OK button is pressed.
        toast(ToastType.INFO,null, msg,true,4000);
    }

    private String getToastTitle(int code) {
        String toast_api_msg_title = "api_response_title_"+code;
        // getIdentifier returns 0 when no string has that name, e.g. api_response_title_1111. The
        // title then stays null and toast hides the title view.
        int api_response = mContext.getResources().getIdentifier(
                toast_api_msg_title, "string", mContext.getPackageName());
        String title = null;
        if(api_response>0) {
            title = mContext.getResources().getString(api_response);
        }
        return title;
    }

    /**
     * Falls back in order: the string resource api_response_<code>, then a non-empty alt_msg, then
     * the code as text. For example, -1 with an empty msg gives "-1", so the result is never null.
     */
    private String getToastMessage(int code,String alt_msg) {
        String toast_api_msg = "api_response_"+code;

        int api_response = mContext.getResources().getIdentifier(
                toast_api_msg, "string", mContext.getPackageName());

        String msg = "";

        if(api_response>0) {
            msg = mContext.getResources().getString(api_response);
        } else {
            if(alt_msg!=null && !alt_msg.isEmpty() ) {
                msg = alt_msg;
            } else {
                msg = ""+code;
            }
        }

        return msg;
    }

    /**
     * Closes a dialog already showing and then builds the toast layout. A null title or msg hides
     * its text view, and status picks the look.
     */
    private void toast(ToastType status,String title,String msg,boolean isShowBt,int delay) {
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_toast);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView icon = mDialog.findViewById(R.id.icon);
        txt_title = mDialog.findViewById(R.id.txt_title);
        if(title!=null) {
            txt_title.setText(title);
        } else {
            txt_title.setVisibility(View.GONE);
        }

        txt_msg = mDialog.findViewById(R.id.txt_msg);
        if(msg!=null) {
            txt_msg.setText(msg);
        } else {
            txt_msg.setVisibility(View.GONE);
        }

        View bt_ll = mDialog.findViewById(R.id.layout_button);
        bt_ok = mDialog.findViewById(R.id.btn_ok);
        if(status== ToastType.INFO ) {
            icon.setImageDrawable(mContext.getDrawable(R.drawable.ic_toast_info));
            txt_title.setTextColor(mContext.getColor(R.color.toast_info));
            txt_msg.setTextColor(mContext.getColor(R.color.toast_info_70));
            bt_ll.setBackground(mContext.getDrawable(R.drawable.button_toast_info));
            bt_ok.setTextColor(mContext.getColor(R.color.toast_info));
        } else if(status== ToastType.ALERT ) {
            icon.setImageDrawable(mContext.getDrawable(R.drawable.ic_toast_alert));
            txt_title.setTextColor(mContext.getColor(R.color.toast_alert));
            txt_msg.setTextColor(mContext.getColor(R.color.toast_alert_70));
            bt_ll.setBackground(mContext.getDrawable(R.drawable.button_toast_alert));
            bt_ok.setTextColor(mContext.getColor(R.color.toast_alert));
        } else if(status== ToastType.ERROR ) {
            icon.setImageDrawable(mContext.getDrawable(R.drawable.ic_toast_error));
            txt_title.setTextColor(mContext.getColor(R.color.toast_error));
            txt_msg.setTextColor(mContext.getColor(R.color.toast_error_70));
            bt_ll.setBackground(mContext.getDrawable(R.drawable.button_toast_error));
            bt_ok.setTextColor(mContext.getColor(R.color.toast_error));
        } else {
            icon.setImageDrawable(mContext.getDrawable(R.drawable.ic_toast_success));
            txt_title.setTextColor(mContext.getColor(R.color.toast_success));
            txt_msg.setTextColor(mContext.getColor(R.color.toast_success_70));
            bt_ll.setBackground(mContext.getDrawable(R.drawable.button_toast_success));
            bt_ok.setTextColor(mContext.getColor(R.color.toast_success));
        }
        if(!isShowBt) {
            bt_ok.setVisibility(View.GONE);
            // The delayed dismiss closes only this toast, even if another dialog replaced it in
            // the meantime.
            final Dialog toastDialog = mDialog;
            // The handler runs on the main looper, so the dismiss happens on the UI thread
            // whichever thread called makeToast.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastDialog.dismiss();
                }
            }, delay);
        } else {
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG,"alert close");
                    // Reads mDialog at click time, which is this toast unless a later call
                    // replaced it.
                    mDialog.dismiss();
                }
            });
        }
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
    }


    /**
     * Unlike createAlert and alertAndFinsh, this closes a dialog already showing before
     * it builds the new one.
     */
    public void alert(String title , String msg) {
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_alert);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title = mDialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_msg = mDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);
        bt_ok = mDialog.findViewById(R.id.btn_ok);
        // Unlike createAlert, the OK button here only dismisses. No listener is called.
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG,"alert close");
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
    }

    public void alert(String msg) {
        // Uses the common alert title string as the title.
        alert( mContext.getResources().getString(R.string.msg_alert_title_common),msg);
    }

    /**
     * Shows at once without closing a dialog already showing. OK dismisses it and finishes
     * mActivity, which is set only by the (Context, Activity) constructor.
     */
    public void alertAndFinsh(String title , String msg) {
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_alert);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title = mDialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_msg = mDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);
        bt_ok = mDialog.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mActivity.finish();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
    }

    public void alertAndOK(String msg,OnOkClickListener onOkClickListener) {
        // The listener is stored before createAlert, and the OK handler reads the field at click
        // time. createAlert does not show the dialog, hence the show() call here.
        this.onOkClickListener = onOkClickListener;
        createAlert( mContext.getResources().getString(R.string.msg_alert_title_common),msg);
        mDialog.show();
    }

    /**
     * Shows whatever mDialog currently holds and does nothing if nothing has been built. It
     * returns this so it can chain after createAlert.
     */
    public MessageDialog show() {
        if(mDialog!=null) {
            mDialog.show();
        }
        return this;
    }

    /**
     * OK dismisses the dialog and then calls navigateUp on mNavController, which only the
     * (Context, NavController) constructor sets.
     */
    public void alertAndPop(String title , String msg) {
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_alert);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title = mDialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_msg = mDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);
        bt_ok = mDialog.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                mNavController.navigateUp();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
    }

    public void alertAndPop(String msg) {
        alertAndPop( mContext.getResources().getString(R.string.msg_alert_title_common),msg);
    }

    /**
     * Builds without showing, so the confirm overloads can still relabel bt_ok before show. Cancel
     * only dismisses, with no callback.
     */
    private void createConfirm(String title , String msg) {
        if(mDialog!=null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_confirm);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txt_title = mDialog.findViewById(R.id.txt_title);
        txt_title.setText(title);
        txt_msg = mDialog.findViewById(R.id.txt_msg);
        txt_msg.setText(msg);

        bt_ok = mDialog.findViewById(R.id.btn_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if(onOkClickListener!=null) {
                    onOkClickListener.onClick(mDialog);
                }
            }
        });

        bt_cancel = mDialog.findViewById(R.id.btn_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
    }

    public void confirm(String title , String msg,OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
        createConfirm(title,msg);
        mDialog.show();
    }

    public void confirm(String title , String msg,String okText,OnOkClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
        createConfirm(title,msg);
        // Must come after createConfirm, because that call binds bt_ok to the new dialog's button.
        bt_ok.setText(okText);
        mDialog.show();
    }

    //==========================================
    //=  loading
    //==========================================
    public void startLoading() {
        if(mDialog!=null && mDialog.isShowing() ) {
            mDialog.dismiss();
        }
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.dialog_msg_loading);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView img = mDialog.findViewById(R.id.img_loading);
        img.setAnimation(mGeneralUtil.getLoadingAnim());
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
        mDialog.show();
        // A separate reference is needed because later alert or toast calls overwrite mDialog. A
        // second startLoading replaces this reference with the new spinner.
        mLoadingDialog = mDialog;

    }

    public void stopLoading() {
        // Dismisses only the loading dialog, not an alert opened after loading started.
        if(mLoadingDialog!=null) {
            mLoadingDialog.dismiss();
            // Clearing the reference makes a repeated stopLoading do nothing.
            mLoadingDialog = null;
        }
    }
}
