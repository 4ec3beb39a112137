/*
 * Base class for the app's dialogs: it loads a layout and gives subclasses ready-made helpers
 * (general, conversion, shared storage, message dialog and API). It shows the dialog full width,
 * sliding in, centred on tablets and docked at the bottom on phones. Users cannot dismiss it with
 * back or an outside touch.
 */
package com.dalletia.spiritconnect.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.dalletia.spiritconnect.utils.SharedUtil;

public class BaseDialog extends Dialog {

    public Context mContext = null;
    private String TAG = "dialog_base";
    public GeneralUtil mGeneralUtil;
    public ConversionUtil mConversionUtil;
    public MessageDialog mMessageDialog;
    public APIHepler mApiHelper;
    public SharedUtil mShareUtil;


    public BaseDialog(Context context, @LayoutRes int resource) {
        super(context);
        mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
        mConversionUtil = new ConversionUtil(mContext);
        mShareUtil = new SharedUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
        mApiHelper = new APIHepler(mContext);

        // Must run after the helpers are built, because initDialog calls mGeneralUtil.isTablet().
        initDialog(resource);
    }

    private void initDialog(@LayoutRes int resource) {
        setContentView(resource);

        Window window = getWindow();
        // The transparent window background lets the layout's own shape and corners show through.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.Animation_CustomBottomSheet_Slide);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final WindowManager.LayoutParams windowAttr = window.getAttributes();
        // Tablets get a centred dialog and phones a bottom sheet, both at full width with height
        // wrapped to the content.
        if (mGeneralUtil.isTablet()) {
            windowAttr.gravity = Gravity.CENTER;
        } else {
            windowAttr.gravity = Gravity.BOTTOM;
        }
        window.setAttributes(windowAttr);
        // Back presses and outside touches do not cancel it, so subclasses must dismiss it
        // themselves.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
