package com.pellafen.price.comparison

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions
import com.pellafen.shared.AboutActivity
import com.pellafen.shared.BaseAdActivity
import com.pellafen.shared.AdActivity

/**
 * The launcher screen: a search field with the Search and Scan buttons, the suggested and recent
 * searches, and the menu to History, Preferences and About.
 */
class MainActivity : BaseAdActivity(), HistoryDialog.OnHistoryItemClickListener {

	private lateinit var searchField: AutoCompleteTextView
	private lateinit var recentSearches: RecentCollection
	private lateinit var historyViewModel: HistoryViewModel
	private var historyDialog: HistoryDialog? = null

	// Registered while the activity is created, as the result API requires.
	private val scanLauncher = registerForActivityResult(ScanContract()) { result: ScanIntentResult -> onScanResult(result) }

	final override val adViewResourceId: Int
		get() = R.id.adView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_main)

		FirebaseHelper.initRemoteConfig(this)
		historyViewModel = ViewModelProvider(this)[HistoryViewModel::class.java]
		recentSearches = RecentCollection(getSharedPreferences(RECENT_SEARCHES_PREFERENCES, Context.MODE_PRIVATE), RECENT_SEARCHES_KEY_PREFIX)

		searchField = findViewById(R.id.search_field)
		searchField.setOnTouchListener(DispatchingTouchListener(this, 0))
		findViewById<Button>(R.id.search_button).setOnClickListener(MainActivityClickListener(this, 0))
		findViewById<Button>(R.id.scan_button).setOnClickListener(MainActivityClickListener(this, 1))
		findViewById<View>(R.id.scan_button_frame).setOnClickListener(MainActivityClickListener(this, 2))

		showTerms(findViewById(R.id.suggested_searches), FirebaseHelper.getSuggestedSearches(this))
		showRecentSearches()

		if (FirebaseHelper.getShouldShowAmazonLegalese(this)) {
			val amazonLegalese: TextView = findViewById(R.id.amazon_legalese)
			amazonLegalese.text = FirebaseHelper.getAmazonLegaleseText(this)
			amazonLegalese.visibility = View.VISIBLE
		}
		findViewById<Button>(R.id.coupon_link).setOnClickListener { openCouponLink() }

		// A history dialog restored after recreation needs its view model and listener again
		// before its view is created.
		historyDialog = supportFragmentManager.findFragmentByTag(HISTORY_DIALOG_TAG) as HistoryDialog?
		historyDialog?.initialize(historyViewModel, this)
	}

	/**
	 * Each term becomes a tappable line of the layout; a tap runs that search.
	 */
	private fun showTerms(layout: LinearLayout, terms: List<String>) {
		layout.removeAllViews()
		val padding = (8 * resources.displayMetrics.density).toInt()
		for (term in terms.map { it.trim() }.filter { it.isNotEmpty() }) {
			val termView = TextView(this)
			termView.text = term
			termView.setPadding(0, padding, 0, padding)
			termView.setOnClickListener(DispatchingClickListener(1, this, term))
			layout.addView(termView)
		}
	}

	/**
	 * Shows the recent searches, newest first, both as lines and in the search field's drop-down.
	 */
	private fun showRecentSearches() {
		val recent = recentSearches.getAll()
		showTerms(findViewById(R.id.recent_searches), recent)
		searchField.setAdapter(ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, recent))
	}

	private fun startResultsActivity(searchTerm: String, isBarcode: Boolean) {
		val intent = Intent(this, ResultsActivity::class.java)
		intent.putExtra(ResultsActivity.SEARCH_TERM_KEY, searchTerm)
		intent.putExtra(ResultsActivity.SEARCH_TERM_IS_BARCODE_KEY, isBarcode)
		startActivity(intent)
	}

	/**
	 * A cancelled scan gives null contents and starts nothing.
	 */
	private fun onScanResult(result: ScanIntentResult) {
		val contents = result.contents ?: return
		startResultsActivity(contents, true)
	}

	private fun openCouponLink() {
		try {
			startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(FirebaseHelper.getCouponLinkUrl(this))))
		} catch (anfe: ActivityNotFoundException) {
			Toast.makeText(this, R.string.error_browser_not_installed, Toast.LENGTH_LONG).show()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menuInflater.inflate(R.menu.activity_main, menu)
		return true
	}

	@Suppress("DEPRECATION")
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.menu_item_history -> {
				val dialog = HistoryDialog.newInstance()
				dialog.initialize(historyViewModel, this)
				dialog.show(supportFragmentManager, HISTORY_DIALOG_TAG)
				historyDialog = dialog
				true
			}
			R.id.menu_item_preferences -> {
				startActivityForResult(Intent(this, PreferencesActivity::class.java), PreferencesActivity.PREFERENCES_ACTIVITY_REQUEST_CODE)
				true
			}
			R.id.menu_item_about -> {
				// A purchase on the About screen returns RESULT_OK, and the base class then hides
				// the banner.
				startActivityForResult(Intent(this, AboutActivity::class.java), AdActivity.ABOUT_ACTIVITY_REQUEST_CODE)
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onHistoryItemClicked(item: HistoryItem) {
		startResultsActivity(item.keyword, item.isBarcode)
	}

	override fun onHistoryItemDeleted(item: HistoryItem) {
		historyViewModel.deleteItem(item)
		historyDialog?.showDeletionTransientMessage(item)
	}

	/**
	 * Called from the Java listener holders (MainActivityClickListener, DispatchingClickListener,
	 * DispatchingTouchListener), hence static.
	 */
	companion object {
		const val HISTORY_DIALOG_TAG = "history_dialog"
		const val RECENT_SEARCHES_PREFERENCES = "recent_searches"
		const val RECENT_SEARCHES_KEY_PREFIX = "recent"

		/**
		 * A blank term starts nothing.
		 */
		@JvmStatic
		@Suppress("UNUSED_PARAMETER")
		fun onSearchButtonClicked(activity: MainActivity, view: View) {
			val searchTerm = activity.searchField.text.toString().trim()
			if (searchTerm.isEmpty()) {
				return
			}
			activity.recentSearches.add(searchTerm)
			activity.startResultsActivity(searchTerm, false)
			activity.showRecentSearches()
		}

		@JvmStatic
		@Suppress("UNUSED_PARAMETER")
		fun onScanButtonClicked(activity: MainActivity, view: View) {
			activity.scanLauncher.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.PRODUCT_CODE_TYPES))
		}

		/**
		 * The frame is a larger target around the scan button and does the same.
		 */
		@JvmStatic
		fun onScanButtonFrameClicked(activity: MainActivity, view: View) {
			onScanButtonClicked(activity, view)
		}

		/**
		 * A tapped suggested or recent term is put in the search field and searched for.
		 */
		@JvmStatic
		fun onTextClicked(activity: MainActivity, text: String, view: View) {
			// Without filtering, so setting the text does not open the drop-down.
			activity.searchField.setText(text, false)
			onSearchButtonClicked(activity, view)
		}

		/**
		 * Releasing a touch on the search field opens its drop-down of recent searches. Returns
		 * false so the field still takes focus and typing.
		 */
		@JvmStatic
		@Suppress("UNUSED_PARAMETER")
		fun onViewTouched(activity: MainActivity, view: View, event: MotionEvent): Boolean {
			if (event.action == MotionEvent.ACTION_UP && activity.searchField.adapter?.isEmpty == false) {
				activity.searchField.showDropDown()
			}
			return false
		}
	}
}
