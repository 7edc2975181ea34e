// Stand-in for Play In-App Review's ReviewManagerFactory: the review flow completes at once and is counted.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManagerFactory {

    // Stand-in only: how many review flows were launched in this process.
    public static int reviewFlowsLaunched = 0;

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Tasks.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                reviewFlowsLaunched++;
                return Tasks.forResult(null);
            }
        };
    }
}
