package com.pellafen.shared

import android.os.Bundle

/**
 * The About screen. Its buttons call the view handlers of AdActivity through android:onClick
 * (removeAds, showAdSettings, shareApp, showLicenses, showPrivacyPolicy, linkToMarket); a purchase
 * made here returns RESULT_OK to the caller.
 */
class AboutActivity : BaseAdActivity() {

  override val adViewResourceId: Int
    get() = R.id.adView

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)
  }
}
