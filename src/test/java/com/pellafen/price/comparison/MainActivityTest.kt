package com.pellafen.price.comparison

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
	@Test
	fun launcherIntentStartsMainActivity() {
		val context = RuntimeEnvironment.getApplication()
		val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
		val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
		shadowOf(android.os.Looper.getMainLooper()).idle()
		assertEquals(MainActivity::class.java.name, launch.component!!.className)
		assertEquals(false, activity.isFinishing)
	}
}
