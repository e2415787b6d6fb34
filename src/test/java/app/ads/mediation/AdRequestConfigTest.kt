/*
 * Checks that AdRequestConfig hands back, from location, the very Location instance it was built
 * with, compared by identity rather than by equality.
 */
package app.ads.mediation

import android.location.Location
import app.ads.Gender
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdRequestConfigTest {
    @Test
    fun locationIsKept() {
        val location = Location("gps")
        assertSame(location, AdRequestConfig(null, Gender.FEMALE, emptySet(), true, location).location)
    }
}
