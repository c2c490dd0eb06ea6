/*
 * Checks that the SDK logger forwards messages to a host log listener, and that the analytics
 * dispatcher hands each event to the host receiver as JSON text. setUp places the test license and
 * installs a listener that records each level and message. tearDown releases the logger before
 * clearing the license. The first test follows an effect-usage event into both the receiver and
 * the debug log, then shows that release cuts the listener off. The second shows that a builder
 * which throws reaches the caller while the receiver stays empty.
 */
package com.fenriro.sdk.core

import android.util.Log
import com.fenriro.sdk.core.analytics.EffectUsageExternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.ExternalAnalyticsEventBuilder
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsReceiver
import com.fenriro.sdk.core.ext.ExternalLogListener
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.testing.TestLicense
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/** Job 3: the host's log listener and analytics receiver get the SDK's messages and events. */
@RunWith(RobolectricTestRunner::class)
class LoggingAnalyticsTest {

    // The SDK logs from any thread (work of earlier tests may still run), so the list takes concurrent adds.
    private val logs = CopyOnWriteArrayList<Pair<Int, String>>()
    /**
     * This list is read right after dispatch returns, so the receiver is expected to be called on
     * the test thread before dispatch finishes.
     */
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        TestLicense.place()
        SdkLogger.init(object : ExternalLogListener {
            override fun log(tag: String, message: String, level: Int, throwable: Throwable?) {
                logs += level to message
            }
        })
    }

    @After
    fun tearDown() {
        SdkLogger.release()
        TestLicense.clear()
    }

    @Test
    fun effectUsage_reachesTheHostReceiverAndTheLog() {
        val dispatcher = ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver {
            override fun onSdkEventReceived(data: String) {
                events += data
            }
        })

        // The asserts below read the event as a name plus a data object. Here that is name
        // "mask_applied", with effect "Beauty" and screen "camera" inside data.
        dispatcher.dispatch(EffectUsageExternalAnalyticsEvent("mask_applied", "Beauty", "camera"))

        val event = JSONObject(events.single())
        assertEquals("mask_applied", event.getString("name"))
        assertEquals("Beauty", event.getJSONObject("data").getString("effect"))
        assertEquals("camera", event.getJSONObject("data").getString("screen"))
        assertTrue(logs.any { (level, message) -> level == Log.DEBUG && message.contains("mask_applied") })

        // After release nothing reaches the listener.
        SdkLogger.release()
        SdkLogger.error("tag", "dropped")
        assertTrue(logs.none { it.second == "dropped" })
    }

    @Test(expected = IllegalStateException::class)
    fun failingEventBuilder_propagates_andTheReceiverGetsNothing() {
        val dispatcher = ExternalSdkAnalyticsDispatcher(object : ExternalSdkAnalyticsReceiver {
            override fun onSdkEventReceived(data: String) {
                events += data
            }
        })
        // The finally block checks the receiver while the builder's exception is still on its way
        // out, so the test verifies both the throw and the empty list.
        try {
            dispatcher.dispatch(object : ExternalAnalyticsEventBuilder {
                override fun build(): JSONObject = throw IllegalStateException("broken event")
            })
        } finally {
            assertTrue(events.isEmpty())
        }
    }
}
