/*
 * Runs the self-update and log-upload flows against a real HTTP stub. Before each test, a separate
 * JVM runs stubs/UpdateServer.java on the port taken from the ts18.updates property, serving a
 * temporary folder. Tests write version.json and the APK into that folder, launch an activity,
 * then use await to drive the main looper until a dialog, a started intent or a toast appears.
 * Afterwards the stub process is killed.
 */
package ru.ts18.player

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.net.Socket
import java.net.URI
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Self-update and "send log" against stubs/UpdateServer.java on the port that ts18.updates names. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Throws if the build did not pass the property, so no test starts without a server address.
     */
    private val base = System.getProperty("ts18.updates")!!
    private val port = URI(base).port
    private lateinit var server: Process

    @Before
    fun startServer() {
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/UpdateServer.java", port.toString(), folder.root.path)
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
        // Polls for up to 10 s (100 tries, 100 ms apart) until the port accepts a connection. If
        // the server never comes up, the loop ends silently and the tests fail later.
        for (i in 1..100) if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return else Thread.sleep(100)
    }

    @After
    fun stopServer() {
        server.destroy()
        // Waiting for the process to exit keeps the port from still being bound when the next test
        // starts its server.
        server.waitFor()
    }

    /**
     * The APK url points at the same stub, so the download is served from the temporary folder
     * too.
     */
    private fun offer(versionCode: Int) = File(folder.root, "version.json").writeText(
        """{"app": {"versionCode": $versionCode, "versionName": "0.$versionCode", "url": "$base/ts18.apk", "notes": "Исправления"}}""")

    @Test
    fun newerVersionIsOfferedDownloadedAndHandedToTheInstaller() {
        // A 100,000-byte counting pattern, so the comparison below catches any truncated or
        // reordered download.
        val apk = ByteArray(100_000) { it.toByte() }
        File(folder.root, "ts18.apk").writeBytes(apk)
        offer(6)
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        assertTrue(await { ShadowDialog.getLatestDialog() != null })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.update_title, "0.6"),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals("Исправления", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The install intent only appears after the download finishes; peek waits without
        // consuming it, and the next line takes it.
        assertTrue(await { shadowOf(activity).peekNextStartedActivity()?.action == Intent.ACTION_VIEW })
        val install = shadowOf(activity).nextStartedActivity
        // The APK is handed over through the app's own content provider authority, not as a file
        // path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("ru.ts18.player.updates", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertArrayEquals(apk, File(activity.cacheDir, "updates/update.apk").readBytes())
    }

    @Test
    fun installedVersionIsNotOfferedAgain() {
        offer(5)
        Robolectric.buildActivity(DashboardActivity::class.java).setup()
        // A missing dialog can only be shown by waiting out the timeout; here that is 3 s, and
        // versionCode 5 is expected not to count as newer.
        assertFalse(await(3) { ShadowDialog.getLatestDialog() != null })
    }

    @Test
    fun sendLogPostsTheLogElseFails() {
        val activity = Robolectric.buildActivity(FilesActivity::class.java).setup().get()
        val send = activity.requireViewById<View>(R.id.btnSendLog)
        send.performClick()
        assertTrue(await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.log_sent) })
        // The stub appends each POST body to log.txt, so the app log must include its onCreate
        // line.
        assertTrue(File(folder.root, "log.txt").readText().contains("[app] onCreate"))

        // With the server gone, the second send cannot connect and must end in the failure toast.
        stopServer()
        send.performClick()
        assertTrue(await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.log_failed) })
    }
}
