/*
 * Checks that the application's onCreate turns stored preferences into AppCompat's default night
 * mode, by writing a preference and calling onCreate again. On Q and above the stored string for
 * key_dark_theme decides the mode, and below Q the boolean key_night_mode decides it.
 */
package norvetec.widgetpreview

import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class NightModeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val preferences get() = PreferenceManager.getDefaultSharedPreferences(app)

    @Test
    fun storedThemeBecomesTheNightModeAtStart() {
        // the application has started with nothing stored: the default is applied and stored
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
        // The stored string matches the mode's constant, since MODE_NIGHT_FOLLOW_SYSTEM is -1.
        assertEquals("-1", preferences.getString(app.getString(R.string.key_dark_theme), null))

        // The commit writes the value synchronously, so the onCreate below reads it; the stored
        // "1" maps to MODE_NIGHT_NO, whose constant is 1.
        preferences.edit().putString(app.getString(R.string.key_dark_theme), "1").commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun belowQTheBooleanSettingDecides() {
        // Setting SDK_INT to P makes onCreate take the below-Q branch.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        val key = app.getString(R.string.key_night_mode)
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // With nothing stored, onCreate stores the false default.
        assertTrue(preferences.contains(key))

        preferences.edit().putBoolean(key, true).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }
}
