/*
 * Tests ads, in-app billing, the About screen and the review prompt, starting from MainActivity,
 * with BillingClient and ConsentInformation driven through their ForTest hooks. State in
 * BillingHelper, AdActivity and RateMonitor lives in static fields, so reset clears it before
 * every test and forgetPurchases drops purchases after each one. Interstitial timing is stepped
 * through by advancing looper time with idleFor, and a pause followed by resume marks each return
 * to the screen, where an ad may be shown.
 */
package com.pellafen.shared

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingClient
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.ump.ConsentInformation
import com.pellafen.price.comparison.MainActivity
import com.pellafen.price.comparison.RetailStandIn
import com.pellafen.price.comparison.ResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import rate.RatePreferences
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Ads, billing, About and rating, from the launcher's MainActivity on the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class AdsBillingTest {
	companion object {
		@BeforeClass @JvmStatic fun startStandIn() { RetailStandIn.base }
	}

	private val looper get() = shadowOf(Looper.getMainLooper())
	private val app get() = RuntimeEnvironment.getApplication()

	/** A purchase made here stays out of later test classes, which expect the unpaid default. */
	@After
	fun forgetPurchases() = BillingClient.resetForTest()

	@Before
	fun reset() {
		BillingClient.resetForTest()
		// With consent reported as not required, ads load without any consent form.
		ConsentInformation.setStatusForTest(ConsentInformation.ConsentStatus.NOT_REQUIRED, false)
		// Nulled so the next activity builds new billing and ad state rather than reusing state
		// from the previous test.
		BillingHelper.billingClient = null
		BillingHelper.appInstance = null
		BillingHelper.skuDetailsList = null
		AdActivity.mIsAdvertisingDisabled = null
		AdActivity.adRemovalPrice = null
		AdActivity.mShouldBeginShowingInterstitialAds = false
		AdActivity.mShouldWaitBeforeShowingNextInterstitial = false
		AdActivity.mInterstitialCountThisSession = 0
		RateMonitor.instance = null
	}

	/**
	 * Left unbuilt, so a test can run create alone to stand for a restart without resuming.
	 */
	private fun start(): ActivityController<MainActivity> =
		Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

	private fun launch(): ActivityController<MainActivity> = start().setup().also { looper.idle() }

	/**
	 * Builds whichever activity the source last started, taking that intent off its queue.
	 */
	private inline fun <reified T : Activity> follow(from: Activity): T =
		Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get().also { looper.idle() }

	private fun banner(a: Activity): ViewGroup = a.findViewById(R.id.adView)

	/**
	 * The banner counts as shown only when visible and holding exactly one child.
	 */
	private fun bannerShown(a: Activity) = banner(a).visibility == View.VISIBLE && banner(a).childCount == 1

	private fun results(main: MainActivity): ResultsActivity {
		main.findViewById<TextView>(R.id.search_field).text = "kettle"
		main.findViewById<View>(R.id.search_button).performClick()
		// Three seconds of looper time let the results screen's delayed work run before the
		// asserts.
		return follow<ResultsActivity>(main).also { looper.idleFor(Duration.ofSeconds(3)) }
	}

	private fun click(a: Activity, text: Int) {
		val found = ArrayList<View>()
		a.window.decorView.findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT)
		// single fails the test if the text matches no view or more than one.
		found.single().performClick()
		looper.idle()
	}

	@Test
	fun unpaidShowsAdsAndACancelledPurchaseKeepsThem() {
		val main = launch().get()
		// Launch loads the product details: exactly one product, remove_ads.
		assertEquals("remove_ads", BillingHelper.skuDetailsList.single().sku)
		assertTrue(bannerShown(main))
		val results = results(main)
		val removeAds = results.findViewById<View>(R.id.remove_ads_banner)
		assertEquals(View.VISIBLE, removeAds.visibility)
		assertTrue(bannerShown(results))

		removeAds.performClick()
		looper.idle()
		// The default purchase outcome is a cancel: ads stay on and no error toast appears.
		assertEquals(false, AdActivity.mIsAdvertisingDisabled)
		assertTrue(bannerShown(results))
		assertNull(ShadowToast.getLatestToast())

		// Product details not (yet) loaded: the purchase cannot start.
		BillingHelper.skuDetailsList = null
		removeAds.performClick()
		// With no product details, the click shows the purchase-failed toast instead of starting a
		// purchase.
		assertEquals(results.getString(R.string.error_purchase_failed), ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun aPurchaseIsAcknowledgedHidesAdsAndPersists() {
		val controller = launch()
		val results = results(controller.get())
		BillingClient.setNextPurchaseSucceedsForTest(true)
		results.findViewById<View>(R.id.remove_ads_banner).performClick()
		looper.idle()
		var acknowledged = false
		// Queries the purchase back to check that the app acknowledged it.
		BillingHelper.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { _, p -> acknowledged = p.single().isAcknowledged }
		looper.idle()
		assertTrue(acknowledged)
		assertFalse(bannerShown(results))
		// Ads stay hidden across pause and resume.
		controller.pause().resume()
		assertFalse(bannerShown(controller.get()))

		// A restart: before billing answers, the stored preference alone turns ads off.
		AdActivity.mIsAdvertisingDisabled = null
		BillingHelper.billingClient = null
		start().create()
		// Creating the activity alone restores the ads-off state from the stored preference.
		assertEquals(true, AdActivity.mIsAdvertisingDisabled)
	}

	@Test
	fun interstitialsKeepTheirTimingAndTheOfferBuysRemoval() {
		val controller = launch()
		val main = controller.get()
		// To About and back: later purchase answers must reach the main screen.
		shadowOf(main).clickMenuItem(R.id.menu_item_about)
		follow<AboutActivity>(main).finish()
		// Advances time, then pauses and resumes, since a resume is where an interstitial may
		// show; returns the session count.
		fun countAfter(seconds: Long): Int {
			looper.idleFor(Duration.ofSeconds(seconds))
			controller.pause().resume()
			looper.idle()
			return AdActivity.mInterstitialCountThisSession
		}
		fun offer() = ShadowDialog.getLatestDialog() as AlertDialog

		// Each resume may show a loaded ad; the first comes 5 s after ads start, then 15 s apart.
		assertEquals(0, countAfter(0))
		// At 4 s none has shown; at 6 s the first shows (5 s rule). At 7 s and 16 s it is still 1,
		// as 16 − 6 = 10 is under 15.
		assertEquals(0, countAfter(4))
		assertEquals(1, countAfter(2))
		// The removal offer that follows the first interstitial shows the price.
		assertTrue(offer().findViewById<TextView>(android.R.id.message)!!.text.contains("$1.99"))
		assertEquals(1, countAfter(1))
		assertEquals(1, countAfter(9))
		// The removal offer: after the 1st and every 5th, at most once a day.
		val offeredAt = arrayListOf(1)
		for (n in 2..10) {
			// A day after the first offer.
			if (n == 6) main.mPrefs.edit().putLong(AdActivity.UPGRADE_PROMPT_LAST_SHOWN_DATE_PREFERENCE_KEY, System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).apply()
			val dialogs = ShadowDialog.getShownDialogs().size
			if (n > 2) countAfter(1)
			// n = 2 comes at 22 s (16 after the first). Each later one follows 16 s on, with the 1
			// s resume between shows nothing. At n = 5 the offer is still within the day; n = 6 is
			// past a day but not a 5th; n = 10 is offered, which gives [1, 10].
			assertEquals(n, countAfter(if (n == 2) 6 else 15))
			if (ShadowDialog.getShownDialogs().size > dialogs) offeredAt += n
		}
		assertEquals(listOf(1, 10), offeredAt)

		// A click on the ad (as the SDK reports it) pauses them for 5 minutes.
		InterstitialFullScreenCallback(main).onAdClicked()
		// Within 290 s of the click nothing shows. At 305 s, past the 300 s pause, the 11th shows.
		assertEquals(10, countAfter(1))
		assertEquals(10, countAfter(289))
		assertEquals(11, countAfter(15))

		BillingClient.setNextPurchaseSucceedsForTest(true)
		offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		looper.idle()
		// Accepting the offer buys removal, which hides the banner and stops interstitials even 60
		// s later.
		assertEquals(true, AdActivity.mIsAdvertisingDisabled)
		assertFalse(bannerShown(main))
		assertEquals(11, countAfter(60))
	}

	@Test
	fun aboutButtonsFireTheirIntentsAndAPurchaseThereHidesTheCallersBanner() {
		val main = launch().get()
		shadowOf(main).clickMenuItem(R.id.menu_item_about)
		// Peeked rather than taken, so follow can still build AboutActivity from the same intent.
		val started = shadowOf(main).peekNextStartedActivityForResult()
		assertEquals(AdActivity.ABOUT_ACTIVITY_REQUEST_CODE, started.requestCode)
		val about = follow<AboutActivity>(main)
		// Clicks the button with this text and takes the intent it started.
		fun fired(text: Int): Intent = click(about, text).let { shadowOf(about).nextStartedActivity }
		val share = fired(R.string.share_app)
		assertEquals(Intent.ACTION_CHOOSER, share.action)
		val link = "https://play.google.com/store/apps/details?id=" + app.packageName
		// The shared text is the store link for this package.
		assertEquals(link, share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
		assertEquals(OssLicensesMenuActivity::class.java.name, fired(R.string.open_source_licenses).component!!.className)
		assertEquals(about.getString(R.string.privacy_policy_uri), fired(R.string.privacy_policy).dataString)
		assertTrue(fired(R.string.rate_app).dataString!!.startsWith("market://details?id=" + app.packageName + "&referrer="))

		BillingClient.setNextPurchaseSucceedsForTest(true)
		click(about, R.string.remove_ads)
		assertFalse(bannerShown(about))
		// A purchase in About hides its own banner and sets RESULT_OK, and MainActivity hides its
		// banner on receiving that result.
		assertEquals(Activity.RESULT_OK, shadowOf(about).resultCode)
		shadowOf(main).receiveResult(started.intent, shadowOf(about).resultCode, null)
		assertEquals(View.GONE, banner(main).visibility)
	}

	@Test
	fun reviewIsRequestedOnlyAfterFourLaunchesAndFourDays() {
		// Under Robolectric the served library finds no Play Store: it logs the request and fails the task.
		fun requests() = ShadowLog.getLogsForTag("PlayCore").count { it.msg.contains("requestInAppReview") }
		fun installedDaysAgo(days: Long) = RatePreferences.getPreferences(app).edit()
			.putLong("androidrate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)).commit()
		start().create()
		installedDaysAgo(5)
		start().create()
		start().create()
		assertEquals(0, requests())
		start().create()
		// The fourth launch, with install set 5 days back, makes the first request; three launches
		// were not enough.
		assertEquals(1, requests())
		installedDaysAgo(3)
		start().create()
		// Install reset to 3 days back: the fifth launch makes no new request.
		assertEquals(1, requests())
	}
}
