/*
 * Shows one RecyclerView row per active retailer site. It builds the URL opened when a row is
 * tapped, and the text and image used when results are shared. Each row binds a label from the
 * site's domain and a logo gated by FirebaseHelper. For the three retailers that ResultsViewModel
 * looks up, the row also observes that retailer's LiveData, so price, product image, product URL,
 * description and error arrow update as results arrive. The companion handlers apply a value to a
 * row through the private bind* methods, and the image handlers remember the row's image view so
 * getShareIntent can attach a loaded image. Site entries are URL templates whose %s and %t
 * placeholders insertSearchTerm fills with the view model's search term.
 */
package com.pellafen.price.comparison

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.regex.Pattern

/**
 * Returns "" for zero or negative amounts, which bindPrice then leaves unshown. Otherwise it
 * formats with the device locale's number style but the given currency, falling back to USD when
 * null; for example 12.5 with "EUR" in a US locale gives "€12.50". An unknown currency code makes
 * Currency.getInstance throw IllegalArgumentException.
 */
fun Double.toCurrencyString(localeCurrencyCode: String? = "USD"): String {
    return if (this <= 0.0) {
        ""
    } else {
        NumberFormat.getCurrencyInstance(Locale.getDefault()).apply {
            currency = Currency.getInstance(localeCurrencyCode ?: "USD")
        }.format(this)
    }
}

/**
 * Rows follow activeSites. context must be a LifecycleOwner for the three looked-up retailers,
 * because onBindViewHolder casts it when attaching observers.
 */
class RetailerViewAdapter(private val context: Context, private val viewModel: ResultsViewModel, private val mListener: OnListFragmentInteractionListener?) : RecyclerView.Adapter<RetailerViewAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return activeSites.size
    }

    /**
     * Site entries read once at construction; later changes to the stored list are not seen by
     * this adapter.
     */
    private var activeSites = PreferencesTracker.INSTANCE.retrieveActiveSites(context)
    /**
     * Default row click: the row's tag holds its site entry, which is filled with the search term
     * and sent to the listener. bindProductUrl replaces this listener on rows that receive a
     * product URL.
     */
    private val mOnClickListener: View.OnClickListener = View.OnClickListener { v ->
        val item = v.tag as String
        mListener?.onListFragmentInteraction(insertSearchTerm(item))
    }

    /**
     * The price is hidden and the default click set before the observers are attached, so a reused
     * holder does not keep an earlier row's price or click target until new values arrive.
     * Observers follow the lifecycle of context, not of the holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = activeSites[position]
        val urlLabel = getUrlLabel(position)

        holder.mRetailerName.text = urlLabel
        holder.mRetailerImage.setImageDrawable(getDrawableForUrl(position))
        holder.mRetailerPrice.visibility = View.GONE

        // The tag keeps the raw site entry for the default click and for onProductUrlClicked.
        holder.mView.tag = item
        holder.mView.setOnClickListener(mOnClickListener)

        // Observe the ViewModel LiveData for each active website that it gets a price for
        when (urlLabel) {
            "walmart.com" -> {
                viewModel.priceWalmart.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 7))
                viewModel.imageUrlWalmart.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 8))
                viewModel.productUrlWalmart.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 3))

                viewModel.productNameWalmart.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 4))
                viewModel.receivedErrorWalmart.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 5))

                holder.mRetailerDisclosure.visibility = View.GONE
            }
            "ebay.com" -> {
                viewModel.priceEbay.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 6))
                viewModel.imageUrlEbay.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 2))
                viewModel.productUrlEbay.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 13))

                viewModel.productNameEbay.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 14))
                viewModel.receivedErrorEbay.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 0))

                holder.mRetailerDisclosure.visibility = View.VISIBLE
            }
            "amazon.com" -> {
                viewModel.priceAmazon.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 1))
                viewModel.imageUrlAmazon.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 12))
                viewModel.productUrlAmazon.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 9))

                viewModel.productNameAmazon.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 10))
                viewModel.receivedErrorAmazon.observe(context as LifecycleOwner, RetailerViewHolderObserver(this, holder, 11))

                holder.mRetailerDisclosure.visibility = View.GONE
            }
            else -> {
                // Sites with no lookup show only the arrow, with no product image.
                holder.mArrowImageView.visibility = View.VISIBLE
                holder.mProductImageView.visibility = View.GONE
                holder.mRetailerDisclosure.visibility = View.GONE
            }
        }
    }

    /**
     * Only a non-blank price is shown, wrapped in the searchterm_and_price string; a null or blank
     * value leaves the view as it was.
     */
    private fun bindPrice(price: String?, priceView: TextView) {
        if ((null != price) && !price.isBlank()) {
            priceView.text = context.getString(R.string.searchterm_and_price, price)
            priceView.visibility = View.VISIBLE
        }
    }

    /**
     * Glide loads the URL into the image view without blocking; the image view is shown and the
     * arrow hidden at once, before loading finishes.
     */
    private fun bindImageUrl(imageUrl: String?, imageView: ImageView, arrowView: ImageView) {
        Glide.with(context).load(imageUrl).into(imageView)
        imageView.visibility = View.VISIBLE
        arrowView.visibility = View.GONE
    }

    /**
     * Replaces the row's default click with a DispatchingClickListener carrying the product URL.
     */
    private fun bindProductUrl(productUrl: String?, rowView: View) {
        rowView.setOnClickListener(DispatchingClickListener(2, this, productUrl))
    }

    private fun bindDescription(description: String?, descriptionView: TextView) {
        descriptionView.text = description
    }

    /**
     * Shows the arrow when the lookup failed and hides it otherwise.
     */
    private fun bindErrorView(receivedError: Boolean, arrowView: View) {
        when (receivedError) {
            true -> arrowView.visibility = View.VISIBLE
            false -> arrowView.visibility = View.GONE
        }
    }

    /**
     * Writes the image as a PNG into a shared-images folder in the cache dir and exposes it
     * through the FileProvider authority built from the package name plus ".fileprovider". It then
     * grants read access to each activity that can take the send. An IOException, a
     * SecurityException or a ClassCastException (a drawable that is not a BitmapDrawable) falls
     * back to a text-only share. The result is wrapped in a chooser with no title.
     */
    private fun createShareImageIntent(context: Context, shareText: String?, image: Drawable?): Intent {

        // Construct share intent
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)

        // Store image to be shared in the cache
        var fos: OutputStream? = null
        try {
            val sharedImagesFolder = File(context.cacheDir.toString() + File.separator + "shared-images")
            if (!sharedImagesFolder.exists()) {
                sharedImagesFolder.mkdir()
            }

            // createTempFile adds a unique part to the name, so each share writes a new file in
            // the folder.
            val temporaryImageFile = File.createTempFile("image", ".png", sharedImagesFolder)
            fos = FileOutputStream(temporaryImageFile)

            if (image != null) {
                (image as BitmapDrawable).bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                val contentUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", temporaryImageFile)
                intent.putExtra(Intent.EXTRA_STREAM, contentUri)

                // Flags and type are set before the activity query below, so the query matches
                // apps that accept an image/png send.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.type = "image/png"

                // Grant read access to every app that can handle the share
                val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (resolveInfo in resInfoList) {
                    val packageName = resolveInfo.activityInfo.packageName
                    context.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
            } else {
                intent.type = "text/plain"
            }
        } catch (e: IOException) {
            intent.type = "text/plain"
        } catch (ex: SecurityException) {
            intent.type = "text/plain"
        } catch (ex: ClassCastException) {
            intent.type = "text/plain"
        } finally {
            // Closing in finally releases the stream on both success and fallback; a failure to
            // close is ignored.
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                }

            }
        }

        return Intent.createChooser(intent, null)
    }

    /**
     * Maps the row's domain to its bundled logo, each gated by its own FirebaseHelper flag. An
     * unknown domain or a disabled flag gives null, and the row then shows no logo.
     */
    private fun getDrawableForUrl(position: Int): Drawable? {
        val drawableId: Int? = when (getUrlLabel(position)) {
            "google.com" -> if (FirebaseHelper.getShouldShowGoogleLogo(context)) R.drawable.google else null
            "ebay.com" -> if (FirebaseHelper.getShouldShowEbayLogo(context)) R.drawable.ebay else null
            "amazon.com" -> if (FirebaseHelper.getShouldShowAmazonLogo(context)) R.drawable.amazon else null
            "walmart.com" -> if (FirebaseHelper.getShouldShowWalmartLogo(context)) R.drawable.walmart else null
            "basspro.com" -> if (FirebaseHelper.getShouldShowBassProLogo(context)) R.drawable.basspro else null
            "homedepot.com" -> if (FirebaseHelper.getShouldShowHomeDepotLogo(context)) R.drawable.homedepot else null
            "lowes.com" -> if (FirebaseHelper.getShouldShowLowesLogo(context)) R.drawable.lowes else null
            "petsmart.com" -> if (FirebaseHelper.getShouldShowPetsmartLogo(context)) R.drawable.petsmart else null
            "bedbathandbeyond.com" -> if (FirebaseHelper.getShouldShowBedBathBeyondLogo(context)) R.drawable.bedbathandbeyond else null
            "target.com" -> if (FirebaseHelper.getShouldShowTargetLogo(context)) R.drawable.target else null
            "jcpenney.com" -> if (FirebaseHelper.getShouldShowJCPenneyLogo(context)) R.drawable.jcpenney else null
            "staples.com" -> if (FirebaseHelper.getShouldShowStaplesLogo(context)) R.drawable.staples else null
            "walgreens.com" -> if (FirebaseHelper.getShouldShowWalgreensLogo(context)) R.drawable.walgreens else null
            "dollargeneral.com" -> if (FirebaseHelper.getShouldShowDollarGeneralLogo(context)) R.drawable.dollargeneral else null
            "kohls.com" -> if (FirebaseHelper.getShouldShowKohlsLogo(context)) R.drawable.kohls else null
            "cabelas.com" -> if (FirebaseHelper.getShouldShowCabelasLogo(context)) R.drawable.cabelas else null
            "newegg.com" -> if (FirebaseHelper.getShouldShowNeweggLogo(context)) R.drawable.newegg else null
            "kmart.com" -> if (FirebaseHelper.getShouldShowKmartLogo(context)) R.drawable.kmart else null
            "dickssportinggoods.com" -> if (FirebaseHelper.getShouldShowDicksLogo(context)) R.drawable.dicks else null
            "pepboys.com" -> if (FirebaseHelper.getShouldShowPepBoysLogo(context)) R.drawable.pepboys else null
            "oreillyauto.com" -> if (FirebaseHelper.getShouldShowOreillyAutoLogo(context)) R.drawable.oreillyauto else null
            "autozone.com" -> if (FirebaseHelper.getShouldShowAutoZoneLogo(context)) R.drawable.autozone else null
            "bestbuy.com" -> if (FirebaseHelper.getShouldShowBestBuyLogo(context)) R.drawable.bestbuy else null
            "officedepot.com" -> if (FirebaseHelper.getShouldShowOfficeDepotLogo(context)) R.drawable.officedepot else null
            "michaels.com" -> if (FirebaseHelper.getShouldShowMichaelsLogo(context)) R.drawable.michaels else null
            "academy.com" -> if (FirebaseHelper.getShouldShowAcademyLogo(context)) R.drawable.academy else null
            "chewy.com" -> if (FirebaseHelper.getShouldShowChewyLogo(context)) R.drawable.chewy else null
            "sears.com" -> if (FirebaseHelper.getShouldShowSearsLogo(context)) R.drawable.sears else null
            "petco.com" -> if (FirebaseHelper.getShouldShowPetcoLogo(context)) R.drawable.petco else null
            else -> null
        }
        return if (drawableId != null) ContextCompat.getDrawable(context, drawableId) else null
    }

    /**
     * getUrlLabel passes false, so the label comes from the stripped template without the search
     * term filled in.
     */
    private fun getUrl(position: Int, searchTermPositionSpecified: Boolean): String {
        if (position > activeSites.size) {
            return ""
        }

        val retailerUrl = PreferencesTrackerKt.stripOneDigit(activeSites[position])
        return if (searchTermPositionSpecified) {
            insertSearchTerm(retailerUrl)
        } else {
            retailerUrl
        }
    }

    /**
     * The label, such as "walmart.com", selects both the logo and the LiveData set that
     * onBindViewHolder observes, so it must match those strings exactly.
     */
    private fun getUrlLabel(position: Int): String {
        return ResultsActivityKt.getDomain(getUrl(position, false))
    }

    /**
     * Inflates without attaching; RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_retailer, parent, false)
        return ViewHolder(view)
    }

    /**
     * Looks up each child view once per inflated row; a cast throws if a view in the layout has a
     * different type.
     */
    inner class ViewHolder(val mView: View) : RecyclerView.ViewHolder(mView) {
        val mRetailerName: TextView
        val mRetailerImage: ImageView
        val mRetailerPrice: TextView
        val mRetailerProductDescription: TextView
        val mProductImageView: ImageView
        val mArrowImageView: ImageView
        val mRetailerDisclosure: TextView

        init {
            mRetailerName = mView.findViewById<View>(R.id.retailerName) as TextView
            mRetailerImage = mView.findViewById<View>(R.id.retailerImage) as ImageView
            mRetailerPrice = mView.findViewById<View>(R.id.retailerPrice) as TextView
            mRetailerProductDescription = mView.findViewById<View>(R.id.landscapeDescription) as TextView
            mProductImageView = mView.findViewById<View>(R.id.productImage) as ImageView
            mArrowImageView = mView.findViewById<View>(R.id.arrowImageView) as ImageView
            mRetailerDisclosure = mView.findViewById<View>(R.id.ebayDisclosure) as TextView
        }

        override fun toString(): String {
            return super.toString() + " '" + mRetailerName.text + "'"
        }
    }

    private fun insertSearchTerm(url: String): String {
        // Escape ampersands, then format spaces as "+" for the %s placeholder
        // and as "%20" for the %t placeholder
        var escapedSearchTerm = ""
        // A null search term replaces both placeholders with empty text.
        if (null != viewModel.searchTerm) {
                escapedSearchTerm = viewModel.searchTerm!!.replace("&", "%26")
            }
        // A run of whitespace becomes one separator: "red  shoes & socks" gives
        // "red+shoes+%26+socks" for %s and "red%20shoes%20%26%20socks" for %t.
        val plusSpaces = Pattern.compile("\\s+")
        var plusSearchTerm = plusSpaces.matcher(escapedSearchTerm).replaceAll("+")
        val percentSpaces = Pattern.compile("\\s+")
        var percentSearchTerm = percentSpaces.matcher(escapedSearchTerm).replaceAll("%20")
        return url.replace("%s", plusSearchTerm).replace("%t", percentSearchTerm)
    }

    /**
     * A digits-only term is left out of the text, so only the URLs are shared. For example "lamp"
     * with two sites gives "lamp", a blank line, the first filled URL, a blank line and the
     * second.
     */
    fun getShareIntent(): Intent {
        // Share the search term followed by up to three retailer URLs, separated by blank lines
        var shareText = if (viewModel.searchTerm != null && viewModel.searchTerm != null) if (TextUtils.isDigitsOnly(viewModel.searchTerm)) "" else viewModel.searchTerm + "\n\n" else ""

        // These entries are filled directly, without the stripOneDigit step used in getUrl.
        val shareProductUrl1 = if (!activeSites.isEmpty()) insertSearchTerm(activeSites[0]) else ""
        val shareProductUrl2 = if (activeSites.size >= 2) insertSearchTerm(activeSites[1]) else ""
        val shareProductUrl3 = if (activeSites.size >= 3) insertSearchTerm(activeSites[2]) else ""

        if (!shareProductUrl1.isBlank()) shareText += shareProductUrl1
        if (!shareProductUrl2.isBlank()) shareText += "\n\n$shareProductUrl2"
        if (!shareProductUrl3.isBlank()) shareText += "\n\n$shareProductUrl3"

        // Use the Amazon product image, if loaded, or the Walmart and then the eBay product image as fallbacks
        val productImageDrawable: Drawable?
        productImageDrawable = if (mProductImageAmazon?.drawable != null) {
            mProductImageAmazon?.drawable
        } else if (mProductImageWalmart?.drawable != null) {
            mProductImageWalmart?.drawable
        } else if (mProductImageEbay?.drawable != null) {
            mProductImageEbay?.drawable
        } else {
            null
        }

        // trim() removes the trailing blank line left when the term is present but no URL is
        // added.
        return createShareImageIntent(context, shareText.trim(), productImageDrawable)
    }

    // Product image views, kept so a loaded image can be attached to the share intent
    private var mProductImageWalmart: ImageView? = null
    private var mProductImageAmazon: ImageView? = null
    private var mProductImageEbay: ImageView? = null

    /**
     * Receives the URL to open for a tapped row: either a filled site template or a product URL.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(url: String)
    }

    companion object {
        /**
         * A null product URL falls back to the row's filled site template from its tag, the same
         * URL as the default click.
         */
        @JvmStatic
        fun onProductUrlClicked(adapter: RetailerViewAdapter, productUrl: String?, view: View) {
            adapter.mListener?.onListFragmentInteraction(productUrl ?: adapter.insertSearchTerm(view.tag as String))
        }

        @JvmStatic
        fun onWalmartPriceChanged(adapter: RetailerViewAdapter, holder: ViewHolder, price: String?) {
            adapter.bindPrice(price, holder.mRetailerPrice)
        }

        /**
         * Remembers this row's image view so getShareIntent can use its drawable once Glide has
         * loaded it.
         */
        @JvmStatic
        fun onWalmartImageChanged(adapter: RetailerViewAdapter, holder: ViewHolder, imageUrl: String?) {
            adapter.bindImageUrl(imageUrl, holder.mProductImageView, holder.mArrowImageView)
            adapter.mProductImageWalmart = holder.mProductImageView
        }

        @JvmStatic
        fun onWalmartProductUrlChanged(adapter: RetailerViewAdapter, holder: ViewHolder, productUrl: String?) {
            adapter.bindProductUrl(productUrl, holder.mView)
        }

        @JvmStatic
        fun onWalmartDescriptionChanged(adapter: RetailerViewAdapter, holder: ViewHolder, description: String?) {
            adapter.bindDescription(description, holder.mRetailerProductDescription)
        }

        /**
         * A null flag counts as no error.
         */
        @JvmStatic
        fun onWalmartErrorChanged(adapter: RetailerViewAdapter, holder: ViewHolder, receivedError: Boolean?) {
            adapter.bindErrorView(receivedError == true, holder.mArrowImageView)
        }

        @JvmStatic
        fun onEbayPriceChanged(adapter: RetailerViewAdapter, holder: ViewHolder, price: String?) {
            adapter.bindPrice(price, holder.mRetailerPrice)
        }

        /**
         * Same as the Walmart image handler; the eBay image is the share's last fallback.
         */
        @JvmStatic
        fun onEbayImageChanged(adapter: RetailerViewAdapter, holder: ViewHolder, imageUrl: String?) {
            adapter.bindImageUrl(imageUrl, holder.mProductImageView, holder.mArrowImageView)
            adapter.mProductImageEbay = holder.mProductImageView
        }

        @JvmStatic
        fun onEbayProductUrlChanged(adapter: RetailerViewAdapter, holder: ViewHolder, productUrl: String?) {
            adapter.bindProductUrl(productUrl, holder.mView)
        }

        @JvmStatic
        fun onEbayDescriptionChanged(adapter: RetailerViewAdapter, holder: ViewHolder, description: String?) {
            adapter.bindDescription(description, holder.mRetailerProductDescription)
        }

        @JvmStatic
        fun onEbayErrorChanged(adapter: RetailerViewAdapter, holder: ViewHolder, receivedError: Boolean?) {
            adapter.bindErrorView(receivedError == true, holder.mArrowImageView)
        }

        @JvmStatic
        fun onAmazonPriceChanged(adapter: RetailerViewAdapter, holder: ViewHolder, price: String?) {
            adapter.bindPrice(price, holder.mRetailerPrice)
        }

        /**
         * The Amazon image view is the first one getShareIntent checks.
         */
        @JvmStatic
        fun onAmazonImageChanged(adapter: RetailerViewAdapter, holder: ViewHolder, imageUrl: String?) {
            adapter.bindImageUrl(imageUrl, holder.mProductImageView, holder.mArrowImageView)
            adapter.mProductImageAmazon = holder.mProductImageView
        }

        @JvmStatic
        fun onAmazonProductUrlChanged(adapter: RetailerViewAdapter, holder: ViewHolder, productUrl: String?) {
            adapter.bindProductUrl(productUrl, holder.mView)
        }

        @JvmStatic
        fun onAmazonDescriptionChanged(adapter: RetailerViewAdapter, holder: ViewHolder, description: String?) {
            adapter.bindDescription(description, holder.mRetailerProductDescription)
        }

        @JvmStatic
        fun onAmazonErrorChanged(adapter: RetailerViewAdapter, holder: ViewHolder, receivedError: Boolean?) {
            adapter.bindErrorView(receivedError == true, holder.mArrowImageView)
        }
    }

}
