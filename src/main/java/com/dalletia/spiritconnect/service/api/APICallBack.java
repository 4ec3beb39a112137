package com.dalletia.spiritconnect.service.api;

/**
 * Project: Spirit Connect
 */
public interface APICallBack {
    /**
     * Called on the UI thread from onPostExecute with the finished response.
     */
    void onTaskComplete(APIResponse result);
}
