/*
 * Splits a list of ClassBoardData into pages for a RecyclerView, one GridLayout page per item. A
 * page holds columns × rows cells: 3×4 by default and 4×3 when built in landscape, so 12 either
 * way. Each bind clears the page, adds a LeaderboardUnit for each entry from getPageDatas, and
 * pads the rest with placeholder units. startClass, pauseClass and updBoard change the shared mode
 * or data and rebind every page.
 */
package com.dalletia.spiritconnect.ui.classes;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletia.spiritconnect.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassBoardAdapter extends RecyclerView.Adapter {

    private String TAG = "adapter_classboard";

    /**
     * onCreateViewHolder reads these counts. Only the constructor changes them, so they stay fixed
     * for the adapter's life.
     */
    private int mColumnCount = 3;
    private int mRowCount = 4;
    /**
     * Every unit gets this mode on bind: 0 at first, 1 after startClass and 2 after pauseClass.
     * Mode 2 also turns the placeholders into Mode_Pause.
     */
    private int leader_board_unit_mode = 0;
    private Context mContext;
    private GeneralUtil mGeneralUtil;
    private List<ClassBoardData> mDatas;

    public ClassBoardAdapter(Context pContext, List<ClassBoardData> pDatas, int orientation) {
        mContext = pContext;

        mGeneralUtil = new GeneralUtil(mContext);
        mDatas = pDatas;

        Log.d(TAG, "orientation=>" + orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mColumnCount = 4;
            mRowCount = 3;
        }
    }

    @NonNull
    @Override
    public ClassBoardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GridLayout layout = new GridLayout(mContext);
        // Each item fills the RecyclerView, so one item shows one whole page.
        layout.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        layout.setColumnCount(mColumnCount);
        layout.setRowCount(mRowCount);

        return new ClassBoardViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder");
        List<ClassBoardData> units = getPageDatas(position);
        GridLayout mGrid = (GridLayout) holder.itemView;


        // A recycled page may still hold units from another page, so the grid is rebuilt from
        // scratch.
        mGrid.removeAllViews();

        int units_num = units.size();

        for (ClassBoardData data : units) {
            LeaderboardUnit mUnit = new LeaderboardUnit(mContext);
            mUnit.setData(data);
            mUnit.setMode(leader_board_unit_mode);
            mUnit.setLayoutParams(getGridLayout());
            Log.d(TAG, "add unit");
            mGrid.addView(mUnit);
        }

        // Fill the rest of the page with empty placeholders
        int emptyNum = (mColumnCount * mRowCount) - units_num;
        Log.d(TAG, "emptyNum =>" + emptyNum);

        // Example: with 14 entries, page 1 gets 2 units and then 12 - 2 = 10 placeholders.
        // getPageDatas never returns more than a page, so emptyNum is never negative.
        if (emptyNum > 0) {
            for (int i = 0; i < emptyNum; i++) {
                Log.d(TAG, "add empty unit");
                LeaderboardUnit mUnit = new LeaderboardUnit(mContext);
                mUnit.setLayoutParams(getGridLayout());
                if (leader_board_unit_mode == 2) {
                    mUnit.setMode(LeaderboardUnit.Mode_Pause);
                }
                else {
                    mUnit.setMode(LeaderboardUnit.Mode_Empty);
                }

                mGrid.addView(mUnit);
            }
        }
    }

    @Override
    public int getItemCount() {
        // This is ceiling division. With 25 entries, 25 / 12 = 2 remainder 1, giving 3 pages; an
        // empty list gives 0 pages.
        int pageCount = mDatas.size() / (mColumnCount * mRowCount);
        if ((mDatas.size() % (mColumnCount * mRowCount)) > 0) {
            pageCount++;
        }
        return pageCount;
    }

    /**
     * end is inclusive and clamped to the last index. Example: with 25 entries, page 2 has start
     * 24 and end 35, clamped to 24, which returns subList(24, 25) holding one entry. The result is
     * a view of mDatas, not a copy.
     */
    public List<ClassBoardData> getPageDatas(int position) {
        int lastIndex = mDatas.size() - 1;
        int start = position * (mColumnCount * mRowCount);
        int end = (start + (mColumnCount * mRowCount)) - 1;
        if (end > lastIndex) {
            end = lastIndex;
        }

        // A start past the end, as with an empty list where lastIndex is -1, returns an empty page
        // instead of calling subList.
        if (start > lastIndex) {
            return new ArrayList<>();
        }

        return mDatas.subList(start, end + 1);
    }

    /**
     * Weight 1 on both specs, with zero width and height, makes the cells share the page evenly.
     * The 12dp right and bottom margins form the gutters.
     */
    private GridLayout.LayoutParams getGridLayout() {
        GridLayout.LayoutParams layout = new GridLayout.LayoutParams();
        layout.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        layout.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
        layout.width = 0;
        layout.height = 0;
        layout.rightMargin = mGeneralUtil.convertDpToPixel(12);
        layout.bottomMargin = mGeneralUtil.convertDpToPixel(12);
        return layout;
    }

    /**
     * notifyDataSetChanged makes pages already on screen rebind with the new mode.
     */
    public void startClass() {
        leader_board_unit_mode = 1;
        notifyDataSetChanged();
    }

    public void pauseClass() {
        leader_board_unit_mode = 2;
        notifyDataSetChanged();
    }

    /**
     * The list reference is replaced; getItemCount recomputes the page count from it.
     */
    public void updBoard(List<ClassBoardData> pDatas) {
        mDatas = pDatas;
        notifyDataSetChanged();
    }

}
