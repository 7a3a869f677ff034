/*
 * Calls FabricTracker and asserts on what the in-memory Crashlytics, Answers and Fabric stubs
 * recorded. Those records live in statics shared by every test, so clearServices empties all of
 * them first. answers is the Answers singleton's own list, so it also shows events added after it
 * was read.
 */
package b.h.q.e

import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.vk.metrics.eventtracking.Event
import io.fabric.sdk.android.Fabric
import io.fabric.sdk.android.Kit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FabricTrackerTest {
    /**
     * Built with no exception filter, so every exception is reported, as kept shows in
     * logExceptionReportsUnlessFilterRefuses.
     */
    private val tracker = FabricTracker(null)
    private val answers = Answers.getInstance().events

    @Before
    fun clearServices() {
        Fabric.kits.clear()
        Crashlytics.keys.clear()
        Crashlytics.logs.clear()
        Crashlytics.exceptions.clear()
        answers.clear()
    }

    @Test
    fun initializeStartsCrashlyticsBeforeOnInit() {
        var kitsAtInit: List<Kit> = emptyList()
        // Copying Fabric.kits inside onInit proves that Crashlytics was registered before the
        // callback ran.
        tracker.initialize(RuntimeEnvironment.getApplication(), false, null) { kitsAtInit = Fabric.kits.toList() }
        assertTrue(kitsAtInit.single() is Crashlytics)
    }

    @Test
    fun setUserDataGivesUserAndStoresAppVersion() {
        tracker.setUserData(Bundle().apply {
            putInt("USER_ID", 42)
            putString("USER_NAME", "Ann")
            putString("APP_VERSION", "5.1")
        })
        // USER_ID is put as an int, yet it reaches Crashlytics as the string 42.
        assertEquals("42", Crashlytics.userId)
        assertEquals("Ann", Crashlytics.userName)
        assertEquals(mapOf("app_version" to "5.1"), Crashlytics.keys)
    }

    @Test
    fun crashKeyWithNameBecomesKeyOnly() {
        // A crash key with a name is stored under that name with the toString text, and Answers
        // gets nothing.
        tracker.track(Event("screen", mapOf("peer_id" to 5), crashKey = true))
        assertEquals(mapOf("screen" to "screen {peer_id=5}"), Crashlytics.keys)
        assertTrue(answers.isEmpty())
    }

    @Test
    fun crashKeyWithEmptyNameFallsThroughToAnswers() {
        // An empty name is not stored as a key; the event goes to Answers instead.
        tracker.track(Event("", crashKey = true))
        assertTrue(Crashlytics.keys.isEmpty())
        assertEquals(listOf(""), answers.map { it.name })
    }

    @Test
    fun crashLogReachesLogAndAnswers() {
        tracker.track(Event("open_chat", crashLog = true))
        assertEquals(listOf("open_chat"), Crashlytics.logs)
        assertEquals(listOf("open_chat"), answers.map { it.name })
    }

    @Test
    fun plainEventReachesAnswersWithNumbersAndText() {
        tracker.track(Event("send", mapOf("count" to 3, "silent" to true)))
        assertTrue(Crashlytics.logs.isEmpty())
        // Numbers reach Answers as numbers and other values as text, so true arrives as "true".
        assertEquals(mapOf("count" to 3, "silent" to "true"), answers.single().attributes)
    }

    @Test
    fun logExceptionReportsUnlessFilterRefuses() {
        val kept = IllegalStateException("kept")
        val refused = RuntimeException("refused")
        tracker.logException(kept)
        // This filter refuses only the refused instance, so kept is reported once by each tracker,
        // giving two entries.
        FabricTracker(object : FabricTracker.ExceptionFilter {
            override fun shouldReport(throwable: Throwable?) = throwable !== refused
        }).apply {
            logException(refused)
            logException(kept)
        }
        assertEquals(listOf<Throwable>(kept, kept), Crashlytics.exceptions)
    }
}
