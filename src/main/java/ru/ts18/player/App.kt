package ru.ts18.player

import android.app.Application

/** Создаём сервер и логгер один раз — при старте самого процесса приложения. */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Logs.init(this)
        Logs.add("app", "onCreate")
        AppServer.start(this)
    }
}
