/*
 * Applies the saved dark-theme setting as the app-wide night mode before the rest of startup runs.
 * Below Android Q it reads a boolean preference and maps it to forced night or day. From Q on it
 * reads a string preference that holds a night-mode constant. In both branches the resolved value,
 * default included, is written back, so the preference exists afterwards.
 */
package app.ads.base

import android.app.Application
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import app.ads.R

open class BaseAdApplication : Application() {

    override fun onCreate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val nightModeDefault = resources.getBoolean(R.bool.night_mode_value_default)
            val nightModeValue =
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .getBoolean(getString(R.string.key_night_mode), nightModeDefault)

            /*
             * Update preference key when version of android is less than Q (29)
             */
            PreferenceManager
                    .getDefaultSharedPreferences(this).edit()
                    .putBoolean(getString(R.string.key_night_mode), nightModeValue).apply()

            AppCompatDelegate.setDefaultNightMode(
                    if (nightModeValue) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
        } else {
            // The stored or default string must parse as an integer, since toInt throws otherwise.
            // The number is passed straight to setDefaultNightMode.
            val themeValue = (PreferenceManager.getDefaultSharedPreferences(this)
                    .getString(
                            getString(R.string.key_dark_theme),
                            null
                    ) ?: getString(R.string.dark_theme_value_default)).toInt()

            /*
             * Update preference key when version of android is Q (29) or higher
             */
            PreferenceManager
                    .getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.key_dark_theme), themeValue.toString()).apply()

            AppCompatDelegate.setDefaultNightMode(themeValue)
        }

        super.onCreate()
    }
}
