package com.valnevio.lockscreen.lite.analytics

object ClickSources {
    /**
     * Represents the source of a click action
     */
    enum class ClickSource(val eventValue: String) {
        Swipe("swipe"),
        AdClick("adClick"),
        Browser("browser")
    }
}
