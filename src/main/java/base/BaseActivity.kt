package base

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the app's activities: an AppCompatActivity (action bar, view models, lifecycle).
 */
abstract class BaseActivity : AppCompatActivity()
