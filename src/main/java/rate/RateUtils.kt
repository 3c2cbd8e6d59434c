package rate

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/**
 * Version of the installed app, as recorded with the rating state.
 */
object RateUtils {
  @JvmStatic
  fun getLongVersionCode(context: Context): Long {
    return PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
  }

  @JvmStatic
  fun getVersionName(context: Context): String? {
    return context.packageManager.getPackageInfo(context.packageName, 0).versionName
  }
}
