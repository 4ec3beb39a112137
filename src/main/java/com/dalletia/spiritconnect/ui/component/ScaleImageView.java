/*
 * An ImageView that sizes itself from its drawable's aspect ratio when its measure spec gives zero
 * for only one dimension. With no drawable it measures as 0 by 0. If the calculation throws, the
 * standard ImageView measurement is used instead.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleImageView extends AppCompatImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            Drawable d = getDrawable();

            if(d == null){
                setMeasuredDimension( 0, 0);
            }else {
                // getSize ignores the spec mode, so an UNSPECIFIED spec with size 0 also counts as
                // "not specified" here.
                int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
                int measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);

                if (measuredHeight == 0 && measuredWidth == 0) {
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else if (measuredHeight == 0) {
                    // Height not specified, so default to Drawable
                    measuredHeight = (measuredWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth());
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else if (measuredWidth == 0) {
                    // Width not specified, so default to Drawable
                    measuredWidth = (measuredHeight * d.getIntrinsicWidth() / d.getIntrinsicHeight());
                    setMeasuredDimension(measuredWidth, measuredHeight);
                } else {
                    setMeasuredDimension(measuredWidth, measuredHeight);
                }
            }
        } catch (Exception e){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
