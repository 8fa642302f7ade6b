package com.google.android.play.core.tasks;

/**
 * Stand-in for OnSuccessListener of the Play Core library, written for this project.
 */
public interface OnSuccessListener<ResultT> {
    void onSuccess(ResultT result);
}
