/*
 * Asks the in-app review API for a review flow and reports the outcome to native code as
 * RATE_DID_END_SUCCESS or RATE_DID_END_FAILED. The flow is launched only when the ReviewInfo
 * request succeeds.
 */
package org.cocos2dx.store;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import org.cocos2dx.cpp.LLAppActivity;
import org.cocos2dx.tools.LLSystemHelp;

public class RatingAPI {
    private final static String TAG = "cocos2dj::RatingAPI";

    private static final boolean debugClass = false;

    public static void tryNativeRate(LLAppActivity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // The listener runs asynchronously, so tryNativeRate returns before any notification is
        // sent.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    // Reported as success whatever the outcome of the review flow
                    LLSystemHelp.cppLLnotify("RATE_DID_END_SUCCESS");
                });
            } else {
                // Only a failed ReviewInfo request reaches this branch.
                LLSystemHelp.cppLLnotify("RATE_DID_END_FAILED");
            }
        });
    }
}
