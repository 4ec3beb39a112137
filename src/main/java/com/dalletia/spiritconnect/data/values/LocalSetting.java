package com.dalletia.spiritconnect.data.values;

import com.dalletia.spiritconnect.R;

/**
 * Shared app settings; the default profile image is a mutable static resource id.
 */
public class LocalSetting {

    public static int DefaultProfileImg = R.mipmap.d01 ;

    /** The API host; the setting spirit.api.host (a system property) points it at another server. */
    public static String getApiHost() {
        return System.getProperty("spirit.api.host", "https://api.example");
    }

}
