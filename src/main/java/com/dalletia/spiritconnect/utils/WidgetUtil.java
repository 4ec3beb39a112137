/*
 * Static helpers that build and fill views at runtime: a borderless text button, weighted
 * GridLayout cells, profile avatars and remote images. setGridSpace pads a short GridLayout with
 * Space views that use getGridLayout's equal-width params, so a row with fewer children than
 * columns still splits into equal columns. Remote images load through Picasso. Avatars fall back
 * to a mipmap named by a key and then to LocalSetting.DefaultProfileImg.
 */
package com.dalletia.spiritconnect.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class WidgetUtil {


    /**
     * color is a color resource id, resolved with no theme; the transparent background leaves only
     * the text visible.
     */
    public static Button createTextButton(Context context, int color) {
        Button mButton = new Button(context);
        mButton.setTextAppearance(R.style.txt_p2);
        mButton.setTextColor(context.getResources().getColor(color,null ));
        mButton.setBackgroundColor(context.getResources().getColor(R.color.Transparent,null ));
        mButton.setMinWidth(0);
        mButton.setMaxHeight(0);
        mButton.setAllCaps(false);   // 小寫
        // Set after setTextAppearance so this 16sp size overrides any size the style gives.
        mButton.setTextSize(16);

        // Width fills the parent and height wraps the text; these are LinearLayout params,
        // matching a LinearLayout parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mButton.setLayoutParams(layoutParams);

        return mButton;
    }




    /**
     * Width 0 with a column weight of 1 makes GridLayout share the spare width equally among
     * weighted cells, and the UNDEFINED start places the view in the next free cell. A new params
     * object is returned on each call, so each view gets its own.
     */
    public static GridLayout.LayoutParams getGridLayout() {
        GridLayout.LayoutParams mLayoutParams = new GridLayout.LayoutParams();
        mLayoutParams.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,1f);
        mLayoutParams.width = 0;
        return mLayoutParams;
    }

    /**
     * Picks the image by priority: photo_url if non-empty, else the mipmap named by avatar_key,
     * else the default profile image.
     */
    public static void setAvatar(Context mcontext, CircleImageView mImageView, String photo_url, String avatar_key) {


        if(photo_url == null || photo_url.length() <= 0)
        {
            if(avatar_key == null || avatar_key.length() <= 0)
            {
                mImageView.setImageResource(LocalSetting.DefaultProfileImg);
            } else {
                // A key such as "face.png" becomes the resource name "face"; getIdentifier returns
                // 0 when no mipmap has that name, which falls back to the default.
                avatar_key = avatar_key.replace(".png", "");
                int id = mcontext.getResources().getIdentifier(avatar_key, "mipmap", mcontext.getPackageName());
                if(id <=0) id = LocalSetting.DefaultProfileImg;
                mImageView.setImageResource(id);
            }
        } else {
            Picasso.get().load(photo_url).into(mImageView);
        }
    }


    /**
     * A null or empty URL leaves the view unchanged.
     */
    public static void setImage(Context mContext, ImageView imgView, String photo_url) {
        Log.d("setImage", "photo_url:"+photo_url);
        if(photo_url != null && photo_url.length() > 0)
        {
            // CENTER_INSIDE keeps the loading placeholder at its own size; after a successful load
            // the scale type becomes CENTER_CROP so the photo fills the view.
            imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.get()
                    .load(photo_url)
                    .placeholder(R.drawable.loading_anim)
                    .into(imgView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The switch is posted 100 ms later through a Handler on the current
                            // thread's looper rather than applied at once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            }, 100);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d("setImage",e.getMessage());
                        }
                    });
        }
    }

    /**
     * Pads only when there are fewer children than columns. For example, with 3 columns and 1
     * child, 2 spaces are added, so the child takes one third of the width. A grid with as many
     * children as columns, or more, is left unchanged.
     */
    public static void setGridSpace(Context mContext, GridLayout grid) {

        int child_cnt = grid.getChildCount();
        int col = grid.getColumnCount();

        // Fill the remaining columns with spaces so the children keep their width
        if(col > child_cnt)
        {
            int space_cnt = col - child_cnt;

            for(int i = 0; i < space_cnt; i++) {
                Space mSpace = new Space(mContext);
                mSpace.setLayoutParams(WidgetUtil.getGridLayout());
                mSpace.setBackgroundColor(mContext.getColor(R.color.White));
                grid.addView(mSpace);
            }
        }
    }


}
