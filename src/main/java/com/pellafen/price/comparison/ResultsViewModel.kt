/*
 * Runs product lookups for one search term against up to three retailer services and publishes
 * each retailer's product name, formatted price, image URL, product URL and error flag as LiveData
 * for the UI. search() first resets every result, then starts each lookup whose FirebaseHelper
 * flag is on. It then observes the Walmart and Amazon name and error LiveData on the host, which
 * must be a LifecycleOwner. Requests go to the shared Volley queue, and their success and failure
 * paths end in the private on*Completed and on*Failed methods, which write the LiveData. A history
 * entry is written once per search, guarded by isHistorySaved, using whichever product name the
 * companion handlers settle on.
 */
package com.pellafen.price.comparison

import com.android.volley.Request
import com.android.volley.VolleyError

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import java.util.Date

/**
 * app gives saveHistoryEntry an application context for the history database, separate from the
 * context passed to search().
 */
class ResultsViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Must be set before search(); every lookup and saveHistoryEntry return without doing anything
     * while it is null.
     */
    var searchTerm: String? = null
    /**
     * Chooses between the Walmart lookup and search requests in searchWalmart, and is stored with
     * each history entry.
     */
    private var isBarcode = false
    /**
     * Set once a history entry has been handed off; every save path checks it first so a search
     * records one entry, and clearResults resets it.
     */
    private var isHistorySaved = false

    /**
     * Backing fields, written only inside this class; null means no value yet, and the getters
     * below expose them read-only.
     */
    private val _formattedPriceAmazon = MutableLiveData<String?>()
    private val _productNameAmazon = MutableLiveData<String?>()
    private val _imageUrlAmazon = MutableLiveData<String?>()
    private val _productUrlAmazon = MutableLiveData<String?>()
    /**
     * Error flags start null, become false in clearResults and true when a lookup fails.
     */
    private val _receivedErrorAmazon = MutableLiveData<Boolean?>()

    private val _formattedPriceEbay = MutableLiveData<String?>()
    private val _productNameEbay = MutableLiveData<String?>()
    private val _imageUrlEbay = MutableLiveData<String?>()
    private val _productUrlEbay = MutableLiveData<String?>()
    private val _receivedErrorEbay = MutableLiveData<Boolean?>()

    private val _formattedPriceWalmart = MutableLiveData<String?>()
    private val _productNameWalmart = MutableLiveData<String?>()
    private val _imageUrlWalmart = MutableLiveData<String?>()
    private val _productUrlWalmart = MutableLiveData<String?>()
    private val _receivedErrorWalmart = MutableLiveData<Boolean?>()

    val priceAmazon: LiveData<String?>
        get() = _formattedPriceAmazon
    val productNameAmazon: LiveData<String?>
        get() = _productNameAmazon
    val imageUrlAmazon: LiveData<String?>
        get() = _imageUrlAmazon
    val productUrlAmazon: LiveData<String?>
        get() = _productUrlAmazon

    val receivedErrorAmazon: LiveData<Boolean?>
        get() = _receivedErrorAmazon

    val priceEbay: LiveData<String?>
        get() = _formattedPriceEbay
    val productNameEbay: LiveData<String?>
        get() = _productNameEbay
    val imageUrlEbay: LiveData<String?>
        get() = _imageUrlEbay
    val productUrlEbay: LiveData<String?>
        get() = _productUrlEbay

    val receivedErrorEbay: LiveData<Boolean?>
        get() = _receivedErrorEbay

    val priceWalmart: LiveData<String?>
        get() = _formattedPriceWalmart
    val productNameWalmart: LiveData<String?>
        get() = _productNameWalmart
    val imageUrlWalmart: LiveData<String?>
        get() = _imageUrlWalmart
    val productUrlWalmart: LiveData<String?>
        get() = _productUrlWalmart

    val receivedErrorWalmart: LiveData<Boolean?>
        get() = _receivedErrorWalmart

    /**
     * Resets every retailer value to null and every error flag to false before a new search, so
     * values from the previous term are not shown; setting .value must happen on the main thread.
     */
    private fun clearResults() {
        isHistorySaved = false

        _formattedPriceAmazon.value = null
        _productNameAmazon.value = null
        _imageUrlAmazon.value = null
        _productUrlAmazon.value = null

        _formattedPriceEbay.value = null
        _productNameEbay.value = null
        _imageUrlEbay.value = null
        _productUrlEbay.value = null

        _formattedPriceWalmart.value = null
        _productNameWalmart.value = null
        _imageUrlWalmart.value = null
        _productUrlWalmart.value = null

        _receivedErrorAmazon.value = false
        _receivedErrorEbay.value = false
        _receivedErrorWalmart.value = false
    }

    /**
     * Second step of the eBay lookup. searchEbay calls it directly when the stored token is valid,
     * or from the token listener after a new token is saved.
     */
    internal fun completeEbaySearch(context: Context) {
        val searchTerm = this.searchTerm ?: return

        val request = EbayProductLookupRequest(
            context,
            searchTerm,
            ResultsViewModelObserver(this, 0),
            this::onEbaySearchFailed
        )
        // Every retailer request uses the shared ENABLE_REQUEST_CACHING flag, which is true, so
        // Volley may answer a repeated request from its cache.
        request.apply { setShouldCache(ENABLE_REQUEST_CACHING) }
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }

    /**
     * Values are published as given; onAmazonResponse passes empty strings rather than nulls for a
     * missing image, price or URL.
     */
    private fun onAmazonSearchCompleted(description: String?, formattedPrice: String?, thumbnailImageUrl: String?, itemUrl: String?) {
        _productNameAmazon.value = description
        _formattedPriceAmazon.value = formattedPrice
        _imageUrlAmazon.value = thumbnailImageUrl
        _productUrlAmazon.value = itemUrl
    }

    /**
     * Each part is null-guarded, so the default call with no error logs an empty body, empty
     * headers and "null", then raises the Amazon error flag.
     */
    private fun onAmazonSearchFailed(volleyError: VolleyError? = null) {
        Log.e(TAG, String(volleyError?.networkResponse?.data ?: ByteArray(0)))
        Log.e(TAG, volleyError?.networkResponse?.headers?.toString() ?: "")
        Log.e(TAG, volleyError.toString())
        _receivedErrorAmazon.value = true
    }

    /**
     * Unlike the other fields, a null itemUrl leaves the eBay product URL LiveData unchanged
     * instead of overwriting it.
     */
    private fun onEbaySearchCompleted(description: String?, formattedPrice: String?, thumbnailImageUrl: String?, itemUrl: String?) {
        _productNameEbay.value = description
        _formattedPriceEbay.value = formattedPrice
        _imageUrlEbay.value = thumbnailImageUrl
        if (itemUrl != null) {
            _productUrlEbay.value = itemUrl
        }
    }

    /**
     * Raises the flag before logging; only the error's string form is logged, not the body or
     * headers.
     */
    private fun onEbaySearchFailed(volleyError: VolleyError?) {
        _receivedErrorEbay.value = true
        Log.e(TAG, volleyError.toString())
    }

    /**
     * A NOT_FOUND status or a blank description counts as a failure. Otherwise only the first item
     * is read, and a field is published only when usable: a price above zero, a non-blank image or
     * product URL. Skipped fields keep their current value, which is null after clearResults.
     */
    private fun onWalmartSearchCompleted(walmartResponse: WalmartProductLookupResponse) {
        if (walmartResponse.status == ProductLookupResponse.Status.NOT_FOUND ||
            walmartResponse.description.isBlank()
        ) {
            onWalmartSearchFailed(null)
            return
        }

        walmartResponse.description.run { _productNameWalmart.value = this }
        walmartResponse.items?.firstOrNull()?.price?.run {
            if (this > 0.0) {
                // Uses the default USD currency; for example 12.5 becomes "$12.50" in a US locale.
                _formattedPriceWalmart.value = toCurrencyString()
            }
        }
        walmartResponse.items?.firstOrNull()?.thumbnailImage?.run {
            if (this.isNotBlank()) {
                _imageUrlWalmart.value = this
            }
        }
        walmartResponse.items?.firstOrNull()?.productUrl?.run {
            if (this.isNotBlank()) {
                _productUrlWalmart.value = this
            }
        }
    }

    /**
     * Also reached with no error from onWalmartSearchCompleted when the response holds no product;
     * the flag is raised in both cases.
     */
    private fun onWalmartSearchFailed(volleyError: VolleyError? = null) {
        Log.e(TAG, String(volleyError?.networkResponse?.data ?: ByteArray(0)))
        Log.e(TAG, volleyError?.networkResponse?.headers?.toString() ?: "")
        Log.e(TAG, volleyError.toString())
        _receivedErrorWalmart.value = true
    }

    /**
     * Builds a row stamped with the current time in milliseconds and the given resolved name,
     * which may be empty, and hands the insert to ioThread. isHistorySaved is set as soon as the
     * insert has been handed off.
     */
    private fun saveHistoryEntry(productName: String) {
        val searchTerm = this.searchTerm ?: return

        val historyItem = HistoryItem(
            rowid = 0,
            keyword = searchTerm,
            isBarcode = isBarcode,
            date = Date().time,
            resolvedName = productName,
        )
        ioThread {
            HistoryDatabase.getInstance(app.applicationContext)
                .historyItemDao()
                .insert(historyItem)
        }

        isHistorySaved = true
    }

    /**
     * Queues the Amazon lookup; a network failure goes straight to onAmazonSearchFailed.
     */
    private fun searchAmazon(context: Context) {
        val searchTerm = this.searchTerm ?: return

        val request = AmazonProductLookupRequest(
            context,
            searchTerm,
            ResultsViewModelObserver(this, 3),
            this::onAmazonSearchFailed
        )
        request.apply { setShouldCache(ENABLE_REQUEST_CACHING) }
        VolleySingleton.getInstance(context).addToRequestQueue(request)
    }

    private fun searchEbay(context: Context) {
        // Without a valid OAuth token, one is fetched and stored before the search runs. A token
        // error is logged and reported as the eBay search's failure.
        if (!PreferencesTracker.INSTANCE.isEbayOauthTokenValid(context)) {
            val ebayOauthTokenRequest =
                EbayOauthTokenRequest(context, object : EbayOauthTokenRequest.EbayOauthTokenListener {
                    override fun onTokenResponse(response: EbayOauthToken) {
                        PreferencesTracker.INSTANCE.saveEbayOauthToken(context, response)
                        completeEbaySearch(context)
                    }

                    override fun onTokenError(error: VolleyError) {
                        Log.e(TAG, error.message.orEmpty())
                        onEbaySearchFailed(error)
                    }
                })
            // Only the token request is queued here; the search waits for onTokenResponse.
            VolleySingleton.getInstance(context).addToRequestQueue(ebayOauthTokenRequest)
        } else {
            completeEbaySearch(context)
        }
    }

    /**
     * A barcode term uses the lookup request and free text uses the search request; both deliver a
     * WalmartProductLookupResponse to the same two handlers.
     */
    private fun searchWalmart(context: Context) {
        val searchTerm = this.searchTerm ?: return

        val searchRequest: Request<WalmartProductLookupResponse>
        if (isBarcode) {
            searchRequest = WalmartProductLookupGsonRequest(
                context,
                searchTerm,
                this::onWalmartSearchCompleted,
                this::onWalmartSearchFailed
            )
        } else {
            searchRequest = WalmartProductSearchGsonRequest(
                context,
                searchTerm,
                this::onWalmartSearchCompleted,
                this::onWalmartSearchFailed
            )
        }
        searchRequest.setShouldCache(ENABLE_REQUEST_CACHING)
        VolleySingleton.getInstance(context).addToRequestQueue(searchRequest)
    }

    /**
     * clearResults must run first so the lookups and observers start from empty values. context
     * must be a LifecycleOwner or the cast below throws ClassCastException.
     */
    fun search(context: Context) {
        clearResults()

        if (FirebaseHelper.getShouldDoAmazonLookup(context)) {
            searchAmazon(context)
        }
        if (FirebaseHelper.getShouldDoEbayLookup(context)) {
            searchEbay(context)
        }
        if (FirebaseHelper.getShouldDoWalmartLookup(context)) {
            searchWalmart(context)
        }

        (context as LifecycleOwner).run {
            productNameWalmart.observe(this, ResultsViewModelObserver(this@ResultsViewModel, 0))
            productNameAmazon.observe(this, ResultsViewModelContextObserver(this@ResultsViewModel, context, 0))
            receivedErrorWalmart.observe(this, ResultsViewModelContextObserver(this@ResultsViewModel, context, 2))
            receivedErrorAmazon.observe(this, ResultsViewModelContextObserver(this@ResultsViewModel, context, 1))

            // No Walmart or Amazon lookup will run to trigger saving, so save right away
            if (!isHistorySaved && !FirebaseHelper.getShouldDoWalmartLookup(context) && !FirebaseHelper.getShouldDoAmazonLookup(context)) {
                this@ResultsViewModel.saveHistoryEntry("")
            }
        }
    }

    fun isBarcode() = isBarcode
    /**
     * Set before search() so searchWalmart and the history entry see the right kind of term.
     */
    fun setBarcode(barcode: Boolean) {
        isBarcode = barcode
    }

    companion object {
        private var TAG = ResultsViewModel::class.java.simpleName
        private const val ENABLE_REQUEST_CACHING: Boolean = true

        /**
         * A blank description is treated as a failure; otherwise the response fields are passed on
         * unchanged.
         */
        @JvmStatic
        fun onEbayResponse(model: ResultsViewModel, response: EbayProductLookupResponse) {
            with(model) {
                if (response.description.isBlank()) {
                    onEbaySearchFailed(null)
                } else {
                    onEbaySearchCompleted(
                        response.description,
                        response.getFormattedPrice(),
                        response.thumbnailImageUrl,
                        response.itemUrl
                    )
                }
            }
        }

        /**
         * Reads only the first item and its first listing. A missing title becomes "" and counts
         * as a failure. A missing image or product URL becomes "", and a missing currency defaults
         * to "USD", so a price of 9.99 with no currency is formatted as US dollars. A null or
         * non-positive price gives "".
         */
        @JvmStatic
        fun onAmazonResponse(model: ResultsViewModel, response: AmazonProductLookupRequest.AmazonProductLookupResponse) {
            with(model) {
                val item = response.searchResult?.items?.firstOrNull()
                val productName = item?.itemInfo?.title?.displayValue ?: ""
                if (productName.isBlank()) {
                    onAmazonSearchFailed()
                } else {
                    val imageUrl = item?.images?.primary?.small?.url ?: ""
                    val price = item?.offers?.listings?.firstOrNull()?.price?.price
                    val currency = item?.offers?.listings?.firstOrNull()?.price?.currency ?: "USD"
                    val formattedPrice = price?.toCurrencyString(currency) ?: ""
                    val productUrl = item?.detailPageUrl ?: ""
                    onAmazonSearchCompleted(productName, formattedPrice, imageUrl, productUrl)
                }
            }
        }

        @JvmStatic
        fun onWalmartResponse(model: ResultsViewModel, response: WalmartProductLookupResponse) {
            model.onWalmartSearchCompleted(response)
        }

        @JvmStatic
        fun onEbayError(model: ResultsViewModel, error: VolleyError?) {
            model.onEbaySearchFailed(error)
        }

        @JvmStatic
        fun onAmazonError(model: ResultsViewModel, error: VolleyError?) {
            model.onAmazonSearchFailed(error)
        }

        @JvmStatic
        fun onWalmartError(model: ResultsViewModel, error: VolleyError?) {
            model.onWalmartSearchFailed(error)
        }

        /**
         * Saves as soon as a non-null Walmart name arrives, reading the name back from the
         * LiveData; it does not wait on Amazon.
         */
        @JvmStatic
        fun onWalmartTextChanged(model: ResultsViewModel, productName: String?) {
            with(model) {
                if (productName != null && !isHistorySaved) {
                    saveHistoryEntry(_productNameWalmart.value ?: "")
                }
            }
        }

        /**
         * Amazon's name is saved only when the Walmart lookup has failed or is turned off, so a
         * Walmart name wins when both can arrive.
         */
        @JvmStatic
        fun onAmazonTextChanged(model: ResultsViewModel, context: Context, productName: String?) {
            with(model) {
                if (productName != null && !isHistorySaved && (receivedErrorWalmart.value == true || !FirebaseHelper.getShouldDoWalmartLookup(context))) {
                    saveHistoryEntry(_productNameAmazon.value ?: "")
                }
            }
        }

        /**
         * receivedError is not read; the decision uses the current LiveData values. If Amazon
         * already has a name, that name is saved. If Amazon failed or is disabled, an empty name
         * is saved so the search is still recorded.
         */
        @JvmStatic
        fun onWalmartFlagChanged(model: ResultsViewModel, context: Context, receivedError: Boolean?) {
            with(model) {
                if (!isHistorySaved) {
                    if (!productNameAmazon.value.isNullOrBlank()) {
                        saveHistoryEntry(productNameAmazon.value ?: "")
                    } else if (receivedErrorAmazon.value == true || !FirebaseHelper.getShouldDoAmazonLookup(context)) {
                        saveHistoryEntry("")
                    }
                }
            }
        }

        /**
         * Saves an empty name when Walmart has failed or is disabled; the decision reads the
         * current LiveData values rather than receivedError.
         */
        @JvmStatic
        fun onAmazonFlagChanged(model: ResultsViewModel, context: Context, receivedError: Boolean?) {
            with(model) {
                if (!isHistorySaved && (receivedErrorWalmart.value == true || !FirebaseHelper.getShouldDoWalmartLookup(context))) {
                    saveHistoryEntry("")
                }
            }
        }
    }
}
