/*
 * Checks that AWSV4Auth.Builder, given fixed credentials, request parts and a fixed signing time,
 * produces both the x-amz-date header and an Authorization header whose credential scope, signed
 * header list and signature equal the expected values.
 */
package com.pellafen.price.comparison

import org.junit.Assert.assertEquals
import org.junit.Test
import java.time.Instant
import java.util.Date
import java.util.TreeMap

class AWSV4AuthTest {
	/** The "get-vanilla" case of AWS's Signature Version 4 test suite, with its documented signature. */
	@Test
	fun signsTheGetVanillaExample() {
		val builder = AWSV4Auth.Builder("AKIDEXAMPLE", "wJalrXUtnFEMI/K7MDENG+bPxRfiCYEXAMPLEKEY")
			.path("/").region("us-east-1").service("service").httpMethodName("GET")
			.setHeadersTreeMap(TreeMap<String?, String?>(mapOf("Host" to "example.amazonaws.com"))).payload("")
		// Setting the date by hand makes the x-amz-date value and the signature the same on every
		// run.
		builder.date = Date.from(Instant.parse("2015-08-30T12:36:00Z"))
		val headers = builder.build().headers
		assertEquals("20150830T123600Z", headers["x-amz-date"])
		// SignedHeaders holds lowercased header names joined by semicolons, as Signature Version 4
		// requires.
		assertEquals("AWS4-HMAC-SHA256 Credential=AKIDEXAMPLE/20150830/us-east-1/service/aws4_request, " +
			"SignedHeaders=host;x-amz-date, Signature=5fa00fa31553b73ebf1942676e86291e8372ff2a2260956d9b8aae1d763fbf31",
			headers["Authorization"])
	}
}
