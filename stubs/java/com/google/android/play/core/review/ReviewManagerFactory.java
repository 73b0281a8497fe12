/*
 * Review stand-in for Play's in-app review service, which can't be had here and is not rebuilt.
 * requestReviewFlow gives a completed, successful task, unless a test's own call
 * (setRequestsFail) makes it fail; launchReviewFlow gives a completed task, as Play does whether
 * or not the user reviewed.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public final class ReviewManagerFactory {
    private static boolean sRequestsFail = false;

    private ReviewManagerFactory() {
    }

    /** For a test's own call: makes the review requests fail or succeed. */
    public static void setRequestsFail(boolean fail) {
        sRequestsFail = fail;
    }

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return sRequestsFail ? new Task<>(false, null) : new Task<>(true, new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return new Task<>(true, null);
            }
        };
    }
}
