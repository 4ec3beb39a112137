/*
 * Reuses PermissionAssignFragment with permission code 4 to pick club admins. When access is
 * granted, it writes a flag and the chosen list into the previous back-stack entry's saved state
 * and then pops. ClubInfoFragment reads the list in onStart and removes both keys.
 */
package com.dalletia.spiritconnect.page;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.ui.character.CharacterData;

import java.util.List;

public class ClubAssignAdminFragment extends PermissionAssignFragment {
    private String TAG = "f_club_assign_admin";

    /**
     * Key under which ClubInfoFragment passes the ids of the club's current admins.
     */
    public static String Bundle_staff_list = "staff_list";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Set after super.onCreate; 4 is the same role value ClubInfoFragment uses for admins in
        // setData and user_role.
        mPermissionCode = 4;

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // Hands the chosen admins back to the club info page through its saved state
    @Override
    public void grantAccessClick(List<CharacterData> list) {
        // Both values must be set before popBackStack, while getPreviousBackStackEntry still
        // points at the club info entry.
        navController.getPreviousBackStackEntry().getSavedStateHandle().set(ClubInfoFragment.LiveDataKey_Basck_From_Assign, true);
        navController.getPreviousBackStackEntry().getSavedStateHandle().set(ClubInfoFragment.LiveDataKey_Assign_Employee, list);
        navController.popBackStack();
    }
}
