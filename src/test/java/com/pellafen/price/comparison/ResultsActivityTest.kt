/*
 * Exercises ResultsActivity as MainActivity starts it, from a typed search or a scanned barcode,
 * against the server at RetailStandIn.base. Volley delivers on the main looper, so rows polls
 * ResultsViewModel until each of the three API-backed retailers holds a product name or an error
 * flag. Only then does it read the RecyclerView's view holders. The tests then check each row's
 * price, name, arrow and disclosure visibility, the intents that a row tap and the share menu
 * fire, and that a refused token breaks only its own row.
 */
package com.pellafen.price.comparison

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The results screen as the main screen starts it, against the retail API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class ResultsActivityTest {
	companion object {
		@BeforeClass @JvmStatic fun startStandIn() { RetailStandIn.base }
	}

	private val app = RuntimeEnvironment.getApplication()

	/** Types the term and presses Search (or scans it as a barcode); returns the results screen started. */
	private fun results(term: String, barcode: Boolean = false): ResultsActivity {
		// A fresh MainActivity per call, so the started intent read at the end is the one this
		// search produced.
		val main = Robolectric.buildActivity(MainActivity::class.java,
			app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
		if (barcode) {
			main.findViewById<Button>(R.id.scan_button).performClick()
			// Answers the scanner start with RESULT_OK and the code under Intents.Scan.RESULT,
			// after which MainActivity starts the results screen itself.
			shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK,
				Intent().putExtra(Intents.Scan.RESULT, term))
		} else {
			main.findViewById<AutoCompleteTextView>(R.id.search_field).setText(term)
			main.findViewById<Button>(R.id.search_button).performClick()
		}
		return Robolectric.buildActivity(ResultsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
	}

	/** Idles the main looper, where Volley delivers, until the condition holds (at most 30 s). */
	private fun waitFor(condition: () -> Boolean) {
		// Wall-clock deadline, because the responses are produced on other threads while the test
		// sleeps.
		val end = System.currentTimeMillis() + 30_000
		while (!condition() && System.currentTimeMillis() < end) {
			Thread.sleep(20)
			// The sleep gives Volley's threads time, and idle runs whatever they have posted to
			// the main looper.
			shadowOf(getMainLooper()).idle()
		}
		// Checked once more after the loop, so a timeout fails the test instead of returning
		// quietly.
		assertTrue(condition())
	}

	/** Waits until Amazon, eBay and Walmart have each answered; returns the rows. */
	private fun rows(results: ResultsActivity): List<RetailerViewAdapter.ViewHolder> {
		// Scoped to the results activity, this provider returns the same ResultsViewModel instance
		// the screen itself uses.
		val m = ViewModelProvider(results)[ResultsViewModel::class.java]
		waitFor {
			(m.productNameAmazon.value != null || m.receivedErrorAmazon.value == true) &&
				(m.productNameEbay.value != null || m.receivedErrorEbay.value == true) &&
				(m.productNameWalmart.value != null || m.receivedErrorWalmart.value == true)
		}
		val list = results.findViewById<RecyclerView>(R.id.list)
		// The cast throws for a row not laid out; the h1000dp qualifier leaves room for all six
		// rows.
		return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as RetailerViewAdapter.ViewHolder }
	}

	private fun assertProduct(row: RetailerViewAdapter.ViewHolder, price: String, name: String) {
		// A row with a product shows its price with the Price: prefix and hides the arrow, which
		// error rows show instead.
		assertEquals(View.VISIBLE, row.mRetailerPrice.visibility)
		assertEquals("Price: $price", row.mRetailerPrice.text.toString())
		assertEquals(name, row.mRetailerProductDescription.text.toString())
		assertEquals(View.GONE, row.mArrowImageView.visibility)
	}

	@Test
	fun freeTextSearchFillsAmazonEbayAndWalmartRows() {
		val results = results("coffee maker")
		val rows = rows(results)
		assertEquals(listOf("amazon.com", "ebay.com", "walmart.com", "google.com", "target.com", "bestbuy.com"),
			rows.map { it.mRetailerName.text.toString() })
		assertTrue(rows.all { it.mRetailerImage.drawable != null })
		for (row in rows.take(3)) assertProduct(row, "$49.99", "Brewmaster 12-Cup Programmable Coffee Maker")
		val m = ViewModelProvider(results)[ResultsViewModel::class.java]
		val image = RetailStandIn.base + "/images/coffee-maker.png"
		// All three product images come from RetailStandIn.base.
		assertEquals(listOf(image, image, image), listOf(m.imageUrlAmazon.value, m.imageUrlEbay.value, m.imageUrlWalmart.value))
		// Only the second row shows the disclosure; the rows after the first three, which have no
		// API, show the arrow.
		assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), rows.take(3).map { it.mRetailerDisclosure.visibility })
		assertTrue(rows.drop(3).all { it.mArrowImageView.visibility == View.VISIBLE })
	}

	@Test
	fun barcodeSearchLooksUpWalmartByUpcAndTitlesTheScreen() {
		val results = results("842010010026", barcode = true)
		// Row 2 holds the product found by the scanned code, and the screen title joins the code
		// and the product name with a dash.
		assertProduct(rows(results)[2], "$79.95", "Soundwave Wireless Over-Ear Headphones")
		assertEquals("842010010026 - Soundwave Wireless Over-Ear Headphones", results.title.toString())
	}

	@Test
	fun termWithoutMatchShowsEachRowsErrorArrow() {
		for (row in rows(results("unicorn saddle")).take(3)) {
			assertEquals(View.VISIBLE, row.mArrowImageView.visibility)
			assertEquals(View.GONE, row.mRetailerPrice.visibility)
		}
	}

	@Test
	fun refusedEbayTokenGivesTheEbayErrorOnly() {
		// A stored token with time left is used as is, so the server refuses it. Only row 1
		// errors, while rows 0 and 2 still find the kettle.
		PreferencesTracker.INSTANCE.saveEbayOauthToken(app, EbayOauthToken().apply { accessToken = "bogus"; expiresIn = 7200 })
		val rows = rows(results("kettle"))
		assertEquals(View.VISIBLE, rows[1].mArrowImageView.visibility)
		assertEquals(View.GONE, rows[1].mRetailerPrice.visibility)
		assertProduct(rows[0], "$34.50", "Stainless Steel Electric Kettle 1.7 L")
		assertProduct(rows[2], "$34.50", "Stainless Steel Electric Kettle 1.7 L")
	}

	@Test
	fun tappingARowOpensTheProductPageOrTheRetailerSearch() {
		val results = results("coffee maker")
		val rows = rows(results)
		// Bound again with its product URL already known, as when the row scrolls back into view.
		(rows[0].bindingAdapter as RetailerViewAdapter).bindViewHolder(rows[0], 0)
		rows[0].mView.performClick()
		assertEquals("https://www.amazon.com/dp/B0STANDIN1", shadowOf(results).nextStartedActivity.dataString)
		rows[3].mView.performClick()
		val search = shadowOf(results).nextStartedActivity
		assertEquals(Intent.ACTION_VIEW, search.action)
		// Row 3 has no product, so its tap opens that retailer's search with the term form-encoded
		// (space to +).
		assertEquals("https://www.google.com/search?tbm=shop&q=coffee+maker", search.dataString)
		// With activity checking on, Robolectric throws when no activity resolves an intent, so
		// row 4's tap takes the path that shows the no-browser toast.
		shadowOf(app).checkActivities(true)
		rows[4].mView.performClick()
		assertEquals(app.getString(R.string.error_browser_not_installed), ShadowToast.getTextOfLatestToast())
	}

	@Test
	fun shareSendsTheTermThreeRetailerUrlsAndTheProductImage() {
		val results = results("coffee maker")
		val rows = rows(results)
		// The share attaches the product image, so the test waits until row 0 has drawn one.
		waitFor { rows[0].mProductImageView.drawable != null }
		shadowOf(results).clickMenuItem(R.id.menu_item_share)
		val chooser = shadowOf(results).nextStartedActivity
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		@Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		// The term, then the search URLs of the first three retailers, separated by blank lines.
		assertEquals("coffee maker\n\nhttps://www.amazon.com/s?k=coffee+maker\n\nhttps://www.ebay.com/sch/i.html?_nkw=coffee+maker" +
			"\n\nhttps://www.walmart.com/search?q=coffee+maker", send.getStringExtra(Intent.EXTRA_TEXT))
		assertEquals("image/png", send.type)
		@Suppress("DEPRECATION") val image = send.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString()
		// The image is shared as a content URI from the app's FileProvider, not as a file path.
		assertTrue(image, image.startsWith("content://com.pellafen.price.comparison.fileprovider/shared_images/"))
	}
}
