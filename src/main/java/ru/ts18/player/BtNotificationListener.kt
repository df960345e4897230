package ru.ts18.player

import android.service.notification.NotificationListenerService

/**
 * Nothing in the app talks to this class directly — active MediaSessions are read
 * through MediaSessionManager, which requires notification access granted to this
 * listener component.
 */
class BtNotificationListener : NotificationListenerService()
