package com.pellafen.price.comparison

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Non-positive amounts give an empty string; a null code falls back to USD.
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
