/*
 * Checks a remote version manifest, downloads an update APK and hands it to the system installer,
 * and uploads log text to the same server. Each network call runs on a fresh background thread and
 * reports through a callback or Logs rather than throwing. check reads version.json and yields the
 * entry for a key, and the caller can pass that Info to downloadAndInstall. The server base comes
 * from the ts18.updates system property, with a fixed default.
 */
package ru.ts18.player

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Самообновление через сервер: читает /version.json, качает APK по ссылке из него
 * и отдаёт системе установки.
 */
object Updater {
    /**
     * Read once, when the object is first used, so changing the property later has no effect.
     */
    val BASE = System.getProperty("ts18.updates") ?: "https://updates.example"
    private const val LOG_KEY = "LOG_KEY_PLACEHOLDER" // пасскод для /log

    data class Info(val versionCode: Int, val versionName: String, val url: String, val notes: String)

    /**
     * Any failure of the package lookup yields 0 instead of an exception.
     */
    fun currentVersion(context: Context): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (_: Exception) { 0 }

    /** Проверка в фоне; колбэк получает Info, если для ключа есть versionCode > 0 и url, иначе null. */
    fun check(key: String, onResult: (Info?) -> Unit) {
        Thread {
            var info: Info? = null
            try {
                val c = (URL("$BASE/version.json").openConnection() as HttpURLConnection).apply {
                    connectTimeout = 5000; readTimeout = 8000
                }
                val json = c.inputStream.bufferedReader().use { it.readText() }
                // optJSONObject gives null when the key is absent or not an object, so info stays
                // null.
                val o = JSONObject(json).optJSONObject(key)
                if (o != null) {
                    val i = Info(o.optInt("versionCode", 0), o.optString("versionName", ""),
                        o.optString("url", ""), o.optString("notes", ""))
                    // An entry with versionCode 0 or an empty url is treated as no update, for
                    // example {"versionCode": 5} alone yields null.
                    if (i.versionCode > 0 && i.url.isNotEmpty()) info = i
                }
            } catch (_: Exception) { /* ошибка сети или разбора — результат null */ }
            // Runs exactly once on the worker thread, after success or any error.
            onResult(info)
        }.start()
    }

    /** Скачать APK во внутренний кэш и открыть системный установщик. */
    fun downloadAndInstall(context: Context, info: Info) {
        Thread {
            try {
                val dir = File(context.cacheDir, "updates").apply { mkdirs() }
                // A fixed name, so each download overwrites the previous APK.
                val apk = File(dir, "update.apk")
                val c = (URL(info.url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 8000; readTimeout = 120000
                }
                c.inputStream.use { ins -> FileOutputStream(apk).use { out -> ins.copyTo(out, 65536) } }

                // The authority must match a FileProvider configured for this app that exposes the
                // updates cache directory.
                val uri = FileProvider.getUriForFile(context, context.packageName + ".updates", apk)
                val i = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    // Lets the installer read the content URI; NEW_TASK is needed because the
                    // context may not be an Activity.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(i)   // откроется установщик — пользователь подтверждает
                Logs.add("update", "installer opened for ${info.versionName}")
            } catch (e: Exception) {
                Logs.add("update", "failed: ${e.message}")
            }
        }.start()
    }

    /** Отправить текст лога на сервер (POST /log). Колбэк получает признак успеха (вызывается не на главном потоке). */
    fun sendLog(text: String, onResult: (Boolean) -> Unit) {
        Thread {
            var ok = false
            try {
                val data = text.toByteArray(Charsets.UTF_8)
                val c = (URL("$BASE/log?k=$LOG_KEY").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"; doOutput = true; connectTimeout = 8000; readTimeout = 20000
                    setRequestProperty("Content-Type", "text/plain; charset=utf-8")
                    // Length is the UTF-8 byte count, not the character count, so non-ASCII text
                    // is sent in full.
                    setFixedLengthStreamingMode(data.size)
                }
                c.outputStream.use { it.write(data) }
                // Any 2xx status counts as success; other codes and exceptions leave ok false.
                ok = c.responseCode in 200..299
                c.disconnect()
            } catch (_: Exception) {}
            onResult(ok)
        }.start()
    }
}
