package com.pellafen.price.comparison

import java.io.Serializable

/**
 * Represents a single search history item
 */
data class HistoryItem(
    val rowid: Long,
    val keyword: String,
    val isBarcode: Boolean,
    val date: Long,
    var resolvedName: String,
) : Serializable
