/*
 * Request model uploading a group training batch for one class in one organization, with one
 * WorkoutSummaryWithDetailReq per workout.
 */
package com.dalletia.spiritconnect.data.apiModels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgGroupTrainingWorkoutDataReq {

    @SerializedName("org_id")
    public String org_id;

    @SerializedName("class_id")
    public String class_id;

    @SerializedName("batch_id")
    public String batch_id;

    @SerializedName("lst_workout_data")
    public List<WorkoutSummaryWithDetailReq> lst_workout_data;
}
