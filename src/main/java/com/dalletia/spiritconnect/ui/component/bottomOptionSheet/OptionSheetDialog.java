/*
 * A bottom sheet dialog listing options as MenuOptionButtons in a LinearLayout above a close
 * button. setOptions builds one button per MenuOptionInfo. Tapping a button resets all siblings to
 * Normal, marks the tapped one Selected, notifies the OnSelectedListener and, unless auto-close is
 * off, dismisses. The selection lives only in the buttons' modes, which setDefault, getSelected
 * and getSelectedValue read or write, so setOptions must run before them.
 */
package com.dalletia.spiritconnect.ui.component.bottomOptionSheet;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.BaseDialog;

import java.util.List;

public class OptionSheetDialog extends BaseDialog {


    private MenuOptionButton btn_close;

    private LinearLayout layout_options;
    private CardView card_view;

    public interface OnSelectedListener {
        public void onSelected(MenuOptionButton view, MenuOptionInfo optionInfo);
    }

    private OnSelectedListener onSelectedListener = null;

    /**
     * When true, any option tap dismisses the dialog after the listener has run.
     */
    private boolean mAutoClose = true;


    public OptionSheetDialog(Context context) {
        super(context, R.layout.bottom_sheet_option);

        initView();
    }

    private void initView() {
        ViewGroup layout_main = findViewById(R.id.layout_main);
        // 左右留 3 %
        mGeneralUtil.setLayoutMargin(layout_main, 3);

        card_view = findViewById(R.id.card_view);
        layout_options = findViewById(R.id.layout_options);
        // Removes the layout's own children so that only buttons from setOptions remain;
        // getSelected and setDefault cast every child to MenuOptionButton.
        layout_options.removeAllViews();

        btn_close = findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new MenuOptionButton.OnClickListener() {
            @Override
            public void onClick(MenuOptionButton view) {
                dismiss();
            }
        });
    }

    public void setOptions(List<MenuOptionInfo> optionList) {
        layout_options.removeAllViews();
        int count = optionList.size();
        // Below four options the card shrinks to 64 dp per row; for example, 3 options give 192 dp
        // converted to pixels. With four or more, the card keeps its layout height. An empty list
        // sets the height to 0, which ConstraintLayout treats as match-constraint.
        if(count < 4) {
            ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) card_view.getLayoutParams();
            constraintLayoutParams.height = mGeneralUtil.convertDpToPixel(64) * count;
            card_view.setLayoutParams(constraintLayoutParams);
        }
        for (int i = 0; i < optionList.size(); i++) {
            MenuOptionButton btn_option = new MenuOptionButton(mContext);
            btn_option.setOption(optionList.get(i));
            btn_option.setOnClickListener(new MenuOptionButton.OnClickListener() {
                @Override
                public void onClick(MenuOptionButton view) {
                    // Every row is reset first so only the tapped one ends up Selected;
                    // changeToNormal also clears each option's isSelected.
                    for(int i=0; i<layout_options.getChildCount(); i++ ) {
                        ((MenuOptionButton)layout_options.getChildAt(i)).changeToNormal();
                    }

                    // This runs inside the button's own onTouch. changeToSelected removes that
                    // touch listener, so a selected row ignores further taps until something
                    // resets it.
                    view.changeToSelected();
                    if(onSelectedListener != null) {
                        onSelectedListener.onSelected(view, view.getOption());
                    }

                    if(mAutoClose) dismiss();

                }
            });

            layout_options.addView(btn_option);
        }

    }

    /**
     * Selects each row whose option value equals value and resets the rest, without notifying the
     * listener. A null value throws, and with no options set, nothing happens.
     */
    public void setDefault(String value){

        for(int i=0; i<layout_options.getChildCount(); i++ ) {
            MenuOptionButton btn_option = ((MenuOptionButton)layout_options.getChildAt(i));
            if( value.equals(btn_option.getOption().value)) {
                btn_option.changeToSelected();
            } else {
                btn_option.changeToNormal();
            }
        }

    }

    public void setAutoClose(boolean autoClose){
        mAutoClose = autoClose;
    }

    public void setOnSelectedListener(OnSelectedListener listener){
        onSelectedListener = listener;
    }

    /**
     * Returns the first row found in Selected mode, or null; rows in Success mode are not counted.
     */
    public MenuOptionInfo getSelected(){

        for(int i=0; i<layout_options.getChildCount(); i++ ) {
            MenuOptionButton btn_option = ((MenuOptionButton)layout_options.getChildAt(i));
            if( btn_option.getMode() == MenuOptionBtnMode.Selected) {
                return btn_option.getOption();
            }
        }

        return null;
    }

    public String getSelectedValue(){
        MenuOptionInfo selected = getSelected();
        // Returns "" when nothing is selected, which a caller cannot tell apart from a selected
        // option whose value is "".
        if(selected == null) return "";

        return  selected.value;
    }



}
