package com.google.ads.mediation.nend

import net.nend.android.internal.utilities.misc.PluginDetector
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A loader under one of the names PluginDetector knows, as the mediation adapter would call it. */
class NativeAdLoader {
    /**
     * Detection depends on the call passing through a class of this name and package.
     */
    fun load() = PluginDetector.isCalledFromPlugin()
}

class PluginDetectorTest {
    @Test
    fun callThroughAKnownLoaderIsDetected() {
        assertTrue(NativeAdLoader().load())
        // A direct call from the test is not detected.
        assertFalse(PluginDetector.isCalledFromPlugin())
    }
}
