package com.pellafen.price.comparison

import standin.RetailApiServer

/**
 * One retail API stand-in for the whole test run. The app builds one Volley queue per process on
 * the first `retail.api.base` it sees, so every test class points it at this one server.
 */
object RetailStandIn {
	val base: String by lazy { RetailApiServer.start().getBase().also { System.setProperty("retail.api.base", it) } }
}
