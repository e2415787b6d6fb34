/*
 * Checks BitmapCache's entry rules. A put over a live bitmap keeps the first one, while a put over
 * a recycled bitmap replaces it. A recycled entry is hidden from get and is gone from the backing
 * cache afterwards.
 */
package net.nend.android.internal.utilities.misc

import android.graphics.Bitmap
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BitmapCacheTest {
    private fun bitmap() = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)

    @Test
    fun liveEntryIsKeptAndRecycledOneReplacedOrHidden() {
        val first = bitmap()
        BitmapCache.put("url", first)
        // Ignored, because the bitmap already stored under "url" has not been recycled.
        BitmapCache.put("url", bitmap())
        assertSame(first, BitmapCache.get("url"))

        first.recycle()
        val second = bitmap()
        // Accepted this time, because the stored bitmap has been recycled.
        BitmapCache.put("url", second)
        assertSame(second, BitmapCache.get("url"))

        second.recycle()
        assertNull(BitmapCache.get("url"))
        // After get met the recycled bitmap, the backing cache has no entry for the key either.
        assertNull(BitmapCache.cache.get("url"))
    }
}
