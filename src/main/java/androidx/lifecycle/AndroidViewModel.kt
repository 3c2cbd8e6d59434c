/*
 * Base ViewModel that holds an Application and returns it cast to the subtype the caller asks for.
 */
package androidx.lifecycle

import android.app.Application

abstract class AndroidViewModel(
    private val mApplication: Application
) : ViewModel() {

    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = mApplication as T
}
