/*
 * Checks that SaveAbleLiveData keeps a posted value beyond its instance: a new instance for the
 * same class starts with that value, and posting null clears it.
 */
package com.prinoren.task

import com.prinoren.core.app.BaseSdkApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = BaseSdkApplication::class)
class SaveAbleLiveDataTest {
    /**
     * A data class, so equality compares the name and the level.
     */
    data class Profile(val name: String, val level: Int)

    @Test
    fun aPostedValueOutlivesItsInstance() {
        val live = SaveAbleLiveData.createInstance(Profile::class.java)
        assertNull(live.value)
        live.postValue(Profile("ann", 3))
        /**
         * The value is read straight after postValue with no looper run in between, so the kept
         * value is there at once.
         */
        assertEquals(Profile("ann", 3), SaveAbleLiveData.createInstance(Profile::class.java).value)
        live.postValue(null)
        assertNull(SaveAbleLiveData.createInstance(Profile::class.java).value)
    }
}
