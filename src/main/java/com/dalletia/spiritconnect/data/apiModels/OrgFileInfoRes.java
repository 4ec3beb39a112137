/*
 * Reply carrying the id of a stored file.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

public class OrgFileInfoRes {

    @SerializedName("file_id")
    public String file_id;

}
