/*
 * Shows price-comparison results for one search term, which arrives in the launching intent's
 * extras together with a flag marking it as a barcode. onCreate copies both into a
 * ResultsViewModel that survives recreation. It starts the search only on a fresh start and, for
 * barcodes, puts the product name into the title as it arrives. A RecyclerView adapter renders the
 * ViewModel's results and calls back here with a URL, which opens in an external app; the share
 * menu asks the same adapter for its intent.
 */
package com.pellafen.price.comparison

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.transition.Slide
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pellafen.shared.BaseAdActivity
import com.pellafen.shared.AdActivity

/**
 * An activity representing a list of search results.
 */
class ResultsActivity : BaseAdActivity(), RetailerViewAdapter.OnListFragmentInteractionListener {

	private lateinit var viewModel: ResultsViewModel
	private lateinit var activeSites: List<String>

	
	private fun onRemoveAdsClick(view: View?) {
		removeAds()
	}
	
	final override val adViewResourceId: Int
		get() = R.id.adView
	
	/**
	 * Blank or null names leave the existing title; for example, term "0123" and name "Milk" give
	 * "0123 - Milk".
	 */
	private fun onProductNameChanged(productName: String?) {
		if (!productName.isNullOrBlank()) {
			title = "${viewModel.searchTerm} - $productName"
		}
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		enableEdgeToEdge()
		super.onCreate(savedInstanceState)

		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS)
		setContentView(R.layout.activity_item_list)
		
		val toolbar: Toolbar = findViewById(R.id.toolbar)
		setSupportActionBar(toolbar)

		viewModel = ViewModelProvider(this)[ResultsViewModel::class.java]
		
		val actionBar = supportActionBar
		actionBar?.run {
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowTitleEnabled(true)
		}

		// getBoolean falls back to false when its key is absent, so the second throw fires only
		// when the extras bundle itself is null.
		val searchTerm = intent?.extras?.getString(SEARCH_TERM_KEY)
			?: throw IllegalStateException()
		val searchTermIsBarcode = intent?.extras?.getBoolean(SEARCH_TERM_IS_BARCODE_KEY)
			?: throw IllegalStateException()
		viewModel.searchTerm = searchTerm
		viewModel.setBarcode(searchTermIsBarcode)
		title = searchTerm
		
		// Only barcode searches watch the product name, so text searches keep the bare term as the
		// title.
		if (searchTermIsBarcode) {
			viewModel.productNameWalmart.observe(this) { productName: String? -> onProductNameChanged(productName) }
		}
		
		// After recreation the ViewModel still holds the earlier search, so searching again would
		// repeat it.
		if (savedInstanceState == null) {
			viewModel.search(this)
		}

		// Slide this activity in when it enters
		val slide = Slide()
		window.enterTransition = slide.setDuration(100)
		
		// End the activity if no prices sites have been enabled.
		activeSites = PreferencesTracker.INSTANCE.retrieveActiveSites(this)
		if (activeSites.isEmpty()) {
			Toast.makeText(this, R.string.error_all_preferences_disabled, Toast.LENGTH_LONG).show()
			// finish() does not return from onCreate, so the list and ad setup below still run.
			finish()
		}
		activeSites.size

		actionBar?.setElevation(0f)

		val recyclerView: RecyclerView = findViewById(R.id.list)
		
		recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
		recyclerView.adapter = RetailerViewAdapter(recyclerView.context, viewModel, this)
		
		// Compared with == false, so the banner and ads appear only when the flag is exactly
		// false.
		if (AdActivity.mIsAdvertisingDisabled == false) {
			val removeAdsBanner: TextView = findViewById(R.id.remove_ads_banner)
			removeAdsBanner.visibility = View.VISIBLE
			removeAdsBanner.setOnClickListener { view: View? -> onRemoveAdsClick(view) }
			performAfterDelay(2000) {
				val adView: View = findViewById(adViewResourceId)
				startShowingAds(adView)
			}
		}
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// Inflate the menu items for use in the action bar
		val inflater = menuInflater
		inflater.inflate(R.menu.activity_item_list, menu)
		return true
	}

	override fun onSupportNavigateUp(): Boolean {
		finishAfterTransition()
		return false
	}

	/**
	 * A missing handler app and a refused launch each show their own toast instead of crashing the
	 * activity.
	 */
	override fun onListFragmentInteraction(url: String) {
		try {
			val retailerSearchPageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
			startActivity(retailerSearchPageIntent)
		} catch (anfe: ActivityNotFoundException) {
			Toast.makeText(this, R.string.error_browser_not_installed, Toast.LENGTH_LONG).show()
		} catch (se: SecurityException) {
			Toast.makeText(this, R.string.security_preventing_open_browser, Toast.LENGTH_LONG).show()
		}
	}
	
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.menu_item_share -> {
				val listView: RecyclerView = findViewById(R.id.list)
				// The cast relies on onCreate having installed a RetailerViewAdapter on this list.
				startActivity((listView.adapter as RetailerViewAdapter).getShareIntent())
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}
	
	companion object {
		const val SEARCH_TERM_KEY = "search_term"
		const val SEARCH_TERM_IS_BARCODE_KEY = "is_barcode"
		val TAG = "ResultsActivity"
		const val LAST_ITEM_KEY = "last_item"
		const val PRODUCT_NAME_KEY = "product_name"
	}
}
