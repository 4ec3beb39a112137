/*
 * A titled grid of character tiles with an edit toggle in its header. setData stores the list, and
 * bindData rebuilds the grid as one CharacterButton per entry, then a hidden trailing add tile,
 * then Space fillers up to itemCount. The header buttons flip isEditing. Entering edit mode shows
 * the add tile and puts removable tiles in Mode_Edit, where each tap toggles them to Mode_Remove.
 * Leaving it passes the removed and remaining data to the OnEditListener, and the tiles return to
 * normal only when the listener returns true or none is set.
 */
package com.dalletia.spiritconnect.ui.character;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.button.FlatButton;
import com.dalletia.spiritconnect.utils.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

//*********************************************************************
// Group of buttons
//*********************************************************************
public class CharacterGroup extends LinearLayout {
    private static final String TAG = "widget_character_group";
    // context
    private Context mContext;

    // view elements
    private LinearLayout layout_header;
    private TextView txt_group_title;
    private ImageButton btn_edit;
    private FlatButton btn_edit_done;
    private GridLayout layout_staff;

    // fields
    private boolean isEditing = false;

    /**
     * Defaults for the code constructor; the XML constructor overwrites them from attributes.
     */
    private String title = "Group Name";
    private String btn_add_txt = "";
    private int group_mode = CharacterGroupMode.Normal;
    private boolean header_visible = true;
    /**
     * Number of grid cells that Space padding fills up to; setItemCount also uses it as the column
     * count.
     */
    private int itemCount = 4;


    // data
    private int mPermissionCode = 0;
    /**
     * Holds the caller's list itself; the grid reflects it only after bindData.
     */
    private List<CharacterData> mDatas = new ArrayList<>();

    // callbacks
    private OnItemClickListener onItemClickListener = null;
    private OnEditListener onEditListener = null;

    // Defines callbacks for clicking
    public interface OnItemClickListener {
        void onItemClick(CharacterButton btn);
    }

    // Defines callbacks for edit done
    public interface OnEditListener {
        /**
         * Receives tiles in Mode_Remove and tiles in Mode_Edit or Mode_None; returning true lets
         * the group go back to normal mode.
         */
        boolean onEditDone(CharacterGroup staffRoleGroup, List<CharacterData> removeDatas, List<CharacterData> existsDatas);
    }

    public CharacterGroup(Context context) {
        super(context);

        Log.d(TAG, "StaffRoleGroup");

        mContext = context;

        //------------------------------------------------
        // init view
        //------------------------------------------------
        initView();
    }

    public CharacterGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.d(TAG, "CharacterGroup");

        this.mContext = context;

        //------------------------------------------------
        // get attributes
        //------------------------------------------------
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.characterGroup);

        // Attributes are read by index from the characterGroup styleable; getString gives null
        // when the title or add text is unset, and bindData checks the add text for null.
        title = ta.getString(3);
        group_mode = ta.getInt(2, CharacterGroupMode.Normal);
        header_visible = ta.getBoolean(1, true);
        btn_add_txt = ta.getString(0);

        //------------------------------------------------
        // init view
        //------------------------------------------------
        initView();
    }

    private void initView() {
        View v = inflate(getContext(), R.layout.view_character_group, this);

        layout_header = v.findViewById(R.id.layout_header);
        if (!header_visible) {
            layout_header.setVisibility(GONE);
        }

        txt_group_title = v.findViewById(R.id.txt_group_title);
        txt_group_title.setText(title);
        btn_edit = v.findViewById(R.id.btn_edit);

        btn_edit_done = v.findViewById(R.id.btn_edit_done);
        layout_staff = v.findViewById(R.id.layout_staff);

        // The done button starts hidden; editBtnClick swaps it with the edit button.
        btn_edit_done.setVisibility(GONE);

        btn_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editBtnClick();
            }
        });

        btn_edit_done.setOnClickListener(new FlatButton.OnClickListener() {
            @Override
            public void onClick(FlatButton btn) {
                editBtnClick();
            }
        });

        // This affects only CharacterButton children already in layout_staff, and isEditing stays
        // false; tiles made later by bindData start in Mode_None.
        if (group_mode == CharacterGroupMode.Edit) {
            changeToEditMode();
        }
    }

    private void editBtnClick() {
        Log.d(TAG, "editBtnClick");
        // The flag flips first, so on leaving edit mode it is already false when the listener
        // runs.
        isEditing = !isEditing;
        if (isEditing) {
            btn_edit_done.setVisibility(VISIBLE);
            btn_edit.setVisibility(GONE);
            changeToEditMode();
            // Entering edit mode never calls the listener.
            return;
        } else {
            btn_edit_done.setVisibility(GONE);
            btn_edit.setVisibility(VISIBLE);
        }
        if (onEditListener != null) {
            // Both lists are read from tile modes now. If the listener returns false, the tiles
            // keep their edit modes while the header already shows the edit button, and the next
            // click enters edit mode again.
            boolean doDone = onEditListener.onEditDone(this, getRemoveDatas(), getExistsDatas());
            if (doDone) {
                changeToNormalMode();
            }
        } else {
            changeToNormalMode();
        }
    }

    public void changeToEditMode() {
        for (int i = 0; i < layout_staff.getChildCount(); ++i) {
            View v = layout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton btn = (CharacterButton) v;

                // The add tile is shown rather than restyled. Self and admin tiles go to
                // Mode_None, which a tap never toggles, so only the rest can be marked for
                // removal; any tile in Mode_Remove goes back to Mode_Edit.
                if (btn.getMode() == CharacterButton.Mode_Add) {
                    btn.setVisibility(VISIBLE);
                } else {
                    if (btn.isAuthSelf || btn.isAdmin) {
                        btn.setMode(CharacterButton.Mode_None);
                    } else {
                        btn.setMode(CharacterButton.Mode_Edit);
                    }
                }
            }
        }
    }

    private void changeToNormalMode() {
        for (int i = 0; i < layout_staff.getChildCount(); ++i) {
            View v = layout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton btn = (CharacterButton) v;
                if (btn.getMode() == CharacterButton.Mode_Add) {
                    // INVISIBLE keeps the add tile occupying its grid cell.
                    btn.setVisibility(INVISIBLE);
                } else {
                    btn.setMode(CharacterButton.Mode_None);
                }
            }
        }
    }

    //------------------------------------------------
    // bind data
    //------------------------------------------------
    private void bindData() {
        Log.d(TAG, "bindData");

        // remove all buttons from layout
        layout_staff.removeAllViews();

        // click listener
        CharacterButton.OnClickListener listener = getClickListener();

        // add button for data
        for (CharacterData info : mDatas) {
            // New tiles start in Mode_None; any Remove marks on the old tiles are lost with
            // removeAllViews.
            CharacterButton btn = new CharacterButton(mContext);
            btn.setData(info);
            btn.setOnClickListener(listener);
            btn.setLayoutParams(WidgetUtil.getGridLayout());
            layout_staff.addView(btn);
        }

        // add add button
        CharacterButton btn_add = new CharacterButton(mContext);
        // The add tile has no data, so its getData returns null; it shares the listener, so its
        // taps reach onItemClick with Mode_Add.
        btn_add.setOnClickListener(listener);
        btn_add.setLayoutParams(WidgetUtil.getGridLayout());
        btn_add.setMode(CharacterButton.Mode_Add);

        if (btn_add_txt != null && btn_add_txt.length() > 0) {
            btn_add.setNameForAddMode(btn_add_txt);
        }

        // Stays hidden until changeToEditMode shows it.
        btn_add.setVisibility(INVISIBLE);
        layout_staff.addView(btn_add);

        // add space
        if (layout_staff.getChildCount() < itemCount) {
            // Pads with Space views to fill itemCount cells: with itemCount 4 and two entries
            // there are two tiles plus the add tile, so one Space is added; with five entries
            // there are six children and no padding.
            int cnt = itemCount - layout_staff.getChildCount();
            for (int i=0;i<cnt;++i) {
                Log.d(TAG, "add space");
                Space space = new Space(mContext);
                space.setLayoutParams(WidgetUtil.getGridLayout());
                layout_staff.addView(space);
            }
        }
    }

    private CharacterButton.OnClickListener getClickListener() {
        // The field is read at click time, so a listener set after setData still receives clicks.
        return new CharacterButton.OnClickListener() {
            @Override
            public void onClick(CharacterButton btn) {
                Log.d(TAG, "StaffRoleButton Click:" + btn.getMode());
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(btn);
                }
            }
        };
    }

    //------------------------------------------------
    // set data methods
    //------------------------------------------------
    public void setData(int permissionCode, String title, List<CharacterData> datas) {
        // datas must not be null, since its size is logged.
        Log.d(TAG, "setData with title" + datas.size());

        this.title = title;
        txt_group_title.setText(title);

        setData(permissionCode, datas);
    }

    public void setData(int permissionCode, List<CharacterData> datas) {
        Log.d(TAG, "setData:" + datas.size());

        this.mPermissionCode = permissionCode;
        mDatas = datas;

        bindData();
    }

    public void setData(List<CharacterData> datas) {
        Log.d(TAG, "setData:" + datas.size());

        // Keeps the previous permission code.
        mDatas = datas;

        bindData();
    }

    //------------------------------------------------
    // get data
    //------------------------------------------------
    public List<CharacterData> getData() {
        return mDatas;
    }

    public ArrayList<String> getDataIds() {
        // Built from the stored list, so it includes entries whose tiles are marked for removal.
        ArrayList<String> ids = new ArrayList<>();
        for (CharacterData info : mDatas) {
            ids.add(info.character_id);
        }
        return ids;
    }

    //------------------------------------------------
    // clear
    //------------------------------------------------
    public void clear() {
        Log.d(TAG, "clear");

        // With itemCount 4, the grid afterwards holds only the hidden add tile and three Spaces.
        mDatas = new ArrayList<>();
        bindData();
    }

    public int getPermissionCode() {
        return mPermissionCode;
    }

    //------------------------------------------------
    // get remove staff from current list
    //------------------------------------------------
    public List<CharacterData> getRemoveDatas() {
        // The add tile is in Mode_Add, so it is never collected.
        List<CharacterData> removeList = new ArrayList<>();

        for (int i = 0; i < layout_staff.getChildCount(); ++i) {
            View v = layout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton btn = (CharacterButton) v;
                if (btn.getMode() == CharacterButton.Mode_Remove) {
                    removeList.add(btn.getData());
                }
            }
        }

        Log.d(TAG, "getRemoveDatas size:" + removeList.size());

        return removeList;
    }

    //------------------------------------------------
    // get exists staff from current list
    //------------------------------------------------
    public List<CharacterData> getExistsDatas() {
        List<CharacterData> existsList = new ArrayList<>();

        for (int i = 0; i < layout_staff.getChildCount(); ++i) {
            View v = layout_staff.getChildAt(i);
            if (v instanceof CharacterButton) {
                CharacterButton btn = (CharacterButton) v;
                // Self and admin tiles sit in Mode_None and count as existing. Outside edit mode
                // every data tile is Mode_None, so all are returned; tiles in the Select modes
                // fall in neither list.
                if (btn.getMode() == CharacterButton.Mode_Edit || btn.getMode() == CharacterButton.Mode_None) {
                    existsList.add(btn.getData());
                }
            }
        }

        Log.d(TAG, "getExistsDatas size:" + existsList.size());

        return existsList;
    }

    //------------------------------------------------
    // enable/disable edit button
    //------------------------------------------------
    public void setEditEnabled(boolean enabled) {
        // Only the edit button changes; the done button is left as it is.
        if (enabled) {
            btn_edit.setVisibility(VISIBLE);
        } else {
            btn_edit.setVisibility(GONE);
        }
    }

    //------------------------------------------------
    // add listener
    //------------------------------------------------
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        this.onEditListener = onEditListener;
    }

    //------------------------------------------------
    // set grid layout column
    //------------------------------------------------
    public void setItemCount(int count) {
        // The grid is not rebuilt here; the new count affects padding at the next bindData.
        itemCount = count;
        layout_staff.setColumnCount(count);
    }

}
