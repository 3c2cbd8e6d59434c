package rate

import android.content.Context
import android.content.SharedPreferences

/**
 * The preferences file that holds the rating state (the "androidrate_" keys).
 */
object RatePreferences {
  @JvmStatic
  fun getPreferences(context: Context): SharedPreferences {
    return context.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
  }
}
