package ru.ts18.player

import android.os.Looper
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import org.robolectric.Shadows.shadowOf

/** A USB stick as the head unit shows it: a folder with a hyphen under /storage, removed afterwards. */
object Stick {
    val dir = File("/storage/1A2B-3C4D")
    private val madeStorage = !dir.parentFile!!.exists()

    fun make(): File = dir.apply { mkdirs() }

    fun remove() {
        dir.deleteRecursively()
        if (madeStorage) dir.parentFile!!.delete()
    }
}

/** A request to the app's own server on loopback: the status code and the body. */
fun http(method: String, path: String, body: ByteArray? = null): Pair<Int, String> {
    val c = URL("http://127.0.0.1:${AppServer.PORT}$path").openConnection() as HttpURLConnection
    c.requestMethod = method
    if (body != null) {
        c.doOutput = true
        c.outputStream.use { it.write(body) }
    }
    val code = c.responseCode
    return code to ((if (code < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText() ?: "")
}

/** Runs the main looper until the condition holds, for the given seconds at most. */
fun await(seconds: Int = 10, condition: () -> Boolean): Boolean {
    for (i in 1..seconds * 20) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(50)
    }
    return false
}
