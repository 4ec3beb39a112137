/*
 * Turns numeric codes and class color hex strings into localized strings, drawables, color values
 * and resource ids, all read through the Context given to the constructor. Each method is a lookup
 * table: a switch on the code, with an empty string, null, 0, "Unknown" or the first palette slot
 * when nothing matches. The three permission methods share the codes 4 to 8, so one permission's
 * label, background and color line up. The two machine-type styling methods likewise share 0 to 4.
 * The hex methods upper-case their input before matching, so the case of the stored hex does not
 * matter.
 */
package com.dalletia.spiritconnect.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.dalletia.spiritconnect.R;

public class ConversionUtil {
    private Context mContext;

    public ConversionUtil(Context context) {
        this.mContext = context;
    }


    /**
     * Index 0 gives the metric unit label and 1 the imperial one; any other index gives an empty
     * string.
     */
    public String getMeasurementUnit(int index) {
        if (index == 0) {
            return mContext.getResources().getString(R.string.metric_unit);
        } else if (index == 1) {
            return mContext.getResources().getString(R.string.imperial_unit);
        }
        return "";
    }

    /**
     * Uses the same 0/1 convention as getMeasurementUnit, so one stored setting picks both the
     * unit system name and its distance label.
     */
    public String getMeasurementUnitDistance(int index) {
        if (index == 0) {
            return mContext.getResources().getString(R.string.unit_km);
        } else if (index == 1) {
            return mContext.getResources().getString(R.string.unit_mi);
        }
        return "";
    }


    /**
     * Permission codes run from 4 to 8, and any other code, such as 0 to 3, gives an empty string.
     * getPermissionDrawable and getPermissionColor use the same codes, so code 6 yields the
     * classes label, bg_r6_multi_03 and Multi_03 together.
     */
    public String getPermission(int index) {
        switch (index) {
            case 4:
                return mContext.getResources().getString(R.string.staff);
            case 5:
                return mContext.getResources().getString(R.string.equipment);
            case 6:
                return mContext.getResources().getString(R.string.classes);
            case 7:
                return mContext.getResources().getString(R.string.members);
            case 8:
                return mContext.getResources().getString(R.string.newsletter);
        }
        return "";
    }


    /**
     * Gives null for codes outside 4 to 8, so a caller setting a background must handle a missing
     * drawable.
     */
    public Drawable getPermissionDrawable(int index) {
        switch (index) {
            case 4:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_01, null);
            case 5:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_02, null);
            case 6:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_03, null);
            case 7:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_04, null);
            case 8:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_05, null);
        }
        return null;
    }


    /**
     * Returns a resolved color int, not a resource id, and 0 for unmatched codes; as an ARGB
     * value, 0 is fully transparent.
     */
    public int getPermissionColor(int index) {
        switch (index) {
            case 4:
                return mContext.getResources().getColor(R.color.Multi_01, null);
            case 5:
                return mContext.getResources().getColor(R.color.Multi_02, null);
            case 6:
                return mContext.getResources().getColor(R.color.Multi_03, null);
            case 7:
                return mContext.getResources().getColor(R.color.Multi_04, null);
            case 8:
                return mContext.getResources().getColor(R.color.Multi_05, null);
        }
        return 0;
    }

    /**
     * Only role codes 2 and 4 have names. Code 4 reuses the staff string that permission code 4
     * also gives, and other codes give an empty string.
     */
    public String getRoleName(int index) {
        switch (index) {
            case 2:
                return mContext.getResources().getString(R.string.administrator);
            case 4:
                return mContext.getResources().getString(R.string.staff);
        }
        return "";
    }

    /**
     * Notification categories use their own numbering from 1 to 4, apart from the permission
     * codes: here 2 means equipment, while getPermission has no label for 2. getNotificationDesc
     * uses the same numbering.
     */
    public String getNotificationCategory(int index) {
        switch (index) {
            case 1:
                return mContext.getResources().getString(R.string.staff);
            case 2:
                return mContext.getResources().getString(R.string.equipment);
            case 3:
                return mContext.getResources().getString(R.string.members);
            case 4:
                return mContext.getResources().getString(R.string.classes);
        }
        return "";
    }

    public String getNotificationDesc(int index) {
        switch (index) {
            case 1:
                return mContext.getResources().getString(R.string.notifications_staff_desc);
            case 2:
                return mContext.getResources().getString(R.string.notifications_equipment_desc);
            case 3:
                return mContext.getResources().getString(R.string.notifications_member_desc);
            case 4:
                return mContext.getResources().getString(R.string.notifications_classes_desc);
        }
        return "";
    }

    /**
     * Returns a color resource id that the caller must resolve, not a color int. Seven known hex
     * values map to Multi_02 through Multi_08, and any other string falls back to Multi_01; a null
     * string throws NullPointerException at toUpperCase. For example, "#4db7ff" becomes "#4DB7FF"
     * and gives Multi_04.
     */
    public int getClassColorResourceByHex(String colorHex) {
        switch (colorHex.toUpperCase()) {
            case "#45FFA6":
                return R.color.Multi_02;
            case "#44E2E2":
                return R.color.Multi_03;
            case "#4DB7FF":
                return R.color.Multi_04;
            case "#DB8AFF":
                return R.color.Multi_05;
            case "#FF6D67":
                return R.color.Multi_06;
            case "#FF9D67":
                return R.color.Multi_07;
            case "#FFD66D":
                return R.color.Multi_08;
        }
        return R.color.Multi_01;
    }

    /**
     * Uses the same seven hex values and fallback as getClassColorResourceByHex, so a class's
     * color and background stay in the same palette slot. isCircle picks the circular gradient set
     * over the plain one: ("#ff6d67", true) gives bg_circle_gradient_mulit06, and an unknown hex
     * with false gives bg_gradient_mulit01.
     */
    public int getClassBgDrawableResourceByHex(String colorHex, boolean isCircle) {
        if (isCircle) {
            switch (colorHex.toUpperCase()) {
                case "#45FFA6":
                    return R.drawable.bg_circle_gradient_mulit02;
                case "#44E2E2":
                    return R.drawable.bg_circle_gradient_mulit03;
                case "#4DB7FF":
                    return R.drawable.bg_circle_gradient_mulit04;
                case "#DB8AFF":
                    return R.drawable.bg_circle_gradient_mulit05;
                case "#FF6D67":
                    return R.drawable.bg_circle_gradient_mulit06;
                case "#FF9D67":
                    return R.drawable.bg_circle_gradient_mulit07;
                case "#FFD66D":
                    return R.drawable.bg_circle_gradient_mulit08;
            }
            return R.drawable.bg_circle_gradient_mulit01;
        } else {
            switch (colorHex.toUpperCase()) {
                case "#45FFA6":
                    return R.drawable.bg_gradient_mulit02;
                case "#44E2E2":
                    return R.drawable.bg_gradient_mulit03;
                case "#4DB7FF":
                    return R.drawable.bg_gradient_mulit04;
                case "#DB8AFF":
                    return R.drawable.bg_gradient_mulit05;
                case "#FF6D67":
                    return R.drawable.bg_gradient_mulit06;
                case "#FF9D67":
                    return R.drawable.bg_gradient_mulit07;
                case "#FFD66D":
                    return R.drawable.bg_gradient_mulit08;
            }
            return R.drawable.bg_gradient_mulit01;
        }

    }

    /**
     * Machine codes 0 to 4, 11 and 12 have names; any other code gives the literal "Unknown",
     * which is not read from resources like the other results.
     */
    public String getMachineType(int machineType) {
        switch (machineType) {
            case 0:
                return mContext.getString(R.string.machine_type_treadmill);
            case 1:
                return mContext.getString(R.string.machine_type_bike);
            case 2:
                return mContext.getString(R.string.machine_type_elliptical);
            case 3:
                return mContext.getString(R.string.machine_type_stepper);
            case 4:
                return mContext.getString(R.string.machine_type_rower);
            case 11:
                return mContext.getString(R.string.machine_type_recumbent_Bike);
            case 12:
                return mContext.getString(R.string.machine_type_upright_Bike);
        }

        return "Unknown";
    }



    /**
     * Covers machine codes 0 to 4 only, so codes 11 and 12, which do have names, get 0 here; code
     * 0 maps to Multi_02 and 1 to Multi_01.
     */
    public int getMachineTypeColor(int index) {
        switch (index) {
            case 0:
                return mContext.getResources().getColor(R.color.Multi_02, null);
            case 1:
                return mContext.getResources().getColor(R.color.Multi_01, null);
            case 2:
                return mContext.getResources().getColor(R.color.Multi_03, null);
            case 3:
                return mContext.getResources().getColor(R.color.Multi_04, null);
            case 4:
                return mContext.getResources().getColor(R.color.Multi_05, null);
        }
        return 0;
    }

    /**
     * Matches getMachineTypeColor slot for slot: bg_r6_multi_02 for code 0, bg_r6_multi_01 for
     * code 1. Any other code, including 11 and 12, gives null.
     */
    public Drawable getMachineDrawable(int index) {
        switch (index) {
            case 0:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_02, null);
            case 1:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_01, null);
            case 2:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_03, null);
            case 3:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_04, null);
            case 4:
                return mContext.getResources().getDrawable(R.drawable.bg_r6_multi_05, null);
        }
        return null;
    }


}
