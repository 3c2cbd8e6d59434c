/*
 * Robolectric tests of the main screen's outgoing intents and views. Each test starts MainActivity
 * through start, acts through click, then pops started intents with nextStartedActivity. A null
 * there means the action started nothing. A second start in the same test shows what the screen
 * keeps between instances, such as recent searches.
 */
package com.pellafen.price.comparison

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main screen's search, scan, terms and menus, each from the launcher intent as the app starts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
	private val app = RuntimeEnvironment.getApplication()

	private fun start(): MainActivity {
		val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		// Fails early if the launcher intent no longer resolves to MainActivity.
		assertEquals(MainActivity::class.java.name, launch.component!!.className)
		return Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
	}

	private fun click(view: View) {
		view.performClick()
		// Runs work posted by the click before the test checks which activity was started.
		shadowOf(getMainLooper()).idle()
	}

	private fun terms(activity: Activity, layoutId: Int): List<TextView> {
		val layout = activity.findViewById<LinearLayout>(layoutId)
		// Every child of the layout must be a TextView, or the cast throws.
		return (0 until layout.childCount).map { layout.getChildAt(it) as TextView }
	}

	private fun assertResultsOpened(activity: Activity, term: String, isBarcode: Boolean) {
		val intent = shadowOf(activity).nextStartedActivity
		assertEquals(ResultsActivity::class.java.name, intent.component!!.className)
		assertEquals(term, intent.getStringExtra(ResultsActivity.SEARCH_TERM_KEY))
		// The default is the opposite of the expected flag, so a missing extra fails this check.
		assertEquals(isBarcode, intent.getBooleanExtra(ResultsActivity.SEARCH_TERM_IS_BARCODE_KEY, !isBarcode))
	}

	@Test
	fun searchOpensResultsAndRemembersTheTerm() {
		val activity = start()
		val field = activity.findViewById<EditText>(R.id.search_field)
		// A term of only spaces must start nothing.
		field.setText("   ")
		click(activity.findViewById(R.id.search_button))
		assertNull(shadowOf(activity).nextStartedActivity)

		field.setText("coffee maker")
		click(activity.findViewById(R.id.search_button))
		assertResultsOpened(activity, "coffee maker", false)
		// A new activity instance lists the term, so recent searches outlive the activity that
		// saved them.
		assertEquals(listOf("coffee maker"), terms(start(), R.id.recent_searches).map { it.text.toString() })
	}

	@Test
	fun scanResultOpensResultsAndCancelledScanStartsNothing() {
		val activity = start()
		click(activity.findViewById(R.id.scan_button))
		val cancelled = shadowOf(activity).nextStartedActivity
		assertEquals(CaptureActivity::class.java.name, cancelled.component!!.className)
		// A cancelled scan returns no data and must start no search.
		shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
		shadowOf(getMainLooper()).idle()
		assertNull(shadowOf(activity).nextStartedActivity)

		// The frame around the scan button also starts a scan.
		click(activity.findViewById(R.id.scan_button_frame))
		val scan = shadowOf(activity).nextStartedActivity
		// The scanned code arrives in the Intents.Scan.RESULT extra and is searched as a barcode.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "842010010026"))
		shadowOf(getMainLooper()).idle()
		assertResultsOpened(activity, "842010010026", true)
	}

	@Test
	fun suggestedAndRecentTermsRunTheirSearch() {
		val activity = start()
		val suggested = terms(activity, R.id.suggested_searches)
		// Three suggestions appear in this order; clicking the third searches "kettle".
		assertEquals(listOf("coffee maker", "headphones", "kettle"), suggested.map { it.text.toString() })
		click(suggested[2])
		assertResultsOpened(activity, "kettle", false)

		// "kettle" became a recent search through the click above.
		val again = start()
		// Releasing a touch on the search field opens its drop-down of recent searches.
		val field = again.findViewById<AutoCompleteTextView>(R.id.search_field)
		// Down then up at (5, 5) with zero times and meta state forms one tap.
		for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) field.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, 5f, 0))
		assertTrue(field.isPopupShowing)
		// single fails unless exactly one recent entry reads "kettle".
		click(terms(again, R.id.recent_searches).single { it.text.toString() == "kettle" })
		assertResultsOpened(again, "kettle", false)
	}

	@Test
	fun couponLinkAndLegalese() {
		val activity = start()
		click(activity.findViewById(R.id.coupon_link))
		val coupon = shadowOf(activity).nextStartedActivity
		// The coupon link opens a view intent for the coupon page.
		assertEquals(Intent.ACTION_VIEW, coupon.action)
		assertEquals("https://www.example.com/coupons", coupon.dataString)
		val legalese = activity.findViewById<TextView>(R.id.amazon_legalese)
		// The Amazon legal notice must be visible, with exactly this text.
		assertEquals(View.VISIBLE, legalese.visibility)
		assertEquals("As an Amazon Associate we earn from qualifying purchases.", legalese.text.toString())
	}
}
