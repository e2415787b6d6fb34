package app.ads.base

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

/**
 * Receives a review-info result and keeps it on the activity.
 */
class ReviewInfoListener(private val activity: BaseAdActivity) :
    OnCompleteListener<ReviewInfo> {

    override fun onComplete(task: Task<ReviewInfo>) {
        // A failed request leaves the previously stored value unchanged.
        if (task.isSuccessful) {
            // Only stored here; a later success overwrites any earlier value, and nothing is
            // launched.
            activity.reviewInfo = task.result
        }
    }
}
