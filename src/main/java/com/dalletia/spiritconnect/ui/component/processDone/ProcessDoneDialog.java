/*
 * A full-screen, non-cancelable dialog that announces a finished operation with an image, a title
 * and an optional description chosen by a ProcessMode value. setMode fills in the resource ids,
 * and setDescFormatContent supplies the text formatted into the description. show builds the views
 * from those fields and then displays the dialog. One second later the listener decides whether
 * the dialog closes itself after a further 500 ms or stays open for the listener to dismiss.
 */
package com.dalletia.spiritconnect.ui.component.processDone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.utils.GeneralUtil;

/**
 * 通用處理完成dialog
 */
public class ProcessDoneDialog implements DialogInterface.OnCancelListener {

    private String TAG = "dialog_process_done";
    private NavController mNavController;

    private Context mContext;
    private Dialog mDialog;
    private Activity mActivity;
    private GeneralUtil mGeneralUtil;

    //view
    private ImageView img;
    private TextView txt_msg_title;
    private TextView txt_msg_desc;

    /**
     * Recorded by setMode; setUpView reads only the resource fields below.
     */
    private int process_mode = ProcessMode.None;
    private int img_resource = 0;
    private int title_resource = 0;
    /**
     * A nonzero id makes setUpView colour part of the title; zero shows the title plainly.
     */
    private int title_replace = 0;
    /**
     * Zero hides the description view entirely.
     */
    private int desc_resource = 0;
    private int display_millis = 1500;
    /**
     * Empty means the description resource is shown as is; otherwise this text is passed to
     * String.format as its single argument.
     */
    private String desc_format_content = "";
    private OnDisplayDoneListener mOnDisplayDoneListener;

    /**
     * This constructor leaves every resource id at 0, so setMode must set a title before show,
     * which passes title_resource to setText.
     */
    public ProcessDoneDialog(Context context) {
        this.mOnDisplayDoneListener = null;
        this.mContext = context;
        this.mGeneralUtil = new GeneralUtil(mContext);
        create();
    }

    public ProcessDoneDialog(Context context, int process_mode, OnDisplayDoneListener onDisplayDoneListener) {
        this.mContext = context;
        this.mGeneralUtil = new GeneralUtil(mContext);
        this.mOnDisplayDoneListener = onDisplayDoneListener;

        create();
        setMode(process_mode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // create turns off back-press and outside-touch cancelling, so this runs when cancel() is
        // called on the dialog.
        mDialog.dismiss();
    }

    private void create() {
        mDialog = new Dialog(mContext);
        // The content view must be set before the findViewById calls below, or they would find
        // nothing.
        mDialog.setContentView(R.layout.view_process_finish);
        //設定window全屏
        mDialog.getWindow().setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setWindowAnimations(R.style.Animation_CustomBottomSheet_Slide); //添加动画
        //設定背景色
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(mContext.getColor(R.color.Black)));

        this.img = mDialog.findViewById(R.id.img);
        this.txt_msg_title = mDialog.findViewById(R.id.txt_msg_title);
        this.txt_msg_desc = mDialog.findViewById(R.id.txt_msg_desc);

        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(this);
    }

    private void setUpView() {
        Log.d(TAG, "setUpView");
        //image
        img.setImageResource(img_resource);
        // With a replace id, GeneralUtil colours a specific part of the title with the Positive
        // colour; otherwise the whole title is set plainly.
        if (title_replace > 0)
            mGeneralUtil.changeTextViewColorOfSpecificPart(txt_msg_title, title_resource, title_replace, R.color.Positive);
        else
            txt_msg_title.setText(title_resource);
        if (desc_resource == 0) {
            txt_msg_desc.setVisibility(View.GONE);
        } else {
            Log.d(TAG, "desc_format_content =>" + desc_format_content);
            // Without format content, the raw resource text is shown, including any format
            // specifiers it contains.
            if (desc_format_content.isEmpty())
                txt_msg_desc.setText(desc_resource);
            else {
                String desc_resource_str = mContext.getString(desc_resource);
                // For a resource reading "Sent to %s" and content "Club A", desc becomes "Sent to
                // Club A", and the content part is then coloured Positive.
                String desc = String.format(desc_resource_str, desc_format_content);
                Log.d(TAG, "desc_resource_str =>" + desc_resource_str);
                Log.d(TAG, "desc =>" + desc);
                Log.d(TAG, "desc_format_content =>" + desc_format_content);
                mGeneralUtil.changeTextViewColorOfSpecificPart(txt_msg_desc, desc, desc_format_content, R.color.Positive);
            }
        }
    }

    public void setMode(int process_mode) {
        this.process_mode = process_mode;
        // Each case sets an image and a title. Request_Join_club and Add_Staff add a description,
        // the other filled cases add a title replace id, and Add_Club_First sets nothing. No case
        // clears fields, so values left by an earlier setMode call remain.
        switch (process_mode) {
            case ProcessMode.Sign_Up -> {
                this.img_resource = R.mipmap.sign_up_success;
                this.title_resource = R.string.signup_success;
                this.title_replace = R.string.signup_success_replace;
            }

            case ProcessMode.Forget_pwd -> {
                this.img_resource = R.mipmap.update_pwd_done;
                this.title_resource = R.string.fp_reset_success;
                this.title_replace = R.string.fp_reset_success_replace_word;
            }

            case ProcessMode.Create_Company -> {
                this.img_resource = R.mipmap.add_success;
                this.title_resource = R.string.comp_create_success;
                this.title_replace = R.string.comp_create_success_replace;
            }

            case ProcessMode.Company_Transfer -> {
                this.img_resource = R.mipmap.add_member;
                this.title_resource = R.string.comp_transfer_owner_success;
                this.title_replace = R.string.comp_transfer_owner_success_replace;
            }

            case ProcessMode.Add_Club -> {
                this.img_resource = R.mipmap.add_success;
                this.title_resource = R.string.club_add_success;
                this.title_replace = R.string.club_add_success_replace;
            }

            case ProcessMode.Add_Club_First -> {

            }

            case ProcessMode.Add_Member -> {
                this.img_resource = R.mipmap.add_member;
                this.title_resource = R.string.member_add_success;
                this.title_replace = R.string.member_add_success_replace;
            }

            case ProcessMode.Newsletter_Send -> {
                this.img_resource = R.mipmap.add_member;
                this.title_resource = R.string.message_send_success;
                this.title_replace = R.string.message_send_success_replace;
            }

            case ProcessMode.Request_Join_club -> {
                this.img_resource = R.mipmap.join_club_request_sent;
                this.title_resource = R.string.join_club_request_sent;
                this.desc_resource = R.string.join_club_request_sent_desc;
            }

            case ProcessMode.Classes_Add -> {
                this.img_resource = R.mipmap.classes;
                this.title_resource = R.string.classes_add_success;
                this.title_replace = R.string.classes_add_success_replace;
            }

            case ProcessMode.Add_Staff -> {
                this.img_resource = R.mipmap.add_success;
                this.title_resource = R.string.staff_add_success_title;
                this.desc_resource = R.string.staff_add_success_desc;
            }
            case ProcessMode.Machine_Add -> {
                this.img_resource = R.mipmap.machine_added;
                this.title_resource = R.string.machine_add_success;
                this.title_replace = R.string.machine_add_success_replace;
            }
            case ProcessMode.Machine_Assigned_Class -> {
                this.img_resource = R.mipmap.machine_added;
                this.title_resource = R.string.machine_assign_success;
                this.title_replace = R.string.machine_assign_success_relpace;
            }
        }
    }

    /**
     * Returns this so it can be chained before show; setUpView reads the value at show time.
     */
    public ProcessDoneDialog setDescFormatContent(String content) {
        Log.d(TAG, "setDescFormatContent =>" + content);
        this.desc_format_content = content;
        return this;
    }

    public void show() {
        // Views are rebuilt on each show, so mode or content changes made after construction take
        // effect.
        setUpView();
        mDialog.show();
        // The no-argument Handler binds to the calling thread's Looper, so show must run on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean continueProcess = false;
                if (mOnDisplayDoneListener != null)
                    continueProcess = mOnDisplayDoneListener.displayDone(mDialog);

                // With no listener, or one returning true, the dialog dismisses at about 1.5
                // seconds; a false return leaves it open for the listener to dismiss.
                if (mOnDisplayDoneListener == null || continueProcess) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mDialog.dismiss();
                        }
                    }, 500);
                }
            }
        }, 1000);
    }

    /**
     * The listener is read when the one-second timer fires, so setting it after show but before
     * then still takes effect.
     */
    public void setOnDisplayDoneListener(OnDisplayDoneListener mOnDisplayDoneListener) {
        this.mOnDisplayDoneListener = mOnDisplayDoneListener;
    }

    /**
     * Called once, one second after show; return true to let the dialog close itself 500 ms later,
     * or false to keep it open.
     */
    public interface OnDisplayDoneListener {
        boolean displayDone(Dialog dialog);
    }

}
