package ru.ts18.player

import java.util.concurrent.LinkedBlockingQueue

/**
 * Общая «шина» между сервером и плеером: очередь команд и поля со статусом.
 */
object Bridge {
    private val queue = LinkedBlockingQueue<String>()

    // Статус, который плеер кладёт сюда, а сервер читает, чтобы отдать сайту.
    @Volatile var alive = false
    @Volatile var mode = "local"
    @Volatile var title = ""
    @Volatile var artist = ""
    @Volatile var positionMs = 0L
    @Volatile var durationMs = 0L
    @Volatile var isPlaying = false

    fun command(action: String) {
        // Если команд накопилось слишком много — сбрасываем очередь.
        if (queue.size > 8) queue.clear()
        queue.offer(action)
    }

    fun poll(): String? = queue.poll()
}
