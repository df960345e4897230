package ru.ts18.player

/**
 * Последнее полученное время телефона и смещение его часового пояса.
 */
object PhoneTime {
    /** epoch milliseconds, последнее полученное время телефона */
    @Volatile var milliseconds: Long? = null
        private set
    /** смещение часового пояса телефона в минутах */
    @Volatile var timeZoneMinutes: Int = 0
        private set

    /**
     * The two fields are written separately, so a reader may briefly see new milliseconds with the
     * old offset.
     */
    fun set(ms: Long, minutes: Int) {
        milliseconds = ms
        timeZoneMinutes = minutes
    }
}
