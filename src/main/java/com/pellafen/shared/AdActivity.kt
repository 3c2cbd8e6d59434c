/*
 * Base activity for screens that carry ads, handling ad consent, the in-app purchase that removes
 * ads, sharing and store links, and an in-app review prompt. In onCreate it loads the saved ad
 * flag, restores state after recreation, starts billing and records the launch in the rating
 * preferences, which can end in a review request. A billing answer arrives through
 * setAdvertisingDisabled; when ads are allowed it refreshes consent, and maybeShowConsentForm then
 * shows the form or goes on to showBannerAdIfAvailable, startShowingAds and the subclass's SDK
 * hooks. onResume arms interstitials after a delay, and maybeShowInterstitialAd pauses them after
 * each one is shown. The billing, ad and interstitial flags live in the companion object, so every
 * AdActivity instance in the process shares them.
 */
package com.pellafen.shared

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import java.util.Date
import java.util.concurrent.TimeUnit

import base.BaseActivity
import rate.RatePreferences
import rate.RateUtils

/**
 * Subclasses supply the ad SDK calls through the abstract methods and pick banner views by
 * overriding the resource id properties.
 */
abstract class AdActivity : BaseActivity(), PurchaseStateListener {
  /**
   * Set only by presentConsentForm; nothing in this class reads it back.
   */
  private var mConsentForm: ConsentForm? = null
  /**
   * Null until onCreate fetches it, so consent calls made earlier do nothing because of the safe
   * calls.
   */
  var mConsentInformation: ConsentInformation? = null
  /**
   * Assigned in onCreate; setAdvertisingDisabled writes to it, so calling that before onCreate
   * throws UninitializedPropertyAccessException.
   */
  lateinit var mPrefs: SharedPreferences

  /**
   * Zero means the screen has no legacy banner view; showBannerAdIfAvailable skips the id in that
   * case.
   */
  open val adViewResourceId: Int
    get() = 0

  /**
   * Zero means no anchored adaptive banner. Any other value takes priority over adViewResourceId.
   */
  open val anchoredAdaptiveBannerAdViewResourceId: Int
    get() = 0

  open val anchoredAdaptiveBannerAdUnitStringResId: Int
    get() = R.string.adUnitAnchoredAdaptiveBannerId

  abstract fun initializeAdsSdk(adView: View)

  abstract fun isAdSdkInitialized(): Boolean
  abstract fun isInterstitialAdLoaded(): Boolean
  abstract fun loadBannerAd(adView: View)
  abstract fun maybeLoadInterstitialAd()
  abstract fun showInterstitialAd()
  abstract fun hideAdView()
  /**
   * Only one banner view is started: the legacy id is tried only when the anchored id is 0.
   */
  fun showBannerAdIfAvailable() {
    try {
      // The normal strategy for showing ads, when available, is to show anchored adaptive banner
      // ads, followed by the legacy banner format.
      val anchoredViewResourceId = anchoredAdaptiveBannerAdViewResourceId
      val viewResourceId = adViewResourceId
      if (anchoredViewResourceId != 0) {
        // If the layout lacks the id, findViewById yields null, and passing it to the non-null
        // parameter throws NullPointerException. The catch below swallows it, so the screen simply
        // shows no banner.
        val view = findViewById<View>(anchoredViewResourceId)
        startShowingAds(view)
      } else {
        if (viewResourceId != 0) {
          val view = findViewById<View>(viewResourceId)
          startShowingAds(view)
        }
      }
    } catch (ignored: IllegalStateException) {
    } catch (ignored: NullPointerException) {
    }
  }

  /**
   * Integer division truncates, so 47 hours after install gives 1. If no install date is stored,
   * the 0 default makes this the number of days since the epoch.
   */
  val daysSinceInstall: Int
    get() {
      val installDate = RatePreferences.getPreferences(this).getLong("androidrate_install_date", 0L)
      return ((Date().time - installDate) / TimeUnit.DAYS.toMillis(1L)).toInt()
    }

  /**
   * Passing the stored int through Short wraps large counts, so 32768 reads as -32768.
   */
  val launchCount: Int
    get() = RatePreferences.getPreferences(this).getInt("androidrate_launch_times", 0).toShort().toInt()

  fun isConsentFormAvailable(): Boolean {
    return mConsentInformation?.isConsentFormAvailable == true
  }

  /**
   * The callback is never called when mBillingHelper is null. With cached product details it is
   * called at once, with an empty string if skuId is not in the list. Otherwise a single-item
   * in-app query is sent, and its answer goes through TaskDispatcher.
   */
  fun retrievePrice(skuId: String, function: (String?) -> Unit) {
    if (mBillingHelper != null) {
      val mapper = PriceMapper(function, 0)
      // The list stays uninitialized until the billing helper has loaded it.
      val skuDetailsList = try {
        BillingHelper.skuDetailsList
      } catch (e: UninitializedPropertyAccessException) {
        null
      }
      // An empty cached list is handled like a missing one, so the price is queried again.
      if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
        val skuDetailsListString = skuDetailsList.toString()
        val skuDetails = skuDetailsList.firstOrNull { it.sku == skuId }
        val price: String = skuDetails?.price ?: ""
        mapper.mapper(price)
      } else {
        val skuList: List<String> = listOf(skuId)
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList)
          .setType(BillingClient.SkuType.INAPP).build()
        BillingHelper.billingClient?.querySkuDetailsAsync(
          params,
          TaskDispatcher(1, mapper, skuId)
        )
      }
    }
  }

  /**
   * Does nothing until onCreate has set mBillingHelper. The check itself waits until billing is
   * ready.
   */
  fun isItemPurchased(skuId: String, listener: EmptyMarker) {
    mBillingHelper?.run {
      BillingHelper.ensureBillingReady(this@AdActivity, BillingAction(0, listener, skuId))
    }
  }

  override fun setBillingAvailable(available: Boolean) {
    mIsBillingAvailable = available
  }

  /**
   * Called with the result of the ad-removal purchase check. The flag lives in the companion, so
   * every open AdActivity sees the change.
   */
  override fun setAdvertisingDisabled(disabled: Boolean) {
    mIsAdvertisingDisabled = disabled
    if (!disabled) {
      val paramsBuilder = ConsentRequestParameters.Builder()
      paramsBuilder.setAdMobAppId(getString(R.string.admob_app_id))
      val params = paramsBuilder.build()
      // Ads start from the success callback, or at once when the update fails.
      val consentListener = ConsentListener(this)
      mConsentInformation?.requestConsentInfoUpdate(
        this,
        params,
        consentListener,
        consentListener
      )
    } else {
      // Let the calling activity know that ads were removed, and hide this screen's banner.
      setResult(Activity.RESULT_OK)
      hideAdView()
    }
    // The flag is written in both branches. A fresh onCreate reads it back, and the default true
    // means ads are allowed until a purchase is found.
    mPrefs.edit().putBoolean(SHOW_ADS_PREFERENCE_KEY, !disabled).apply()
  }
  @Suppress("UNUSED_PARAMETER")
  fun removeAds(view: View) = removeAds()
  @Suppress("UNUSED_PARAMETER")
  fun showAdSettings(view: View) {
    showConsentForm()
  }
  /**
   * The empty lambda is the failure listener, so a form that fails to load is ignored without
   * notice.
   */
  fun showConsentForm() {
    UserMessagingPlatform.loadConsentForm(this,
      ConsentListener(this),
      {
      })
  }
  /**
   * Subclasses return true in debug builds, which makes linkToMarket send "debug" as the referrer
   * source.
   */
  open fun isDebugBuild(): Boolean {
    return false
  }
  @Suppress("UNUSED_PARAMETER")
  fun shareApp(view: View) {
    val packageName = packageName
    // The share text is the web store page for this app's own package.
    val appLink = "https://play.google.com/store/apps/details?id=" + packageName
    val shareIntent = Intent(Intent.ACTION_SEND)
    shareIntent.type = "text/plain"
    shareIntent.putExtra(
      Intent.EXTRA_SUBJECT,
      getString(R.string.action_share)
    )
    shareIntent.putExtra(Intent.EXTRA_TEXT, appLink)
    // When no app can take the share, ActivityNotFoundException is caught and nothing happens.
    try {
      startActivity(
        Intent.createChooser(
          shareIntent,
          getString(R.string.title_share_via)
        )
      )
    } catch (ignored: ActivityNotFoundException) {
    }
  }

  @Suppress("UNUSED_PARAMETER")
  fun showLicenses(view: View) {
    startActivity(Intent(this, OssLicensesMenuActivity::class.java))
  }

  @Suppress("UNUSED_PARAMETER")
  fun showPrivacyPolicy(view: View) {
    val uriString = getString(R.string.privacy_policy_uri)
    val uri = Uri.parse(uriString)
    startActivity(
      Intent(
        Intent.ACTION_VIEW, uri
      )
    )
  }

  fun linkToMarket(view: View) {
    val packageName = packageName
    linkToMarket(packageName)
  }

  /**
   * Returns null when mBillingHelper is unset, and no purchase starts in that case.
   */
  fun startBuy(activity: Activity, skuId: String): Unit? {
    return mBillingHelper?.run {
      BillingHelper.ensureBillingReady(activity, BillingAction(1, activity, skuId))
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Fetched before anything else so that later consent calls on this instance have a target.
    mConsentInformation = UserMessagingPlatform.getConsentInformation(this)

    // Use the application's default preferences, i.e. not an activity's own preferences.
    mPrefs = getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

    // On a fresh start only a stored "no ads" becomes true. Otherwise the flag keeps its value,
    // which can still be null, and shouldShowAds treats null as "don't show".
    if (savedInstanceState == null) {
      if (!mPrefs.getBoolean(SHOW_ADS_PREFERENCE_KEY, true)) {
        mIsAdvertisingDisabled = true
      }
    } else {
      // Restore the flags saved in onSaveInstanceState().
      if (mIsBillingAvailable == null) {
        mIsBillingAvailable = savedInstanceState.getBoolean(
          IS_BILLING_AVAILABLE_TAG
        )
      }
      if (mIsAdvertisingDisabled == null) {
        mIsAdvertisingDisabled = savedInstanceState.getBoolean(
          IS_ADVERTISING_DISABLED_TAG
        )
      }
    }

    // Get a BillingHelper instance for use in determining whether to show
    // ads.
    BillingHelper.appInstance = this
    // Once billing is ready, load the product details (for the price and the purchase flow) and
    // decide on ads from the purchases.
    BillingHelper.ensureBillingReady(this) {
      val skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(productIdList)
        .setType(BillingClient.SkuType.INAPP).build()
      BillingHelper.billingClient?.querySkuDetailsAsync(skuDetailsParams) { billingResult, skuDetailsList ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
          BillingHelper.skuDetailsList = ArrayList(skuDetailsList)
        }
      }
      BillingHelper.purchaseDisableAds(this)
    }
    // Read after ensureBillingReady is called, so billing starts even though mBillingHelper is
    // still null here on the first launch.
    mBillingHelper = BillingHelper.INSTANCE

    // Double-checked creation: the second null test inside the lock stops two threads from each
    // building a monitor.
    if (RateMonitor.instance == null) {
      synchronized(RateMonitor::class.java) {
        if (RateMonitor.instance == null) {
          RateMonitor.instance = RateMonitor(applicationContext)
        }
      }
    }
    val rateMonitor = RateMonitor.instance!!
    // Wait 4 days after install, and 9 days between reminders.
    rateMonitor.installDaysMillis = 4 * 86400000L
    rateMonitor.remindIntervalMillis = 9 * 86400000L

    // Record this launch.
    val monitorContext = rateMonitor.context
    // A zero install date marks the first launch. It writes the defaults, and this launch counts
    // as 1.
    if (RatePreferences.getPreferences(monitorContext).getLong("androidrate_install_date", 0L) == 0L) {
      RatePreferences.getPreferences(monitorContext).edit()
        .putString("androidrate_365_day_period_dialog_launch_times", ":0y0-0:")
        .putLong("androidrate_dialog_first_launch_time", 0L)
        .putLong("androidrate_install_date", Date().time)
        .putInt("androidrate_launch_times", 1)
        .putLong("androidrate_remind_interval", 0L)
        .putInt("androidrate_remind_launches_number", 0)
        .putLong("androidrate_version_code", RateUtils.getLongVersionCode(monitorContext))
        .putString("androidrate_version_name", RateUtils.getVersionName(monitorContext))
        .apply()
      // When the agree flag is missing or true, true is written explicitly, so the check at the
      // review gate finds a stored value.
      if (monitorContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
          .getBoolean("androidrate_is_agree_show_dialog", true)) {
        RatePreferences.getPreferences(monitorContext).edit()
          .putBoolean("androidrate_is_agree_show_dialog", true).apply()
      }
    } else {
      // The count goes up through Short, so it wraps at 32767 in the same way launchCount does.
      val launchTimes =
        (RatePreferences.getPreferences(monitorContext).getInt("androidrate_launch_times", 0).toShort() + 1).toShort()
      RatePreferences.getPreferences(monitorContext).edit()
        .putInt("androidrate_launch_times", launchTimes.toInt()).apply()
      // A changed version code or name since the last launch is written back, so the stored values
      // follow app updates.
      if (RateUtils.getLongVersionCode(monitorContext)
        != monitorContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
          .getLong("androidrate_version_code", 0L)) {
        RatePreferences.getPreferences(monitorContext).edit()
          .putLong("androidrate_version_code", RateUtils.getLongVersionCode(monitorContext)).apply()
      }
      if (!RateUtils.getVersionName(monitorContext).equals(
          monitorContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
            .getString("androidrate_version_name", ""))) {
        RatePreferences.getPreferences(monitorContext).edit()
          .putString("androidrate_version_name", RateUtils.getVersionName(monitorContext)).apply()
      }
    }

    // Request an in-app review once the rating conditions are met.
    val rateContext = rateMonitor.context
    if (RatePreferences.getPreferences(rateContext).getBoolean("androidrate_is_agree_show_dialog", true)
      && RatePreferences.getPreferences(rateContext).getInt("androidrate_launch_times", 0).toShort() >= 4) {
      val installDate = RatePreferences.getPreferences(rateContext).getLong("androidrate_install_date", 0L)
      val installDaysMillis = rateMonitor.installDaysMillis
      if (Date().time - installDate >= installDaysMillis) {
        // The remind gate applies only when both the configured interval and a stored start are
        // nonzero. The return leaves onCreate, so any code added below this point would also be
        // skipped.
        if (rateMonitor.remindIntervalMillis != 0L
          && RatePreferences.getPreferences(rateContext).getLong("androidrate_remind_interval", 0L) != 0L) {
          val remindIntervalStart = RatePreferences.getPreferences(rateContext).getLong("androidrate_remind_interval", 0L)
          val remindIntervalMillis = rateMonitor.remindIntervalMillis
          if (Date().time - remindIntervalStart < remindIntervalMillis) {
            return
          }
        }
        // Every custom event must have reached its required count.
        val customEventsCounts = rateMonitor.customEventsCounts
        // An empty map skips this gate. Otherwise any single event below its required count stops
        // the prompt.
        if (!customEventsCounts.isEmpty()) {
          for (entry in customEventsCounts.entries) {
            val key = entry.key as String
            val requiredCount = entry.value as Short
            if (rateContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
                .getInt("androidrate_custom_event_prefix_$key", 0).toShort() < requiredCount) {
              return
            }
          }
        }
        // Whole days since the first dialog launch time, grouped into 365-day periods. For
        // example, 400 days gives years 1 and a day-of-period value of 35.
        val days = ((Date().time - rateContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
          .getLong("androidrate_dialog_first_launch_time", 0L)) / 86400000L).toInt().toShort()
        val years = (days / 365).toByte()
        val ratePrefs = rateContext.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE)
        var launchTimes = ":0y0-0:"
        val storedLaunchTimes = ratePrefs.getString("androidrate_365_day_period_dialog_launch_times", ":0y0-0:")
        if (storedLaunchTimes != null) {
          // Entries have the form ":<day>y<period>-<count>:". For example, with years 0, ":0y0-0:"
          // becomes ":0:", which leaves only the counts of the current period.
          launchTimes = storedLaunchTimes.replace(Regex(":(0|[1-9][0-9]*)y" + years.toInt() + "-"), ":")
        }
        // Drop the entries that are older than the current 365-day period.
        if (years > 0) {
          var dayOfYear = (days % 365).toShort()
          // With days 400, this removes the period-0 prefixes for days 35 through 364.
          while (dayOfYear < 365) {
            launchTimes = launchTimes.replace(Regex(":" + dayOfYear + "y" + (years - 1) + "-"), ":")
            dayOfYear++
          }
        }
        // Any entry still in full form, meaning it belongs to another period, is removed
        // completely.
        val cleanedLaunchTimes =
          launchTimes.replace(Regex(":(0|[1-9][0-9]*)y(0|[1-9][0-9]*)-(0|[1-9][0-9]*):"), ":")
        // The outer colons are stripped before splitting. ":" or "::" yields an empty list and a
        // total of 0, while ":0:" yields ["0"].
        val dialogLaunchTimes = (if (cleanedLaunchTimes.length > 2)
          cleanedLaunchTimes.substring(1, cleanedLaunchTimes.length - 1)
        else cleanedLaunchTimes).split(":").dropLastWhile { it.isEmpty() }
        var totalLaunchTimes: Short = 0
        for (dialogLaunchTime in dialogLaunchTimes) {
          totalLaunchTimes = (dialogLaunchTime.toShort() + totalLaunchTimes).toShort()
        }
        // The review is requested only while fewer than 5 dialog launches are counted in the
        // current period.
        if (totalLaunchTimes < 5) {
          val applicationContext = applicationContext
          val context = applicationContext ?: this
          val reviewManager = ReviewManagerFactory.create(context)
          val task = reviewManager.requestReviewFlow()
          // The same completion handler runs on success and failure; it launches the review flow
          // only on success.
          task.addOnCompleteListener(TaskDispatcher(0, reviewManager, this))
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Billing answers (a purchase made here) go to the screen in front.
    BillingHelper.appInstance = this
    // When ads are not allowed, which includes while the flag is still null, no interstitial work
    // happens.
    if (shouldShowAds()) {
      if (!mShouldBeginShowingInterstitialAds) {
        // Interstitials become eligible 5 seconds after the first resume. The flag is static, so
        // later screens start with it already set.
        performAfterDelay(5000L, InterstitialFlagSetter.showFlagSetter)
      }

      // Prepare the next interstitial, regardless of readiness.
      maybeLoadInterstitialAd()

      // Try to show an interstitial, iff an ad is prepared.
      maybeShowInterstitialAd()
      // Checks the purchase again on each resume, so a purchase made elsewhere can turn ads off
      // here.
      if (mBillingHelper != null) BillingHelper.purchaseDisableAds(this)
    } else {
      // Ads removed while this screen was in the background.
      hideAdView()
    }
  }

  /**
   * Every condition must hold. A shown ad starts the default 15-second pause, which blocks the
   * next one until the timer clears the wait flag.
   */
  fun maybeShowInterstitialAd() {
    if (shouldShowAds() && !mShouldWaitBeforeShowingNextInterstitial && mShouldBeginShowingInterstitialAds && isInterstitialAdLoaded() && !isUserDriving()) {
      showInterstitialAd()
      pauseInterstitialAds()
    }
  }

  /**
   * Subclasses can return true to hold interstitials back.
   */
  open fun isUserDriving(): Boolean {
      return false
  }

  public override fun onSaveInstanceState(outState: Bundle) {
    // Save the preference and state flags.
    super.onSaveInstanceState(outState)
    // Only non-null flags are saved. A missing key later reads back as false in onCreate.
    mIsBillingAvailable?.let { outState.putBoolean(IS_BILLING_AVAILABLE_TAG, it) }
    mIsAdvertisingDisabled?.let { outState.putBoolean(IS_ADVERTISING_DISABLED_TAG, it) }
  }

  public override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    // This answers the RESULT_OK that setAdvertisingDisabled sets on the child screen when ads are
    // turned off there.
    if (requestCode == ABOUT_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      hideAdView()
    }
  }

  /**
   * The target comes from appPackageName, while the referrer names this app (or "debug"). This
   * lets other apps be linked with a source tag.
   */
  open fun linkToMarket(appPackageName: String) {
    val packageName = if (isDebugBuild()) "debug" else packageName
    val referrerParam = "&referrer=utm_source%3D" + packageName + "%26utm_medium%3Dabout-app-link%26anid%3Dadmob"
    // The market scheme opens the store app. If it cannot be resolved, the https page is tried,
    // and a second failure is ignored.
    var appUri = Uri.parse("market://details?id=$appPackageName$referrerParam")
    val intent = Intent(Intent.ACTION_VIEW, appUri)
    try {
      startActivity(intent)
    } catch (ignored: ActivityNotFoundException) {
      // Open in browser when Google Play Store cannot be accessed.
      appUri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + referrerParam)
      try {
        startActivity(Intent(Intent.ACTION_VIEW, appUri))
      } catch (ignored: ActivityNotFoundException) {
      }
    }
  }

  /**
   * SDK initialization is passed the view, and the subclass loads the banner afterwards. Only an
   * SDK that is already initialized loads the banner directly.
   */
  open fun startShowingAds(adView: View) {
    if (!shouldShowAds()) {
      hideAdView()
      return
    }
    if (isAdSdkInitialized()) {
      loadBannerAd(adView)
    } else {
      initializeAdsSdk(adView)
    }
  }

  fun shouldShowAds(): Boolean {
    // Only an explicit false shows ads. Both null (not yet known) and true hide them.
    return mIsAdvertisingDisabled == false
  }

  /**
   * Launches the purchase flow for the ad-removal product once billing is ready. Returns null
   * without acting if billing was never set up.
   */
  fun removeAds(): Unit? {
    return mBillingHelper?.run {
      BillingHelper.ensureBillingReady(
        this@AdActivity,
        BillingAction(1, this@AdActivity, this@AdActivity.getString(R.string.disable_ads_sku_id))
      )
    }
  }

  /**
   * Subclasses can add products. All of them are queried together in onCreate and cached for
   * retrievePrice.
   */
  open val productIdList: List<String>
    get() = listOf(getString(R.string.disable_ads_sku_id))

  /**
   * The callback runs once, when the countdown ends.
   */
  fun performAfterDelay(delayMillis: Long, function: () -> Unit) {
    CallbackCountDownTimer(delayMillis, function).start()
  }

  fun pauseInterstitialAds(delayMillis: Long = 15000L) {
    mShouldWaitBeforeShowingNextInterstitial = true
    // A new pause replaces the running one, so the 15 s pause of a shown ad does not end the
    // 5 minutes that a click on it starts.
    mInterstitialPauseTimer?.cancel()
    mInterstitialPauseTimer = CallbackCountDownTimer(delayMillis, InterstitialFlagSetter.endWaitFlagSetter).start()
  }

  /**
   * The price is fetched once per process. After adRemovalPrice is set, later calls do nothing.
   */
  fun retrieveAdRemovalPrice() {
    if (adRemovalPrice == null) {
      retrievePrice(getString(R.string.disable_ads_sku_id), AdRemovalPriceSetter.INSTANCE)
    }
  }

  companion object {
    const val IS_ADVERTISING_DISABLED_TAG = "is_advertising_disabled_tag"
    const val IS_BILLING_AVAILABLE_TAG = "is_billing_available_tag"
    @JvmField
    var adRemovalPrice: String? = null
    @JvmField
    var mBillingHelper: BillingHelper? = null
    /**
     * Flags controlling when interstitial ads may be shown.
     */
    @JvmField
    var mShouldBeginShowingInterstitialAds = false
    @JvmField
    var mShouldWaitBeforeShowingNextInterstitial = false
    @JvmField
    var mIsAdvertisingDisabled: Boolean? = null
    @JvmField
    var mIsBillingAvailable: Boolean? = null
    @JvmField
    var mInterstitialCountThisSession = 0
    /**
     * Held statically so that a later pause can cancel the running timer, even one started from
     * another screen.
     */
    private var mInterstitialPauseTimer: CountDownTimer? = null
    const val ABOUT_ACTIVITY_REQUEST_CODE = 89
    const val SHOW_ADS_PREFERENCE_KEY = "show_ads_preference_key"
    const val UPGRADE_PROMPT_LAST_SHOWN_DATE_PREFERENCE_KEY = "upgrade_prompt_last_shown"
    private const val TAG = "AdActivity"

    // Shows the consent form when one is required and available; otherwise starts showing ads.
    @JvmStatic
    fun maybeShowConsentForm(activity: AdActivity) {
      activity.mConsentInformation?.consentStatus
      // Consent status REQUIRED: ask for consent.
      if (activity.mConsentInformation?.consentStatus == ConsentInformation.ConsentStatus.REQUIRED && activity.mConsentInformation?.isConsentFormAvailable == true) {
        try {
          activity.showConsentForm()
        } catch (ignored: WindowManager.BadTokenException) {
        }
      } else {
        activity.showBannerAdIfAvailable()
      }
    }

    @JvmStatic
    fun presentConsentForm(activity: AdActivity, consentForm: ConsentForm) {
      // The form is kept on the activity before showing, and the no-op listener ignores its
      // dismissal.
      activity.mConsentForm = consentForm
      consentForm.show(activity, NoOpListener())
    }
  }

}
