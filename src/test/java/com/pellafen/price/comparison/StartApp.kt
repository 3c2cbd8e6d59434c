package com.pellafen.price.comparison

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README "Start"; not part of the test run): starts the app under Robolectric
 * with the retail stand-in, shows the launcher screen and, given -Dterm=..., searches for it as a
 * user would. Each screen's visible texts are printed and its screenshot saved under target/run/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
	private var screen = 0

	@Test
	fun start() {
		println("Retail stand-in at ${RetailStandIn.base}")
		val app = RuntimeEnvironment.getApplication()
		val main = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
		show(main)
		val term = System.getProperty("term").orEmpty()
		if (term.isBlank()) return
		println("\nTyping \"$term\" and pressing Search")
		main.findViewById<EditText>(R.id.search_field).apply { requestFocus(); setText(term) }
		main.findViewById<View>(R.id.search_button).performClick()
		shadowOf(getMainLooper()).idle()
		val next = shadowOf(main).nextStartedActivity ?: return println("Search opened no screen")
		val results = launch(next)
		// Rows fill from the stand-in on Volley's threads: wait until the texts stay the same
		// for 2 s, at most 20 s.
		var last = texts(results.window.decorView)
		var stableSince = System.currentTimeMillis()
		val end = stableSince + 20_000
		while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 2_000) {
			Thread.sleep(100)
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
			val now = texts(results.window.decorView)
			if (now != last) { last = now; stableSince = System.currentTimeMillis() }
		}
		show(results)
	}

	private fun launch(intent: android.content.Intent): Activity {
		val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
		val activity = Robolectric.buildActivity(type, intent).setup().get()
		shadowOf(getMainLooper()).idle()
		return activity
	}

	/** Visible texts of the view tree, in drawing order (a text field shows its hint when empty). */
	private fun texts(view: View): List<String> = when {
		!view.isShown -> emptyList()
		view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
		view is TextView -> listOf((view.text.ifEmpty { view.hint ?: "" }).toString()).filter { it.isNotBlank() }
		else -> emptyList()
	}

	private fun show(activity: Activity) {
		val decor = activity.window.decorView
		println("\n=== Screen ${++screen}: ${activity.javaClass.simpleName} (title \"${activity.title}\") ===")
		texts(decor).forEach { println("  $it") }
		val file = File("target/run/screen-$screen-${activity.javaClass.simpleName}.png")
		file.parentFile.mkdirs()
		val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
		decor.draw(Canvas(bitmap))
		file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
		println("  screenshot: ${file.path} (${decor.width}x${decor.height})")
	}
}
