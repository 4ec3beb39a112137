package com.dalletia.spiritconnect.data.values;

import com.dalletia.spiritconnect.R;

/**
 * Shared app settings; the default profile image is a mutable static resource id.
 */
public class LocalSetting {

    public static int DefaultProfileImg = R.mipmap.d01 ;

    public static String getApiHost() {
        return "https://api.example";
    }

}
