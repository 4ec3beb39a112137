/*
 * Builds, in its constructor, a vertical block from view_sel_club holding the company name and one
 * view_sel_club_item row per club. It reports the tapped club's org_id to a listener that may be
 * set later. An empty club list leaves only the header.
 */
package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgHead;

import java.util.List;

/**
 * One company with its clubs: the company name as a header, then a row per club (name and city).
 * Tapping a club row reports that club's org_id.
 */
public class SelClubView extends LinearLayout {
    /**
     * Read at tap time, so it can be set after construction; taps while it is null are ignored.
     */
    private OnSelectedListener mOnSelectedListener = null;

    public interface OnSelectedListener {
        void onSelected(String clubId);
    }

    public SelClubView(Context context, String mainOrgName, List<OrgHead> clubs) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_sel_club, this);

        TextView txt_main_org_name = findViewById(R.id.txt_main_org_name);
        txt_main_org_name.setText(mainOrgName);

        LinearLayout layout_clubs = findViewById(R.id.layout_clubs);
        for (OrgHead club : clubs) {
            // Inflated against layout_clubs so its layout params fit that parent, but attached
            // only by the addView below.
            View row = LayoutInflater.from(context).inflate(R.layout.view_sel_club_item, layout_clubs, false);
            ((TextView) row.findViewById(R.id.txt_club_name)).setText(club.org_name);
            ((TextView) row.findViewById(R.id.txt_city)).setText(club.city);
            row.setOnClickListener(v -> {
                if (mOnSelectedListener != null)
                    mOnSelectedListener.onSelected(club.org_id);
            });
            layout_clubs.addView(row);
        }
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mOnSelectedListener = listener;
    }
}
