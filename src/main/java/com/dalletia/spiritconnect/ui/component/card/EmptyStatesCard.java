/*
 * A LinearLayout that shows one of four empty-state layouts, chosen by the styled Case attribute,
 * with a labelled add button, and treats the whole card as one press target. Touch down starts the
 * button's loading state. Touch up stops it and notifies the registered listener. Cancel only
 * stops it.
 */
package com.dalletia.spiritconnect.ui.component.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.ui.component.button.RasiedButton;

public class EmptyStatesCard extends LinearLayout {
    /**
     * Each constant matches a value of the styleable Case attribute and selects one layout in the
     * constructor's switch.
     */
    public static final int Case_Add_Class = 0;
    public static final int Case_Assign_Class = 1;
    public static final int Case_Add_Whatever = 2;
    public static final int Case_Add_Machine = 3;

    private int caseType = Case_Add_Class;
    private int layout_resource = 0;
    private String desc = "";
    private String btn_text = "";
    private int img_resource = 0;
    private int btn_mode = 0;
    private OnCardClickListener onCardClickListener = null;

    private ImageView img;
    private RasiedButton btn_add;
    private TextView txt_desc;

    public EmptyStatesCard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.emptyStateCard);
        caseType = ta.getInt(R.styleable.emptyStateCard_Case, Case_Add_Class);
        btn_text = ta.getString(R.styleable.emptyStateCard_Btn_Text);
        // A missing or empty Btn_Text attribute falls back to the app's add string.
        if (btn_text == null || btn_text.isEmpty())
            btn_text = "" + getContext().getString(R.string.add);
        switch (caseType) {
            case Case_Add_Class -> layout_resource = R.layout.card_empty_add_class;
            case Case_Assign_Class -> layout_resource = R.layout.card_empty_assign_machine;
            case Case_Add_Whatever -> layout_resource = R.layout.card_empty_add_whatever;
            case Case_Add_Machine -> layout_resource = R.layout.card_empty_add_machine;

        }
        // Passing this as root attaches the inflated layout to the card, so the returned view is
        // the card itself and the lookups below search its new children.
        View view = inflate(getContext(), layout_resource, this);
        img = view.findViewById(R.id.img);
        btn_add = view.findViewById(R.id.btn_add);
        // The button is disabled and used only to show the label and the loading state; card
        // touches drive it through onTouchEvent.
        btn_add.setEnabled(false);
        btn_add.setText(btn_text);
        txt_desc = view.findViewById(R.id.txt_desc);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action keeps the card receiving the rest of the gesture after
        // ACTION_DOWN. The listener fires on each ACTION_UP, wherever the finger is lifted, while
        // ACTION_CANCEL only ends the loading state.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN -> {
                btn_add.startLoading();
            }
            case MotionEvent.ACTION_UP -> {
                btn_add.stopLoading();
                if (onCardClickListener != null)
                    onCardClickListener.onCardClick();
            }
            case MotionEvent.ACTION_CANCEL -> {
                btn_add.stopLoading();
            }
        }
        return true;
    }

    /**
     * Only one listener is held; a later call replaces it, and null stops notification.
     */
    public void setOnCardClickListener(OnCardClickListener onCardClickListener) {
        this.onCardClickListener = onCardClickListener;
    }

    public interface OnCardClickListener {
        void onCardClick();
    }
}
