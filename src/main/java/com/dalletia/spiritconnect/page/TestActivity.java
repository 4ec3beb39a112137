/*
 * Demo screen that fills a class card with hard-coded sample data, wires a button that opens a
 * process-done dialog, and renders an HTML snippet with a tappable anchor. onCreate runs these
 * steps in order after inflating the layout, so every lookup below depends on activity_test
 * holding those ids. The other helpers wire further sample widgets (a collapsing app bar, an
 * option sheet, loading buttons) with the same findViewById pattern.
 */
package com.dalletia.spiritconnect.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.ui.classes.ClassCard;
import com.dalletia.spiritconnect.ui.component.bottomOptionSheet.OptionSheetDialog;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.processDone.ProcessDoneDialog;
import com.google.android.material.appbar.AppBarLayout;

public class TestActivity extends BaseActivity {

    /**
     * Holds the activity as a Context so the anonymous click listeners can pass it on, since this
     * inside them refers to the listener.
     */
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        getSupportActionBar().hide();
        mContext = this;

        // Sample record for the card: only these six fields are set, and every other field keeps
        // its Java default.
        OrgClassHeadInfoRes con = new OrgClassHeadInfoRes();
        con.background_color = "#DB8AFF";
        con.machine_type = 2;
        con.machine_amount = 15;
        con.classroom_use_status = 0;
        con.class_id = "aaaaaaaa";
        con.class_name = "測試教室";

        ClassCard card = findViewById(R.id.card_class);
        card.setData(con);

        dialogButton();
        htmlLink();
    }
    private void htmlLink(){
        TextView textView = findViewById(R.id.txt_html_link);
        // FROM_HTML_MODE_LEGACY turns each br into a line break and the anchor into a clickable
        // span; without the LinkMovementMethod set below, the link is drawn but taps do nothing.
        textView.setText(Html.fromHtml(" <br/> <br/> <br/> <a href=\"https://www.google.com\">Google</a> " +
                "<br/> <br/> <br/>" +
                "fffgtrrrrr" +
                " <br/>" +
                "wwwwwwww", Html.FROM_HTML_MODE_LEGACY));
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
    private void dialogButton(){
        Button button = findViewById(R.id.btn_open_dialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialog with 0 as its second argument and a listener that returns true
                // on every displayDone call without touching the dialog.
                new ProcessDoneDialog(mContext, 0, new ProcessDoneDialog.OnDisplayDoneListener() {
                    @Override
                    public boolean displayDone(Dialog dialog) {
                        return true;
                    }
                })
                        .show();
            }
        });

    }
    private void setAppBar(){
        AppBarLayout mAppBar = findViewById(R.id.appbar);

        mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // verticalOffset runs from 0 when fully expanded to minus the total scroll range
                // when fully collapsed; with a range of 300, only an offset of -300 gives 0 here,
                // while -299 or any partial scroll counts as expanded and brings back the cover
                // button and the white back button.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //  Collapsed
                    findViewById(R.id.btn_change_cover).setVisibility(View.GONE);
                    ((FlatButton)findViewById(R.id.btn_back)).changModeToGray();
                }else {
                    //Expanded
                    findViewById(R.id.btn_change_cover).setVisibility(View.VISIBLE);
                    ((FlatButton)findViewById(R.id.btn_back)).changModeToWhite();
                }
            }
        });
    }

    private void popSheet(){
        Button button = findViewById(R.id.btn_pop_sheet);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new OptionSheetDialog(mContext).show();

            }
        });
    }

    private void setStaffRoleGroup(){
    }
    private void ctaButton(){

        CTAButton button = findViewById(R.id.btn_cta_primary);
        button.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                // Each click only switches the clicked button into its loading state; nothing here
                // stops it again.
                btn.startLoading();
            }
        });
        CTAButton button2 = findViewById(R.id.btn_cta_dark);
        button2.setOnClickListener(new CTAButton.OnClickListener() {
            @Override
            public void OnClick(CTAButton btn) {
                btn.startLoading();
            }
        });

        CTAButton button3 = findViewById(R.id.btn_cta_request);

    }
}
