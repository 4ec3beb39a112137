/*
 * Shows organisation classes as ClassCard views in a list and lets the user select at most one of
 * them. The selected class id lives in m_select_class_id. A tap on a card or on its submit button
 * toggles that id, calls notifyDataSetChanged so every visible card is rebound against the new id,
 * and reports the result to the OnSelectedListener. While one class is selected, every other card
 * is dimmed and disabled. On a tablet, a list holding a single class gets a Space cell as an extra
 * second item.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Space;

import com.dalletia.spiritconnect.data.apiModels.OrgClassHeadInfoRes;
import com.dalletia.spiritconnect.ui.component.MessageDialog;
import com.dalletia.spiritconnect.utils.SharedUtil;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassAssignRequestAdapter extends BaseAdapter {
    protected SharedUtil mShareUtil;
    private Context mContext;
    private MessageDialog mMessageDialog;
    /**
     * The two view types must stay in the range 0 to getViewTypeCount() - 1, which Android
     * requires for recycling.
     */
    private int ItemType_Space = 0;
    private int ItemType_Data = 1;
    private String TAG = "adapter_class_assign";
    private List<OrgClassHeadInfoRes> mDatas = new ArrayList<>();

    private boolean mIsTablet = false;
    /**
     * An empty string means nothing is selected. The code tests this with isEmpty instead of null.
     */
    private String m_select_class_id = "";


    public ClassAssignRequestAdapter(Context pContext, List<OrgClassHeadInfoRes> pDatas, boolean is_tablet) {
        Log.d(TAG, "ClassAssignRequestAdapter()");
        mContext = pContext;
        mShareUtil = new SharedUtil(mContext);
        mMessageDialog = new MessageDialog(mContext);
        // The caller's list is kept by reference, not copied.
        mDatas = pDatas;

        mIsTablet = is_tablet;
        Log.d(TAG, "mDatas num: "+mDatas.size());
    }

    @Override
    public int getCount() {
        // A single class on a tablet gets a trailing spacer cell
        if (mIsTablet && mDatas.size() == 1) {
            // For example, a tablet with one class reports 2 items, and position 1 becomes the
            // spacer chosen in getItemViewType.
            return mDatas.size() + 1;
        }
        return mDatas.size();
    }

    @Override
    public OrgClassHeadInfoRes getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mIsTablet && mDatas.size() == 1 && position == 1) {
            return ItemType_Space;
        }
        return ItemType_Data;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "getView position: "+position);
        // The spacer check must come before getItem, because getItem(1) would index past a
        // one-element list. Spacers are built fresh each time, and convertView is ignored for
        // them.
        if (getItemViewType(position) == ItemType_Space) {
            Space emptyUnit = new Space(mContext);
            emptyUnit.setLayoutParams(WidgetUtil.getGridLayout());
            return emptyUnit;
        }

        OrgClassHeadInfoRes data = getItem(position);
        if (convertView == null) {
            convertView = new ClassCard(mContext);
        }
        ClassCard card = (ClassCard) convertView;
        card.setData(data);
        // Both listeners are set again on every bind, because a recycled card may belong to
        // another position and the dimmed branch below clears the tap listener.
        card.setOnCardClickListener(new ClassCard.OnCardClickListener() {
            @Override
            public void onClick(ClassCard card) {
                // The mode still comes from the last bind. Select_Off means this card is not
                // selected, so the tap selects it, and Select_On clears the selection. Mode_Enter
                // matches neither branch and leaves the id unchanged.
                if (card.getMode() == ClassCard.Mode_Select_Off) {
                    m_select_class_id = card.getData().class_id;
                }
                else if (card.getMode() == ClassCard.Mode_Select_On) {
                    m_select_class_id = "";
                }
                // Rebinding all rows is what re-dims or re-enables the other cards.
                notifyDataSetChanged();
                if (onSelectedListener != null) {
                    // is_selected follows the id, so a deselect reports (false, "").
                    onSelectedListener.onSelect(!m_select_class_id.isEmpty(), m_select_class_id);
                }
            }
        });
        card.setOnSubmitListener(new ClassCard.OnSubmitListener() {
            @Override
            public void onSubmit(ClassCard card) {
                if (card.getMode() == ClassCard.Mode_Select_Off) {
                    m_select_class_id = card.getData().class_id;
                }
                else if (card.getMode() == ClassCard.Mode_Select_On) {
                    m_select_class_id = "";
                }
                notifyDataSetChanged();
                if (onSelectedListener != null) {
                    onSelectedListener.onSelect(!m_select_class_id.isEmpty(), m_select_class_id);
                }
            }
        });

        // With no selection, every card is selectable at full opacity.
        if (m_select_class_id.isEmpty()) {
            card.setMode(ClassCard.Mode_Select_Off);
            card.setAlpha(1);
            card.setEnabled(true);
        }
        else {
            if (m_select_class_id.equals(data.class_id)) {
                card.setMode(ClassCard.Mode_Select_On);
                card.setAlpha(1);
                card.setEnabled(true);
            }
            else {
                card.setMode(ClassCard.Mode_Select_Off);
                card.setAlpha(0.3f);
                card.setEnabled(false);
                // With its tap listener cleared, touching a dimmed card calls nothing in this
                // adapter.
                card.setOnCardClickListener(null);
            }
        }

        return convertView;
    }

    /**
     * There is a single optional listener; the callbacks skip it while it is null.
     */
    private OnSelectedListener onSelectedListener = null;
    public interface OnSelectedListener {
        void onSelect(boolean is_selected, String class_id);
    }
    public void setOnSelectedListener(OnSelectedListener listener) {
        onSelectedListener = listener;
    }
}
