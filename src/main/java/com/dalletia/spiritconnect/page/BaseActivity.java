/*
 * Serves as the common parent of the app's screens. onCreate builds the MessageDialog,
 * GeneralUtil, SharedUtil and APIHepler helpers that subclasses and the layout methods use.
 * onStart hides the action bar unless fullScreenSetting ran, then wires any back or cancel button
 * in the current layout to close the screen. The setLayoutMargin overloads size a view's side
 * margins from a 12-column grid on tablets and use convertDpToPixel(16) otherwise. gotoLogin and
 * gotoMain open those screens and close this activity and the ones beneath it.
 */
package com.dalletia.spiritconnect.page;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.dalletia.spiritconnect.utils.SharedUtil;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate and null before, so helper code must not run earlier.
     */
    public Context mContext;
    private String TAG = "act_base";

    /**
     * All four helpers stay null until onCreate runs; subclasses must call super.onCreate before
     * using them, and setLayoutMargin depends on mGeneralUtil.
     */
    public MessageDialog      mMessageDialog = null;
    public GeneralUtil mGeneralUtil  = null;
    public SharedUtil mSharedUtil   = null;
    public APIHepler mApiHelper    = null;

    /**
     * Only fullScreenSetting sets this, and nothing resets it; while it is true, onStart leaves
     * the action bar alone.
     */
    private boolean isFullScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mMessageDialog = new MessageDialog(mContext, this);
        mGeneralUtil = new GeneralUtil(mContext);
        mSharedUtil = new SharedUtil(mContext);
        mApiHelper = new APIHepler(mContext);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Full-screen setup has already hidden the bar, so it is skipped here.
        if(!isFullScreen)
            hideActionBar();

        // Runs on every start, so buttons in a layout set during onCreate are found; on later
        // starts the same listeners are simply set again.
        setToolBar();
    }

    //region [ fullscreen function ]

    public void fullScreenSetting(){
        // Must be called before setContentView, because requestWindowFeature throws once content
        // has been added. It also needs a theme with an action bar, since getSupportActionBar
        // returns null without one.
        isFullScreen = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setFlags(512, 512);
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;  //刘海屏
        }
        getSupportActionBar().hide();

    }

    /**
     * Requires a theme with an action bar, because getSupportActionBar returns null otherwise.
     */
    public void hideActionBar()
    {
        // hide ActionBar
        getSupportActionBar().hide();
    }

    //endregion

    private FlatButton btn_back, btn_cancel;
    /**
     * Looks up btn_back and btn_cancel in the current layout. Either may be absent; each one
     * present gets a listener that finishes this activity.
     */
    public void setToolBar() {
        Log.d(TAG, "setToolBar");

        btn_back = findViewById(R.id.btn_back);
        if (btn_back != null) {
            Log.d(TAG, "setToolBar => btn_back");
            btn_back.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton v) { finish(); }
            });
        }

        btn_cancel = findViewById(R.id.btn_cancel);
        if (btn_cancel != null) {
            Log.d(TAG, "setToolBar => btn_cancel");
            btn_cancel.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton v)
                {
                    finish();
                }
            });
        }
    }

    /**
     * Sets equal left and right margins on the view with this id, which must be in the current
     * layout, or getLayoutParams is called on null. Phones get convertDpToPixel(16); tablets get
     * colSpan columns plus the colSpan − 1 gutters between them. Example: if convertDpToPixel(16)
     * is 32 and the screen is 1600 px wide, a column is (1600 − 32×13) / 12 = 98 after integer
     * division, so colSpan 2 gives 32×1 + 98×2 = 228 px per side. Layout params of other types are
     * left unchanged.
     */
    public void setLayoutMargin(int layoutID, int colSpan) {
        Log.d(TAG, "setLayoutMargin");
        ViewGroup newMarginLayout = findViewById(layoutID);
        Log.d(TAG, "LayoutParams => "+newMarginLayout.getLayoutParams());

        int margin = mGeneralUtil.convertDpToPixel(16); // G/L margin = 16
        int span = colSpan;
        int gutter = 16; // Gutter = 16
        int column = 12; // Column = 12

        if ( mGeneralUtil.isTablet() ) {
            // The float cast applies after the int division, so the column width is already
            // truncated, e.g. 98.67 becomes 98.
            margin = Math.round( mGeneralUtil.convertDpToPixel(gutter) * (span - 1) +
                    (float)((getScreenWidthPixels() - mGeneralUtil.convertDpToPixel(gutter) * (column+1)) / column) * span
            );
        }

        if (newMarginLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            newMarginLayout.setLayoutParams(lp);
        } else if (newMarginLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            newMarginLayout.setLayoutParams(lp);
        } else if (newMarginLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            Log.d(TAG, "LinearLayout");

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            newMarginLayout.setLayoutParams(lp);
        }
    }

    /**
     * Uses the same side-margin rule as the two-argument form, plus a top margin taken from
     * normalTopMargin on phones or tabletTopMargin on tablets, each converted by convertDpToPixel.
     */
    public void setLayoutMargin(int layoutID, int colSpan, int normalTopMargin, int tabletTopMargin) {
        ViewGroup newMarginLayout = findViewById(layoutID);

        int margin = mGeneralUtil.convertDpToPixel(16); // G/L margin = 16
        int top = mGeneralUtil.convertDpToPixel(normalTopMargin);
        int span = colSpan;
        int gutter = 16; // Gutter = 16
        int column = 12; // Column = 12

        if ( mGeneralUtil.isTablet() ) {
            margin = Math.round( mGeneralUtil.convertDpToPixel(gutter) * (span - 1) +
                    (float)((getScreenWidthPixels() - mGeneralUtil.convertDpToPixel(gutter) * (column+1)) / column) * span
            );
            top = mGeneralUtil.convertDpToPixel(tabletTopMargin);
        }

        if (newMarginLayout.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            lp.topMargin = top;
            newMarginLayout.setLayoutParams(lp);
        } else if (newMarginLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            lp.topMargin = top;
            newMarginLayout.setLayoutParams(lp);
        } else if (newMarginLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            Log.d(TAG, "LinearLayout");

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) newMarginLayout.getLayoutParams();
            lp.leftMargin = lp.rightMargin = margin;
            newMarginLayout.setLayoutParams(lp);
        }
    }
    
    /**
     * Returns widthPixels from the resources of mContext, so onCreate must have set mContext
     * first.
     */
    public int getScreenWidthPixels() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return this.mContext.getResources().getDisplayMetrics().widthPixels;
    }
    
    public void gotoLogin() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so Back will not return to them.
        startActivity(new Intent(mContext, LoginActivity.class));
        finishAffinity();
    }

    /**
     * Same as gotoLogin, but opens the main screen.
     */
    public void gotoMain() {
        startActivity(new Intent(mContext, MainActivity.class));
        finishAffinity();
    }

}
