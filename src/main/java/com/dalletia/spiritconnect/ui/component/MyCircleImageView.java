/*
 * Circular avatar view that inflates widget_image_circle, which holds a CircleImageView and a
 * loading image. The image comes from a URL loaded by Picasso, a mipmap resource found by file
 * name, or a resource id, Uri or Bitmap given directly. set chooses among them: a non-empty URL
 * first, then a photo name, then LocalSetting.DefaultProfileImg. While a URL loads, the circle is
 * hidden and a spinning loading image shows; the Picasso callbacks or setResource swap them back.
 */
package com.dalletia.spiritconnect.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalletia.spiritconnect.R;
import com.dalletia.spiritconnect.data.values.LocalSetting;
import com.dalletia.spiritconnect.utils.GeneralUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyCircleImageView extends LinearLayout {
    private static final String TAG = "widget_img_circle";
    private CircleImageView img;
    private ImageView loading;
    private Context mContext;
    private GeneralUtil mGeneralUtil;

    /**
     * Only the constructor used for inflation from XML is defined. The loading image starts
     * hidden.
     */
    public MyCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Log.d(TAG,"MyCircleImageView");
        mContext = context;
        mGeneralUtil = new GeneralUtil(mContext);
        View layout = inflate(getContext(), R.layout.widget_image_circle, this);
        img = layout.findViewById(R.id.img);
        loading = layout.findViewById(R.id.loading);
        loading.setVisibility(View.GONE);
    }

    public void setBorderColor(int color) {
        img.setBorderColor(color);
    }

    public void loadUrl(String url) {
        Log.d(TAG,"loadUrl:" + url);
        // The image is hidden while loading; it becomes visible again in the Picasso success
        // callback or when a local resource is set.
        img.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loading.setImageResource(R.drawable.ic_loading);
        loading.setAnimation(mGeneralUtil.getLoadingAnim());

        // With a null or empty URL no request is made, so the spinner stays visible and the circle
        // hidden until setResource is called.
        if(url!=null && !url.isEmpty()) {
            Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.loading_anim)
                    .into(img,new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(TAG,"onSuccess");
                            img.setVisibility(View.VISIBLE);
                            loading.setVisibility(View.GONE);
                            loading.clearAnimation();
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d(TAG,"onError:" + e.getMessage());
                            // On failure both views are hidden, which leaves the widget blank.
                            img.setVisibility(View.GONE);
                            loading.setVisibility(View.GONE);
                            loading.clearAnimation();
                        }
                    });
        }
    }

    public void setResource(int resId) {
        Log.d(TAG,"setResource");
        // Cancelling the pending Picasso request keeps a slower URL load from later overwriting
        // this image and changing visibility in its callback.
        Picasso.get().cancelRequest(img);
        img.setImageResource(resId);
        img.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        loading.clearAnimation();
    }
    /**
     * Unlike setResource, setUri and setBitmap leave visibility and any pending Picasso request as
     * they are.
     */
    public void setUri(Uri uri) {
        Log.d(TAG,"setUri");
        img.setImageURI(uri);
    }
    public void setBitmap(Bitmap bitmap) {
        Log.d(TAG,"setUri");
        img.setImageBitmap(bitmap);
    }

    public void setResourceName(String imgName) {
        Log.d(TAG,"setResourceName");
        // Every ".png" is removed before the mipmap lookup, e.g. "avatar_3.png" becomes
        // "avatar_3". imgName must not be null, since replace is called on it.
        String resName  = imgName.replace(".png","");
        int resId = mContext.getResources().getIdentifier(
                resName, "mipmap", mContext.getPackageName());
        // getIdentifier returns 0 when no mipmap has that name, so the default profile image is
        // used instead.
        if(resId<=0) {
            resId = LocalSetting.DefaultProfileImg;
        }
        setResource(resId);
    }

    public void set(String url,String photo_name) {
        Log.d(TAG,"set => url:" + url + ",photo_name:" + photo_name);
        if(url!=null && !url.isEmpty() ) {
            loadUrl(url);
        } else {
            if(photo_name!=null && !photo_name.isEmpty() ) {
                // Same lookup and fallback as setResourceName, applied to photo_name.
                int resName  =
                        mContext.getResources().getIdentifier(
                                photo_name.replace(".png",""), "mipmap", mContext.getPackageName());
                if(resName<=0) {
                    resName = LocalSetting.DefaultProfileImg;
                }
                setResource(resName);
            }  else {
                setResource(LocalSetting.DefaultProfileImg);
            }
        }
    }
}
