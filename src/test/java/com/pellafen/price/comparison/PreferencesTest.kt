/*
 * Drives PreferencesActivity under Robolectric the way a user would. Each test opens it from the
 * menu of one shared MainActivity and acts on rows of the fragment's RecyclerView through their
 * view holders. It then pauses the activity so the list is saved, and either reads the list back
 * through PreferencesTracker.retrieveAllSites or runs a search on that same MainActivity. Saved
 * entries are URL templates led by one digit, and the asserts check how switching, adding,
 * dragging and merging change that digit and the order. The last two tests call updateLocalSites
 * and getDomain directly.
 */
package com.pellafen.price.comparison

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The site list of PreferencesActivity, saved on pause and used by the next search. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2400dp")
class PreferencesTest {
	/**
	 * EXAMPLE has no leading digit because it is what gets typed into the dialog. AMAZON and EBAY
	 * are written in saved form, so they can be compared with retrieveAllSites output as they
	 * stand.
	 */
	companion object {
		const val EXAMPLE = "https://www.example.com/search?q=%s"
		const val AMAZON = "2https://www.amazon.com/s?k=%s"
		const val EBAY = "2https://www.ebay.com/sch/i.html?_nkw=%s"

		/**
		 * Reading RetailStandIn.base starts the server once and sets retail.api.base before any
		 * activity of this class is built.
		 */
		@BeforeClass @JvmStatic fun startStandIn() { RetailStandIn.base }
	}

	private val app get() = RuntimeEnvironment.getApplication()
	/**
	 * Built on first use and then kept for the rest of the test, so the Preferences screen opened
	 * from it and the later search act on the same MainActivity.
	 */
	private val main by lazy {
		Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
	}

	/** Runs the main looper a few frames on, so requested layouts happen. */
	private fun idle() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50))

	/** Opens Preferences from the main screen's menu, as the app does. */
	private fun open(): ActivityController<PreferencesActivity> {
		// clickMenuItem only records the start; the recorded intent is then taken and its request
		// code checked, so a wrong code fails here rather than later.
		shadowOf(main).clickMenuItem(R.id.menu_item_preferences)
		val started = shadowOf(main).nextStartedActivityForResult
		assertEquals(PreferencesActivity.PREFERENCES_ACTIVITY_REQUEST_CODE, started.requestCode)
		// The idle lets the RecyclerView lay out its rows; before that,
		// findViewHolderForAdapterPosition gives null.
		return Robolectric.buildActivity(PreferencesActivity::class.java, started.intent).setup().also { idle() }
	}

	private fun list(prefs: ActivityController<PreferencesActivity>) = prefs.get().fragment.requireView() as RecyclerView
	/**
	 * The non-null cast throws for a position without a laid-out row; the h2400dp qualifier gives
	 * enough height for position 29, the row an added site takes after the 29 defaults (0 to 28).
	 */
	private fun row(prefs: ActivityController<PreferencesActivity>, position: Int) =
		list(prefs).findViewHolderForAdapterPosition(position) as RecyclerListAdapter.ItemViewHolder

	/** Types the text into the latest dialog's URL field and presses OK; returns what the field showed. */
	private fun answerDialog(url: String): String {
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		// The URL field is the first child of the AlertDialog's custom-view frame.
		val field = dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText
		// Read before overwriting, so the edit test can check the field came prefilled with the
		// current URL.
		val shown = field.text.toString()
		field.setText(url)
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		idle()
		return shown
	}

	private fun addExample(prefs: ActivityController<PreferencesActivity>) {
		shadowOf(prefs.get()).clickMenuItem(R.id.menu_item_add_site)
		answerDialog(EXAMPLE)
	}

	/** Pauses Preferences (which saves the list) and reads the saved list back. */
	private fun saved(prefs: ActivityController<PreferencesActivity>): List<String> {
		// Pausing is what writes the list; reading before it would return the previously saved
		// list.
		prefs.pause()
		return PreferencesTracker.retrieveAllSites(app)
	}

	@Test
	fun switchTurnsSiteOff() {
		val prefs = open()
		row(prefs, 0).aSwitch.performClick()
		// Switching off the first default changes only its digit: AMAZON's leading 2 becomes 0 and
		// the URL is kept.
		assertEquals("0" + AMAZON.substring(1), saved(prefs)[0])
	}

	@Test
	fun draggingHandleReorders() {
		val prefs = open()
		val rv = list(prefs)
		val handle = row(prefs, 0).handleView
		val x = handle.left + handle.width / 2f
		var y = handle.top + handle.height / 2f
		// The row is grey from the touch down on its handle, before any move.
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
		assertEquals(Color.LTGRAY, (row(prefs, 0).itemView.background as ColorDrawable).color)
		// Down by a row and a quarter, a quarter at a time (the first move only starts the drag).
		for (step in 1..6) {
			y += row(prefs, 0).itemView.height / 4f
			rv.dispatchTouchEvent(MotionEvent.obtain(0, step * 10L, MotionEvent.ACTION_MOVE, x, y, 0))
			idle()
		}
		rv.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x, y, 0))
		// The moved rows are not bound again: the switch changes the entry now in its row.
		row(prefs, 0).aSwitch.performClick()
		// After the drag, the EBAY entry is saved first and is the one switched off (2 to 0),
		// while AMAZON follows unchanged.
		assertEquals(listOf("0" + EBAY.substring(1), AMAZON), saved(prefs).take(2))
	}

	@Test
	fun menuAddsCustomSite() {
		val prefs = open()
		addExample(prefs)
		assertEquals("example.com", row(prefs, 29).textView.text.toString())
		assertEquals(View.VISIBLE, row(prefs, 29).editButton.visibility)
		assertEquals(View.GONE, row(prefs, 0).editButton.visibility)
		// An added site is saved with digit 3, where switched-on defaults carry 2.
		assertEquals("3$EXAMPLE", saved(prefs)[29])
	}

	@Test
	fun editIconEditsAndEmptyEditDeletes() {
		val prefs = open()
		addExample(prefs)
		row(prefs, 29).editButton.performClick()
		// The edit dialog opened prefilled with the URL added before.
		assertEquals(EXAMPLE, answerDialog("https://shop.example.org/find?q=%s"))
		assertEquals("example.org", row(prefs, 29).textView.text.toString())
		row(prefs, 29).editButton.performClick()
		// Confirming an empty URL removes the row: the count goes from 30 back to 29, on screen
		// and in the saved list.
		answerDialog("")
		assertEquals(29, list(prefs).adapter!!.itemCount)
		assertEquals(29, saved(prefs).size)
	}

	@Test
	fun nextSearchShowsExampleFirstWithoutSwitchedOffSite() {
		val prefs = open()
		row(prefs, 0).aSwitch.performClick()
		addExample(prefs)
		val adapter = list(prefs).adapter as RecyclerListAdapter
		// As ItemTouchHelper calls it while the row is dragged up past each other row.
		for (position in 29 downTo 1) adapter.onItemMove(position, position - 1)
		prefs.pause()
		// The added site leads the results, and the first default, switched off earlier, is
		// missing.
		assertEquals(listOf("example.com", "ebay.com", "walmart.com", "google.com", "target.com", "bestbuy.com"), search("kettle"))
	}

	@Test
	fun allSitesOffSwitchesTheFirstBackOnForTheNextSearch() {
		val prefs = open()
		// Switches off each of the 29 default rows that is still on, so none stays checked.
		for (position in 0 until 29) row(prefs, position).aSwitch.run { if (isChecked) performClick() }
		prefs.pause()
		// With every site off, the search shows only the first site, which is also switched back
		// on in what a fresh Preferences screen shows.
		assertEquals(listOf("amazon.com"), search("kettle"))
		assertTrue(row(open(), 0).aSwitch.isChecked)
	}

	/** Types the term on the main screen, presses Search and gives the names of the results screen's rows. */
	private fun search(term: String): List<String> {
		main.findViewById<AutoCompleteTextView>(R.id.search_field).setText(term)
		main.findViewById<Button>(R.id.search_button).performClick()
		val results = Robolectric.buildActivity(ResultsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
		idle()
		val rv = results.findViewById<RecyclerView>(R.id.list)
		// childCount covers only the rows laid out at this screen height, not the whole adapter.
		return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.retailerName).text.toString() }
	}

	@Test
	fun mergeKeepsUpdatesAddsAndSwitchesFirstOn() {
		val tracker = PreferencesTracker.INSTANCE
		val local = listOf("2https://www.a.com/s?q=%s", "0https://www.b.com/old?q=%s", "0https://www.gone.com/?q=%s", "1https://www.custom.com/?q=%s")
		val config = listOf("0https://www.a.com/s?q=%s", "0https://www.b.com/new?q=%s", "0https://www.c.com/?q=%s")
		// a keeps its local digit 2 over config's 0. b keeps digit 0 but takes config's new URL.
		// gone (digit 0, absent from config) is dropped, while custom (digit 1, also absent) is
		// kept. c, found only in config, is appended last.
		assertEquals(listOf("2https://www.a.com/s?q=%s", "0https://www.b.com/new?q=%s", "1https://www.custom.com/?q=%s", "0https://www.c.com/?q=%s"),
			tracker.updateLocalSites(local, config))
		// With the list led by digit 1 and no 2 anywhere, the first entry becomes 3 and the order
		// stays.
		assertEquals(listOf("3https://www.custom.com/?q=%s", "0https://www.a.com/s?q=%s"),
			tracker.updateLocalSites(listOf("1https://www.custom.com/?q=%s", "0https://www.a.com/s?q=%s"), listOf("0https://www.a.com/s?q=%s")))
	}

	@Test
	fun getDomainGivesTopPrivateDomain() {
		// The leading digit of a saved entry does not disturb the result.
		assertEquals("amazon.com", ResultsActivityKt.getDomain(AMAZON))
		// co.uk counts as one public suffix, so the shop subdomain is dropped and example.co.uk
		// kept.
		assertEquals("example.co.uk", ResultsActivityKt.getDomain("https://shop.example.co.uk/find?q=%s"))
		// An input that does not parse as a URL, here a host with a space, comes back unchanged,
		// as does 3abc.
		assertEquals("https://bad host/", ResultsActivityKt.getDomain("https://bad host/"))
		assertEquals("3abc", ResultsActivityKt.getDomain("3abc"))
	}
}
