/*
 * Base bottom-sheet dialog for choosing an employee's role and permissions, shared by the add,
 * edit, request and club-admin dialogs. It binds the layout's views and toggles between an admin
 * panel (role code 2) and a staff panel (role code 4). The staff panel has four permission toggles
 * whose view tags hold the permission codes 5 to 8. Subclasses fill it through setProfile and
 * setPermission, replace the submit and close listeners, and on submit read
 * current_permission_role_code and getStaffSelectedPermission. The shared state is that role code
 * plus the checked state of the four toggles, and clicks keep at least one toggle checked.
 */
package com.dalletia.spiritconnect.ui.staff;

import android.content.Context;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.BaseDialog;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.component.button.CTAButton;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.ui.component.button.MultiSelButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StaffAuthDialog extends BaseDialog {
    private String TAG = "dialog_staff_auth";

    protected LinearLayout layout_main;
    protected MyCircleImageView img_avatar;
    protected TextView txt_name;
    protected TextView txt_mail;

    protected LinearLayout layout_admin;
    protected LinearLayout layout_admin_permissiom;
    protected LinearLayout layout_full_access;
    protected LinearLayout layout_staff;
    protected LinearLayout layout_staff_permissiom;
    protected MultiSelButton btn_staff_equipment;
    protected MultiSelButton btn_staff_member;
    protected MultiSelButton btn_staff_classes;
    protected MultiSelButton btn_staff_newsletter;

    protected ImageButton btn_close;
    protected FlatButton btn_remove;

    protected CTAButton btn_submit;

    public StaffAuthDialog(Context context) {
        super(context, R.layout.bottom_sheet_staff_auth);
        // The views are bound inside the constructor, so subclasses can use every protected view
        // field right after super(context).
        initView();
    }

    private void initView() {
        layout_main = findViewById(R.id.layout_main);
        img_avatar = findViewById(R.id.img_avatar);
        txt_name = findViewById(R.id.txt_name);
        txt_mail = findViewById(R.id.txt_mail);


        txt_name.setText("");
        txt_mail.setText("");

        // 管理員
        layout_admin = findViewById(R.id.layout_admin);
        layout_admin.setOnClickListener(v -> {
            showAdminPermission();
        });
        layout_admin_permissiom = findViewById(R.id.layout_admin_permissiom);
        // Both permission panels start hidden and neither role is highlighted until
        // showAdminPermission, showStaffPermission or setPermission runs, even though the role
        // code already defaults to 4.
        layout_admin_permissiom.setVisibility(View.GONE);

        // 全部權限
        layout_full_access = findViewById(R.id.layout_full_access);
        layout_full_access.setVisibility(View.GONE);

        // 一般店員
        layout_staff = findViewById(R.id.layout_staff);
        layout_staff.setOnClickListener(v -> {
            showStaffPermission();
        });
        layout_staff_permissiom = findViewById(R.id.layout_staff_permissiom);
        layout_staff_permissiom.setVisibility(View.GONE);
        btn_staff_equipment = findViewById(R.id.btn_staff_equipment);
        btn_staff_member = findViewById(R.id.btn_staff_member);
        btn_staff_classes = findViewById(R.id.btn_staff_classes);
        btn_staff_newsletter = findViewById(R.id.btn_staff_newsletter);

        // All four start checked, so a fresh staff selection grants every permission until the
        // user unchecks some.
        btn_staff_equipment.setChecked(true);
        btn_staff_member.setChecked(true);
        btn_staff_classes.setChecked(true);
        btn_staff_newsletter.setChecked(true);

        // These tags are the permission codes that getStaffSelectedPermission returns, and
        // setPermission maps the same numbers back: 5 equipment, 7 member, 6 classes, 8
        // newsletter.
        btn_staff_equipment.setTag(5);
        btn_staff_member.setTag(7);
        btn_staff_classes.setTag(6);
        btn_staff_newsletter.setTag(8);


        // Each toggle gets its own listener instance, but every instance checks the same four
        // shared fields.
        btn_staff_equipment.setOnClickListener(getMultiSelButtonOnClickListener());
        btn_staff_member.setOnClickListener(getMultiSelButtonOnClickListener());
        btn_staff_classes.setOnClickListener(getMultiSelButtonOnClickListener());
        btn_staff_newsletter.setOnClickListener(getMultiSelButtonOnClickListener());

        btn_close = findViewById(R.id.btn_close);
        // Subclasses may overwrite this listener, as the add dialog does.
        btn_close.setOnClickListener(view -> dismiss());

        btn_remove = findViewById(R.id.btn_remove);
        // Hidden by default; only the edit dialog shows it, and only when the employee is not the
        // current user.
        btn_remove.setVisibility(View.GONE);

        btn_submit = findViewById(R.id.btn_submit);


    }

    /**
     * When the tapped toggle reads unchecked and none of the four is checked, it re-checks that
     * toggle. For example, with only member checked, tapping member leaves all four false, so
     * member is set back to checked. The rule applies only to clicks, not to setPermission.
     */
    private MultiSelButton.OnClickListener getMultiSelButtonOnClickListener() {
        return new MultiSelButton.OnClickListener() {
            @Override
            public void onClick(MultiSelButton b) {
                // 禁止全部都沒有選到的情況
                if (!b.isChecked()) {
                    if (btn_staff_equipment.isChecked()) return;
                    if (btn_staff_member.isChecked()) return;
                    if (btn_staff_classes.isChecked()) return;
                    if (btn_staff_newsletter.isChecked()) return;

                    b.setChecked(true);
                }

            }
        };
    }

    /**
     * Defaults to 4 (staff) and is changed only by the two show methods; subclasses send it as the
     * role on submit.
     */
    protected int current_permission_role_code = 4;
    public void showAdminPermission() {
        current_permission_role_code = 2;

        // Animates the following visibility and background changes inside layout_main.
        TransitionManager.beginDelayedTransition(layout_main);
        layout_admin_permissiom.setVisibility(View.VISIBLE);
        layout_full_access.setVisibility(View.VISIBLE);
        layout_admin.setBackgroundResource(R.drawable.bg_r16_b_primary_dark10);

        layout_staff_permissiom.setVisibility(View.GONE);
        layout_staff.setBackgroundResource(R.drawable.bg_r16_gray09);
    }

    public void showStaffPermission() {
        current_permission_role_code = 4;

        TransitionManager.beginDelayedTransition(layout_main);
        layout_admin_permissiom.setVisibility(View.GONE);
        layout_full_access.setVisibility(View.GONE);
        layout_admin.setBackgroundResource(R.drawable.bg_r16_gray09);

        layout_staff_permissiom.setVisibility(View.VISIBLE);
        layout_staff.setBackgroundResource(R.drawable.bg_r16_b_primary_dark10);

    }

    public void setProfile(String photoUrl, String defaultPhotoName, String firstName, String lastName, String email) {
        img_avatar.set(photoUrl, defaultPhotoName);
        txt_name.setText(firstName + " " + lastName);
        txt_mail.setText(email);
    }
    /**
     * For role 4 it clears all four toggles, then checks those whose codes appear in the list.
     * Unknown codes are ignored and duplicates are harmless, while an empty list leaves all four
     * unchecked. Role 2 ignores the list and shows the admin panel. Any other role changes
     * nothing, so the panels and the role code keep their previous state.
     */
    public void setPermission(int role_code, List<Integer> lst_permission_code) {

        if (role_code == 4) {
            // 未選 可能是新增
            btn_staff_equipment.setChecked(false);
            btn_staff_classes.setChecked(false);
            btn_staff_newsletter.setChecked(false);
            btn_staff_member.setChecked(false);

            for (int code: lst_permission_code) {
                switch(code) {
                    case 5:
                        // 設備管理
                        btn_staff_equipment.setChecked(true);
                        break;
                    case 6:
                        // 課程管理
                        btn_staff_classes.setChecked(true);
                        break;
                    case 8:
                        // 公告管理
                        btn_staff_newsletter.setChecked(true);
                        break;
                    case 7:
                        // 會員管理
                        btn_staff_member.setChecked(true);
                        break;
                }
            }
            showStaffPermission();
        } else
        if (role_code == 2) {
            showAdminPermission();
        }
    }

    // 取得選取的 permission
    public List<Integer> getStaffSelectedPermission() {

        // Walks every row of the staff panel, whatever panel is visible, and collects the tag
        // codes of checked toggles. Each row child is cast to LinearLayout and each of its
        // children to MultiSelButton, so the layout must keep exactly that nesting or the casts
        // throw.
        List<Integer> roleData = new ArrayList<>();
        for (int i = 0; i < layout_staff_permissiom.getChildCount(); i++) {
            LinearLayout layout_row = (LinearLayout) layout_staff_permissiom.getChildAt(i);
            for (int j = 0; j < layout_row.getChildCount(); j++) {
                MultiSelButton btn = (MultiSelButton)layout_row.getChildAt(j);

                if (btn.isChecked())
                    roleData.add(Integer.parseInt(btn.getTag().toString()));

            }
        }
        // Sorting makes the result independent of layout order. For example, member (7) and
        // equipment (5) checked yields [5, 7].
        Collections.sort(roleData);

        return roleData;

    }

    public void setSumbitText(String text) {
        // setBtnText returns the button for chaining, and resetLayout runs after the text change.
        btn_submit.setBtnText(text).resetLayout();
    }
}
