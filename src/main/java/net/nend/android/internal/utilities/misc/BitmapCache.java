/*
 * Process-wide cache of decoded bitmaps keyed by URL, limited by size in KB with
 * least-recently-used eviction; a recycled bitmap counts as absent.
 */
package net.nend.android.internal.utilities.misc;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {
    public static final int MAX_MEMORY_KB = (int) (Runtime.getRuntime().maxMemory() / 1024);
    /**
     * One eighth of the heap limit in KB, e.g. a 256 MB heap gives 262144 / 8 = 32768 KB.
     */
    public static final int CACHE_SIZE_KB = MAX_MEMORY_KB / 8;

    public static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE_KB) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            // Measured in KB to match the budget; a bitmap under 1 KB counts as 0.
            return value.getByteCount() / 1024;
        }
    };

    public static void put(String url, Bitmap image) {
        Bitmap cachedBitmap = get(url);
        if (cachedBitmap == null || cachedBitmap.isRecycled()) {
            cache.put(url, image);
        }
    }

    public static Bitmap get(String url) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(url);
            return null;
        }

        return bitmap;
    }
}
