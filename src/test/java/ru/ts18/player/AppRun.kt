package ru.ts18.player

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the app as the head unit runs it. DashboardActivity from the launcher intent, so that
 * App comes from the manifest and starts AppServer; the main looper and the server run for
 * -Dts18.seconds (60 when unset). Not a test: `mvn test -Dtest=AppRun -Dts18.seconds=600`.
 */
@RunWith(RobolectricTestRunner::class)
class AppRun {
    @Test
    fun run() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().packageName)
        Robolectric.buildActivity(DashboardActivity::class.java, intent).setup()
        println("TS18 Player: ${AppServer.url()}")
        println("on this machine: http://127.0.0.1:${AppServer.PORT}/?t=${AppServer.token}")
        val end = System.currentTimeMillis() + 1000 * (System.getProperty("ts18.seconds")?.toLongOrNull() ?: 60)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
    }
}
