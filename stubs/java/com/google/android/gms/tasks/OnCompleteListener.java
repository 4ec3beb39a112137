// Stand-in for Google Play services Tasks (com.google.android.gms:play-services-tasks), which
// cannot be had for this build. NOT the real SDK: only what the app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
