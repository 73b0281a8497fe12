/*
 * Part of the review stand-in for Play's in-app review service (not rebuilt here; see
 * ReviewManagerFactory): a task that is already complete, so a listener added to it is called
 * at once.
 */
package com.google.android.play.core.tasks;

public class Task<ResultT> {
    private final boolean mSuccessful;
    private final ResultT mResult;

    public Task(boolean successful, ResultT result) {
        mSuccessful = successful;
        mResult = result;
    }

    public boolean isSuccessful() {
        return mSuccessful;
    }

    public ResultT getResult() {
        return mResult;
    }

    public Task<ResultT> addOnCompleteListener(OnCompleteListener<ResultT> listener) {
        listener.onComplete(this);
        return this;
    }
}
