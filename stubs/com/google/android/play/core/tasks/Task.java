package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Task of the Play Core library, written for this project: a task that has already
 * succeeded with its result; success listeners are called on the main thread, after the caller
 * returns, as the real asynchronous flow would call them.
 */
public class Task<ResultT> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final ResultT mResult;

    public Task(ResultT result) {
        mResult = result;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(mResult);
            }
        });
        return this;
    }
}
