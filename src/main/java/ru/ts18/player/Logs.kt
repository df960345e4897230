/*
 * Keeps a bounded in-memory log of timestamped, tagged lines and appends each line to a file once
 * init has set it. add writes to both, text reads only the memory copy, and clear empties both.
 */
package ru.ts18.player

import android.content.Context
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Лог проблем: последние строки хранятся в памяти и дописываются в файл.
 * По кнопке «отправить лог» содержимое памяти уходит на сервер обновлений.
 */
object Logs {
    private const val MAX_LINES = 600
    private const val MAX_FILE_BYTES = 512 * 1024

    /**
     * Guarded by its own monitor in add, text and clear; ordered oldest first.
     */
    private val lines = ArrayDeque<String>()
    @Volatile
    private var file: File? = null

    fun init(context: Context) {
        file = File(context.filesDir, "ts18.log")
    }

    fun add(tag: String, message: String) {
        val line = "${timestamp()} [$tag] $message"
        synchronized(lines) {
            lines.addLast(line)
            // Drops from the front, so the 601st add removes the oldest line.
            while (lines.size > MAX_LINES) lines.removeFirst()
        }
        try {
            // Before init the line stays in memory only; file errors are swallowed.
            val f = file ?: return
            // Past 512 KiB the file is deleted and restarts with this line rather than being
            // trimmed.
            if (f.length() > MAX_FILE_BYTES) f.delete()
            f.appendText(line + "\n")
        } catch (_: Exception) {
        }
    }

    /**
     * Returns only the in-memory lines, never the file.
     */
    fun text(): String = synchronized(lines) { lines.joinToString("\n") }

    fun clear() {
        synchronized(lines) { lines.clear() }
        try { file?.delete() } catch (_: Exception) {}
    }

    private fun timestamp(): String =
        SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.ROOT).format(Date())
}
