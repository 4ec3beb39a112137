package com.dalletia.spiritconnect.data.apiModels;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Attachment on a message, read from the server by Gson.
 */
public class AttachFileInfo implements Serializable {
    @SerializedName("file_id")
    public String file_id;
    @SerializedName("file_extension_name")
    public String file_extension_name;
    @SerializedName("filename")
    public String filename;
    @SerializedName("file_url")
    public String file_url;

    /**
     * The fields below have no serialized name and are set only within the app, not by the server.
     * The uri is transient: a Uri is not Serializable (OrgNotificationReq holding this class goes
     * into a Bundle).
     */
    public transient Uri uri;
    public boolean isAdd;

}
