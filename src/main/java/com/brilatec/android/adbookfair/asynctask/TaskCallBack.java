/*
 * Single-method callback through which an asynchronous task reports whether it succeeded.
 */
package com.brilatec.android.adbookfair.asynctask;

public interface TaskCallBack {
    void TaskCallBack(boolean success);
}
