/*
 * Part of the review stand-in for Play's in-app review service (not rebuilt here; see
 * ReviewManagerFactory): the listener of a task's end.
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
