/*
 * Binds each SubOrgInfo of the given list into a row_club row with name, city and a joined admin
 * line. A tap navigates with action_to_club_info, passing the club's org_id under
 * ClubInfoFragment.Bundle_Org_UUID. The list is held as given and read on every bind and count, so
 * a caller that changes it must notify the adapter. Taps go through BaseViewHolder, whose listener
 * is replaced on each bind.
 */
package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.AdminName;
import com.dalletia.spiritconnect.data.apiModels.SubOrgInfo;
import com.dalletia.spiritconnect.page.ClubInfoFragment;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the clubs of a company: name, city and admins. Tapping a row opens ClubInfoFragment for
 * that club.
 */
public class ClubRecyleAdapter extends RecyclerView.Adapter<ClubRecyleAdapter.ClubViewHolder> {
    private Context mContext;
    private NavController mNavController;
    private List<SubOrgInfo> mDatas;

    /**
     * Every tap navigates with this navController; the list is kept as passed, not copied.
     */
    public ClubRecyleAdapter(Context context, NavController navController, List<SubOrgInfo> datas) {
        mContext = context;
        mNavController = navController;
        mDatas = datas;
    }

    @NonNull
    @Override
    public ClubViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_club, parent, false);
        return new ClubViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClubViewHolder holder, int position) {
        SubOrgInfo data = mDatas.get(position);
        holder.txt_club_name.setText(data.org_name);
        holder.txt_city.setText(data.city);

        // lst_admin is null when the key is absent; the admin line is hidden then.
        List<String> names = new ArrayList<>();
        if (data.lst_admin != null) {
            // Each admin becomes first name, a space and last name. Two admins give the label, a
            // colon, then both names joined by a comma and a space.
            for (AdminName admin : data.lst_admin)
                names.add(admin.first_name + " " + admin.last_name);
        }
        // An empty lst_admin hides the line just as a missing one does.
        holder.txt_admins.setVisibility(names.isEmpty() ? View.GONE : View.VISIBLE);
        // The text is set even when the line is hidden, so a reused row never keeps an older
        // club's admins.
        holder.txt_admins.setText(mContext.getString(R.string.administrator) + ": " + String.join(", ", names));

        // A new listener on each bind replaces the one for the row's previous club, so a tap
        // always opens the club now shown.
        holder.setOnClickListener(new BaseViewHolder.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString(ClubInfoFragment.Bundle_Org_UUID, data.org_id);
                mNavController.navigate(R.id.action_to_club_info, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    static class ClubViewHolder extends BaseViewHolder {
        TextView txt_club_name, txt_city, txt_admins;

        ClubViewHolder(View view) {
            super(view);
            txt_club_name = view.findViewById(R.id.txt_club_name);
            txt_city = view.findViewById(R.id.txt_city);
            txt_admins = view.findViewById(R.id.txt_admins);
        }
    }
}
