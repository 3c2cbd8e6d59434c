/*
 * Robolectric tests of search history. Searches made on the main screen store HistoryItem rows,
 * and the history dialog opened from the menu lists, filters, deletes, restores and reruns them.
 * The tests drive a real MainActivity and reach the app's HistoryDatabase through ioThread, so
 * their reads and writes queue behind the app's own. They wait on asynchronous results with until,
 * which also idles the main looper. The last test checks the DAO on its own in-memory database.
 */
package com.pellafen.price.comparison

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagingSource.LoadParams.Refresh
import androidx.paging.PagingSource.LoadResult.Page
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
	companion object {
		/**
		 * Reads RetailStandIn.base once, before any test of this class runs, so its first access
		 * happens outside the timed waits.
		 */
		@BeforeClass @JvmStatic fun startStandIn() { RetailStandIn.base }
	}

	private val app = RuntimeEnvironment.getApplication()
	/**
	 * JUnit makes a new instance for each test, so each test gets a fresh MainActivity, started
	 * from the launcher intent and carried through setup.
	 */
	private val main = Robolectric.buildActivity(MainActivity::class.java,
		app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()

	/** The app's own database, on the application its view models hold (lifecycle's factory keeps the first test's). */
	private val db get() = HistoryDatabase.getInstance(ViewModelProvider(main)[HistoryViewModel::class.java].app)

	init {
		// Queued on ioThread before anything the test queues there, so each test starts with empty
		// tables.
		ioThread { db.clearAllTables() }
	}

	/**
	 * Polls ok for up to 30 s and fails with "timed out" after that.
	 */
	private fun until(ok: () -> Boolean) {
		val end = System.currentTimeMillis() + 30_000
		while (!ok()) {
			check(System.currentTimeMillis() < end) { "timed out" }
			Thread.sleep(10)
			// Idling the main looper on each round lets posted work and LiveData updates run while
			// the test waits.
			shadowOf(getMainLooper()).idle()
		}
	}

	/** Counts the rows on the app's ioThread, after the inserts already queued there. */
	private fun rows(): Int = CompletableFuture<Int>().also { count ->
		ioThread { count.complete(db.query("SELECT rowid FROM HistoryItem", null).use { it.count }) }
	}.get(10, SECONDS)

	/** Types the term on the main screen, presses Search and waits until Amazon and Walmart have answered. */
	private fun search(term: String) {
		main.findViewById<AutoCompleteTextView>(R.id.search_field).setText(term)
		main.findViewById<View>(R.id.search_button).performClick()
		// Takes the intent the click started and builds the ResultsActivity it names, so the
		// search actually runs.
		val results = Robolectric.buildActivity(ResultsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
		val model = ViewModelProvider(results)[ResultsViewModel::class.java]
		// Each retailer counts as answered once it has a product name or has flagged an error.
		until { (model.productNameAmazon.value != null || model.receivedErrorAmazon.value == true) &&
			(model.productNameWalmart.value != null || model.receivedErrorWalmart.value == true) }
	}

	/**
	 * Queues each insert on ioThread after the init clear and does not wait for it, so callers
	 * read the results through until.
	 */
	private fun seed(vararg items: HistoryItem) = items.forEach { ioThread { db.historyItemDao().insert(it) } }

	/**
	 * Returns null when the resolved-name view is hidden, so a test can tell a missing name apart
	 * from any text the view holds.
	 */
	private fun resolvedName(dialog: HistoryDialog, position: Int) =
		row(dialog, position).findViewById<TextView>(R.id.history_resolved_name).run { if (visibility == View.VISIBLE) text.toString() else null }

	private fun openDialog(): HistoryDialog {
		shadowOf(main).clickMenuItem(R.id.menu_item_history)
		// Idling lets the fragment transaction commit, so the lookup by tag can find the dialog.
		shadowOf(getMainLooper()).idle()
		return main.supportFragmentManager.findFragmentByTag(MainActivity.HISTORY_DIALOG_TAG) as HistoryDialog
	}

	private fun list(dialog: HistoryDialog) = dialog.requireView().findViewById<RecyclerView>(R.id.results)

	private fun keywords(dialog: HistoryDialog) =
		(list(dialog).adapter as HistoryItemAdapter).snapshot().items.map { it.keyword }

	private fun row(dialog: HistoryDialog, position: Int): View {
		// Robolectric does not lay views out by itself; measuring with spec 0 (unspecified) and
		// laying out at 480 by 2000 makes the RecyclerView bind rows, and without it the view
		// holder lookup below returns null.
		list(dialog).run { measure(0, 0); layout(0, 0, 480, 2000) }
		return list(dialog).findViewHolderForAdapterPosition(position)!!.itemView
	}

	@Test
	fun eachSearchSavesOneEntryListedNewestFirst() {
		search("coffee maker")
		// Each search adds one row. After the second search the dialog must list "zeppelin" above
		// "coffee maker", and only the older entry shows a resolved product name.
		assertEquals(1, rows())
		search("zeppelin")
		assertEquals(2, rows())
		val dialog = openDialog()
		until { keywords(dialog) == listOf("zeppelin", "coffee maker") }
		assertEquals(null to "Brewmaster 12-Cup Programmable Coffee Maker", resolvedName(dialog, 0) to resolvedName(dialog, 1))
	}

	@Test
	fun prefixSearchFiltersAndClearingOrClosingRestores() {
		// The fourth argument orders the list: zebra at 2000 is newer than zeppelin at 1000, so it
		// is listed first.
		seed(HistoryItem(0, "zeppelin", false, 1000, "Airship"), HistoryItem(0, "zebra", true, 2000, ""))
		val dialog = openDialog()
		until { keywords(dialog) == listOf("zebra", "zeppelin") }
		val toolbar = dialog.requireView().findViewById<MaterialToolbar>(R.id.toolbar)
		val field = dialog.requireView().findViewById<TextView>(R.id.searchTermEditText)
		// Opens the dialog's search field.
		toolbar.menu.performIdentifierAction(R.id.menu_item_search, 0)
		field.text = "zeb"
		until { keywords(dialog) == listOf("zebra") }
		field.text = ""
		until { keywords(dialog) == listOf("zebra", "zeppelin") }
		// "airs" matches zeppelin only through its resolved name "Airship", so the filter covers
		// resolved names as well as keywords.
		field.text = "airs"
		until { keywords(dialog) == listOf("zeppelin") }
		// Records the watcher count, so reopening the field below can be checked against it.
		val watchers = shadowOf(field).watchers.size
		// Closing the field brings back the full list.
		toolbar.menu.performIdentifierAction(R.id.menu_item_search, 0)
		until { keywords(dialog) == listOf("zebra", "zeppelin") }
		// Shown again, the field keeps one search watcher.
		toolbar.menu.performIdentifierAction(R.id.menu_item_search, 0)
		assertEquals(watchers, shadowOf(field).watchers.size)
	}

	@Test
	fun moreIconDeletesAndUndoRestores() {
		seed(HistoryItem(0, "zeppelin", false, 1000, ""), HistoryItem(0, "zebra", false, 2000, ""))
		val dialog = openDialog()
		until { keywords(dialog).size == 2 }
		// Row 0 is zebra, the newer entry, so its more icon removes it.
		row(dialog, 0).findViewById<View>(R.id.history_more).performClick()
		until { keywords(dialog) == listOf("zeppelin") }
		// The undo action of the snackbar in the dialog's window puts zebra back at its place,
		// newest first.
		dialog.requireDialog().window!!.decorView
			.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
		until { keywords(dialog) == listOf("zebra", "zeppelin") }
	}

	@Test
	fun tappingAnEntrySearchesAgain() {
		seed(HistoryItem(0, "zeppelin", true, 1000, ""))
		val dialog = openDialog()
		until { keywords(dialog).size == 1 }
		row(dialog, 0).findViewById<View>(R.id.history_card).performClick()
		val results = Robolectric.buildActivity(ResultsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
		// The new search takes both the keyword and the barcode flag from the tapped entry.
		assertEquals("zeppelin" to true, results.title.toString() to results.intent.getBooleanExtra(ResultsActivity.SEARCH_TERM_IS_BARCODE_KEY, false))
		// Rerunning saves a new row next to the seeded one, making two.
		until { rows() == 2 }
	}

	@Test
	fun daoInsertsUpdatesDeletesAndSearchesByPrefix() {
		// Main-thread queries are allowed so the DAO calls can run straight from the test.
		val db = Room.inMemoryDatabaseBuilder(app, HistoryDatabase::class.java).allowMainThreadQueries().build()
		val dao = db.historyItemDao()
		assertEquals(1L, dao.insert(HistoryItem(0, "red kettle", false, 1, "")))
		assertEquals(2L, dao.insert(HistoryItem(0, "blue lamp", false, 2, "")))
		// Inserting with rowid 0 autogenerates 1 and then 2, while an explicit rowid such as 7 is
		// kept and returned.
		assertEquals(7L, dao.insert(HistoryItem(7, "toaster", true, 3, "")))
		dao.update(HistoryItem(2, "blue lamp", false, 2, "Desk Lamp"))
		// Only the rowid matches the stored "red kettle" row, and the row is still removed.
		dao.delete(HistoryItem(1, "", false, 0, ""))
		// Loads one first page of up to 20 items from the PagingSource, with no key and no
		// placeholders.
		fun search(query: String) = runBlocking {
			(dao.search(query).load(Refresh(null, 20, false)) as Page).data
		}
		// "des*" matches only the resolved name that was set by the update.
		assertEquals(listOf(HistoryItem(2, "blue lamp", false, 2, "Desk Lamp")), search("des*"))
		// Nothing matches, because the only "kettle" row was deleted.
		assertEquals(listOf<HistoryItem>(), search("kett*"))
		// Toaster (time 3) comes before blue lamp (time 2), so results are newest first.
		assertEquals(listOf(7L, 2L), search("t* OR l*").map { it.rowid })
		db.close()
	}
}
