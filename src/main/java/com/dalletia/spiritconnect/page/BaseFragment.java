/*
 * Base fragment that gives each page shared helpers, back navigation, toolbar buttons and control
 * over the activity's bottom menu. onCreate builds the utility objects and registers the back
 * handler; onViewCreated then resolves the NavController, which that handler, the toolbar buttons
 * and mMessageDialog all depend on. Subclasses call the public helpers to show or hide the bottom
 * menu and mark its active tab, to size cards and side margins on a grid of 6 or 12 columns, and
 * to tie the activity's scroll-to-top button to a scroll view.
 */
package com.dalletia.spiritconnect.page;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.service.api.APIHepler;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.RasiedButton;
import com.dalletia.spiritconnect.utils.ConversionUtil;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class BaseFragment extends Fragment {

    private String TAG = "f_base";
    /**
     * Captured once in onCreate and passed to every helper, so it is null before onCreate runs.
     */
    public Context mContext;
    /**
     * Assigned in onViewCreated; the back handler and toolbar clicks read it, so they rely on the
     * view having been created.
     */
    public NavController navController;

    private RasiedButton btn_scroll_to_top;

    public MessageDialog mMessageDialog = null;
    public GeneralUtil mGeneralUtil = null;
    public SharedUtil mSharedUtil = null;
    public ConversionUtil mConversionUtil = null;
    public APIHepler mApiHelper = null;
    /**
     * Becomes true on the first onResume and is never reset here, so it tells a subclass whether
     * the page has been resumed at least once.
     */
    public boolean initialized = false;
    /**
     * Starts null and is not assigned in this class; setLayoutMargin reads it, so a subclass must
     * set it before calling that method.
     */
    public View mRootView = null;

    /**
     * Read from shared storage once per onCreate, so a change made while the fragment lives is not
     * seen until it is created again.
     */
    public String mCurrentClubId = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mGeneralUtil = new GeneralUtil(mContext);
        mSharedUtil = new SharedUtil(mContext);
        mConversionUtil = new ConversionUtil(mContext);
        mApiHelper = new APIHepler(mContext);

        mCurrentClubId = mSharedUtil.getCurrentClubId();

        // The callback is tied to this fragment's lifecycle: active while it is started, removed
        // when it is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // navigateUp returns false when the back stack has nothing to pop, and then the
                // back press closes the whole activity instead of doing nothing.
                if (!navController.navigateUp()) {
                    requireActivity().finish();
                }
            }
        });
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On tablets the nav host sits one fragment level higher
        Fragment fragment = getParentFragment();
        if(mGeneralUtil.isTablet() && fragment != null && fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }
        navController = Navigation.findNavController(fragment == null ? view : fragment.getView());
        // Built after navController is set because the dialog takes the controller as an argument.
        mMessageDialog = new MessageDialog(mContext, navController);

        // The button belongs to the activity and is shared by all pages, so it is hidden each time
        // a view is created and a page must opt in through initScrollViewWithTopButton.
        btn_scroll_to_top = getActivity().findViewById(R.id.btn_scroll_to_top);
        btn_scroll_to_top.setVisibility(View.GONE);

        initToolBar(view);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Each start locks the activity to portrait; a page that allows rotation has to call
        // setScreenOrientation(true) after this.
        setScreenOrientation(false);

        updUnreadMsgCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        initialized = true;

        updUnreadMsgCount();
    }

    /**
     * Each of the back, cancel and close buttons is optional in a layout; any that is present pops
     * one destination with navigateUp, which, unlike the system back press, never finishes the
     * activity.
     */
    private void initToolBar(View view) {

        FlatButton btn_back = view.findViewById(R.id.btn_back);
        if (btn_back != null) {
            btn_back.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton button) {
                    navController.navigateUp();
                }
            });
        }

        FlatButton btn_cancel = view.findViewById(R.id.btn_cancel);
        if(btn_cancel != null) {
            btn_cancel.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton button) {
                    navController.navigateUp();
                }
            });
        }

        FlatButton btn_close = view.findViewById(R.id.btn_close);
        if(btn_close != null) {
            btn_close.setOnClickListener(new FlatButton.OnClickListener() {
                @Override
                public void onClick(FlatButton button) {
                    navController.navigateUp();
                }
            });
        }
    }
    /**
     * Hides back and cancel but leaves a close button visible.
     */
    public void hideBack(View view) {
        FlatButton btn_back = view.findViewById(R.id.btn_back);
        FlatButton btn_cancel = view.findViewById(R.id.btn_cancel);

        if(btn_back != null) {
            btn_back.setVisibility(View.GONE);
        }
        if(btn_cancel != null) {
            btn_cancel.setVisibility(View.GONE);
        }
    }
    /**
     * layout_line is the row of indicator views under the bottom menu, so it is hidden and shown
     * along with the menu.
     */
    public void hideBottomMenu() {
        BottomNavigationView navBottom = getActivity().findViewById(R.id.bottom_nav);
        navBottom.setVisibility(View.GONE);

        LinearLayout layout_line = getActivity().findViewById(R.id.layout_line);
        layout_line.setVisibility(View.GONE);
    }
    public void showBottomMenu() {
        BottomNavigationView navBottom = getActivity().findViewById(R.id.bottom_nav);
        navBottom.setVisibility(View.VISIBLE);

        LinearLayout layout_line = getActivity().findViewById(R.id.layout_line);
        layout_line.setVisibility(View.VISIBLE);
    }

    public void activeSettingMenu() {
        bottomMentActived(R.id.nav_setting);
    }
    public void activeHomeMenu() {
        bottomMentActived(R.id.nav_home);
    }
    public void activeScangMenu() {
        bottomMentActived(R.id.nav_scan);
    }

    /**
     * Shows the menu, checks the given item, then makes only the matching child of layout_line
     * visible: nav_setting maps to child 0, nav_home to 1 and nav_scan to 2. The other children
     * are made INVISIBLE rather than GONE so the row keeps its spacing.
     */
    private void bottomMentActived(int navId) {
        showBottomMenu();

        BottomNavigationView navBottom = getActivity().findViewById(R.id.bottom_nav);
        MenuItem selectItem = navBottom.getMenu().findItem(navId);
        selectItem.setChecked(true);
        int idx = -1;
        switch (navId) {
            case R.id.nav_home:
                idx = 1;
                break;
            case R.id.nav_scan:
                idx = 2;
                break;

            case R.id.nav_setting:
                idx = 0;
                break;
        }

        LinearLayout layout_line = getActivity().findViewById(R.id.layout_line);
        for (int i = 0; i < layout_line.getChildCount(); i++) {
            layout_line.getChildAt(i).setVisibility(View.INVISIBLE);
        }

        layout_line.getChildAt(idx).setVisibility(View.VISIBLE);

    }
    /**
     * Width in pixels of the default display in its current orientation, so it changes when the
     * screen rotates.
     */
    public int getScreenWidthPixels() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        return width;
    }
    /**
     * Width of one grid column: 6 columns on phones, 12 on tablets, with a 16dp gap on both outer
     * edges and between columns (columns + 1 gaps). Example for a phone 1080px wide where 16dp is
     * 48px: gaps take 48 × 7 = 336, and (1080 − 336) / 6 = 124px. Integer division drops any
     * remainder.
     */
    public int getWidthPixel() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        int col_num = mGeneralUtil.isTablet() ? 12:6;
        int margin_px = mGeneralUtil.convertDpToPixel(16) * (col_num +1);
        int card_width_px = (width - (margin_px)) / col_num;

        return card_width_px;
    }
    /**
     * Sets the left and right margins of the view with the given id inside mRootView. On phones
     * col_span is ignored and the margin is 16dp. On tablets each margin spans col_span columns of
     * the 12-column grid plus the gaps between them.
     */
    public void setLayoutMargin(int view_id, int col_span) {
        Log.d(TAG, "setLayoutMargin");

        int margin_dp_card = 16;
        int margin_px_card = mGeneralUtil.convertDpToPixel(margin_dp_card);

        if(mGeneralUtil.isTablet()) {
            Log.d(TAG, "isTablet");
            int margin_dp_tablet = margin_dp_card;
            int margin_px_tablet = mGeneralUtil.convertDpToPixel(margin_dp_tablet);
            margin_px_card = margin_px_tablet;

            int col_num = 12;
            // Example: width 1200px and 16dp = 32px gives (1200 − 32 × 13) / 12 = 784 / 12 = 65px
            // per column.
            int width_px = (getScreenWidthPixels() - (margin_px_tablet * (col_num + 1))) / col_num;
            // Continuing the example with col_span 2: 65 × 2 + 32 × 1 = 162px on each side.
            margin_px_tablet = Math.round((width_px * col_span) + (margin_px_tablet * (col_span - 1)));

            margin_px_card = margin_px_tablet;
        }

        ViewGroup root = mRootView.findViewById(view_id);

        // Margins are set only for constraint, frame or linear layout params; a view under any
        // other parent keeps its margins.
        if(root.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            Log.d(TAG, "ConstraintLayout");
            ConstraintLayout.LayoutParams mParams = (ConstraintLayout.LayoutParams) root.getLayoutParams();
            mParams.leftMargin = margin_px_card;
            mParams.rightMargin = margin_px_card;
            root.setLayoutParams(mParams);
        } else if(root.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            Log.d(TAG, "FrameLayout");
            FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) root.getLayoutParams();
            mParams.leftMargin = margin_px_card;
            mParams.rightMargin = margin_px_card;
            root.setLayoutParams(mParams);
        } else if(root.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            Log.d(TAG, "LinearLayout");
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) root.getLayoutParams();
            mParams.leftMargin = margin_px_card;
            mParams.rightMargin = margin_px_card;
            root.setLayoutParams(mParams);
        }
    }
    /**
     * Binds the shared scroll-to-top button to this scroll view. A click jumps straight to the
     * top, and the button shows whenever the view is scrolled down and hides at the top.
     */
    public void initScrollViewWithTopButton(ScrollView scrollView) {
        Log.d(TAG, "initScrollViewWithTopButton");

        // Looks the button up again if onViewCreated has not yet stored it.
        if(btn_scroll_to_top == null) {
            btn_scroll_to_top = getActivity().findViewById(R.id.btn_scroll_to_top);
            btn_scroll_to_top.setVisibility(View.GONE);
        }
        btn_scroll_to_top.setOnClickListener(new RasiedButton.OnClickListener() {
            @Override
            public void onClick(RasiedButton button) {
                scrollView.scrollTo(0, 0);
            }
        });
        // setOnScrollChangeListener replaces any listener set earlier on this view, so calling
        // this twice does not stack handlers.
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d(TAG, "scrollY:" + scrollY + ", oldScrollY" + oldScrollY);

                // Asks the transition framework to animate layout changes under the scroll view on
                // the next frame, so the visibility change below can be animated rather than
                // immediate.
                TransitionManager.beginDelayedTransition(scrollView);
                if(scrollY > 0) {
                    btn_scroll_to_top.setVisibility(View.VISIBLE);
                } else {
                    btn_scroll_to_top.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * Same behaviour as the ScrollView version, for a NestedScrollView.
     */
    public void initScrollViewWithTopButton(NestedScrollView scrollView) {
        Log.d(TAG, "initScrollViewWithTopButton");

        if(btn_scroll_to_top == null) {
            btn_scroll_to_top = getActivity().findViewById(R.id.btn_scroll_to_top);
            btn_scroll_to_top.setVisibility(View.GONE);
        }
        btn_scroll_to_top.setOnClickListener(new RasiedButton.OnClickListener() {
            @Override
            public void onClick(RasiedButton button) {
                scrollView.scrollTo(0, 0);
            }
        });
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.d(TAG, "scrollY:" + scrollY + ", oldScrollY" + oldScrollY);

                TransitionManager.beginDelayedTransition(scrollView);
                if(scrollY > 0) {
                    btn_scroll_to_top.setVisibility(View.VISIBLE);
                } else {
                    btn_scroll_to_top.setVisibility(View.GONE);
                }
            }
        });
    }
    /**
     * true gives SCREEN_ORIENTATION_UNSPECIFIED, which lets the system choose the orientation;
     * false pins the activity to portrait. The setting belongs to the activity, so it stays in
     * force for the pages that follow until one of them changes it.
     */
    public void setScreenOrientation(boolean isLandscape) {
        if(isLandscape) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    private void updUnreadMsgCount() {
    }
    private void showBadge(int cnt) {
        if(getActivity() == null) return;
        removBadge();

        BottomNavigationView navBottom = getActivity().findViewById(R.id.bottom_nav);
        BottomNavigationItemView itemView = navBottom.findViewById(R.id.nav_setting);

        if(itemView.getChildCount() <= 2) {
            View widget =  LayoutInflater.from(mContext).inflate(R.layout.widget_badge, navBottom, false);
            TextView txt_badge = widget.findViewById(R.id.txt_badge);
            txt_badge.setText(cnt + "");
            itemView.addView(widget);
        }
    }
    private void removBadge() {
        if(getActivity() == null) return;

        BottomNavigationView navBottom = getActivity().findViewById(R.id.bottom_nav);
        BottomNavigationItemView itemView = navBottom.findViewById(R.id.nav_setting);
        if(itemView.getChildCount() > 2) {
            itemView.removeViewAt(2);
        }
    }

}
