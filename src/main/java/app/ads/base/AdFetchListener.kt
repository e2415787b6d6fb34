package app.ads.base

import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.tasks.OnCompleteListener
import com.google.android.play.core.tasks.Task

/**
 * Despite its name, it receives a review-info result and keeps it on the activity; the type
 * parameter is unused.
 */
class AdFetchListener<ResultT>(private val activity: BaseAdActivity) :
    OnCompleteListener<ReviewInfo> {

    override fun onComplete(request: Task<ReviewInfo>) {
        // A failed request leaves the previously stored value unchanged.
        if (request.isSuccessful) {
            activity.interstitialAd = request.result
        }
    }
}
