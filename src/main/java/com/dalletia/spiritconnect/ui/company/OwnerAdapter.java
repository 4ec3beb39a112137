/*
 * Binds each OrgEmployeeInfoRes into a row_owner row with avatar, full name, org name and a check
 * mark. It keeps one selected position, which starts as NO_POSITION. A tap flips the selection,
 * redraws every row so the old mark goes away, then calls the listener with the tapped person and
 * whether they are now selected. The listener is not told about a row that loses its mark because
 * another row was tapped.
 */
package com.dalletia.spiritconnect.ui.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.apiModels.OrgEmployeeInfoRes;
import com.dalletia.spiritconnect.ui.component.MyCircleImageView;
import com.dalletia.spiritconnect.ui.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Single-choice list of the candidates for a new company owner. Tapping a row selects it (and
 * drops the previous choice); tapping the selected row again clears the choice. Every change is
 * reported to the listener.
 */
public class OwnerAdapter extends RecyclerView.Adapter<OwnerAdapter.OwnerViewHolder> {
    private Context mContext;
    private List<OrgEmployeeInfoRes> mDatas;
    private OnSelectedClickListener mListener;
    /**
     * The index into mDatas of the checked row, or NO_POSITION when none is checked; at most one
     * row is checked.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public interface OnSelectedClickListener {
        void onSelected(OrgEmployeeInfoRes res, boolean isSelected);
    }

    public OwnerAdapter(Context context, List<OrgEmployeeInfoRes> datas, OnSelectedClickListener listener) {
        mContext = context;
        mDatas = datas;
        mListener = listener;
    }

    @NonNull
    @Override
    public OwnerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_owner, parent, false);
        return new OwnerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OwnerViewHolder holder, int position) {
        OrgEmployeeInfoRes data = mDatas.get(position);
        holder.img_avatar.set(data.photo_url, data.default_photo_name);
        holder.txt_name.setText(data.first_name + " " + data.last_name);
        holder.txt_org_name.setText(data.org_name);
        // INVISIBLE rather than GONE keeps the mark's space, so names line up whether or not a row
        // is checked.
        holder.img_selected.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);

        holder.setOnClickListener(new BaseViewHolder.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list never changes inside the adapter, so the bound position stays right.
                boolean isSelected = position != mSelectedPosition;
                // With row 2 checked, a tap on row 5 checks row 5 and reports (row 5 data, true).
                // A second tap on row 5 sets NO_POSITION and reports (row 5 data, false).
                mSelectedPosition = isSelected ? position : RecyclerView.NO_POSITION;
                // Rebinds all rows, because the previous mark may be on any of them.
                notifyDataSetChanged();
                // Receives the row's data, not its position.
                mListener.onSelected(data, isSelected);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Extends BaseViewHolder so the whole row takes the tap.
     */
    static class OwnerViewHolder extends BaseViewHolder {
        MyCircleImageView img_avatar;
        TextView txt_name, txt_org_name;
        ImageView img_selected;

        OwnerViewHolder(View view) {
            super(view);
            img_avatar = view.findViewById(R.id.img_avatar);
            txt_name = view.findViewById(R.id.txt_name);
            txt_org_name = view.findViewById(R.id.txt_org_name);
            img_selected = view.findViewById(R.id.img_selected);
        }
    }
}
