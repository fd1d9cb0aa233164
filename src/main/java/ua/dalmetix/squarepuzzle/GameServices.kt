package ua.dalmetix.squarepuzzle

/**
 * The platform services the game reports to: ads, billing, sign-in, achievements,
 * leaderboards, analytics and consent. Each platform hands its own to the game.
 */
interface GameServices {
    fun trackScreen(name: String)
    fun isAdsRemoved(): Boolean
    fun buyRemoveAds()
    fun showAd(onClosed: Runnable)
    fun hideBanner()
    fun isGameEnabled(): Boolean
    fun enableGame(onEnabled: Runnable, onFailed: Runnable?)
    fun disableGame(onDisabled: Runnable)
    fun showAchievements()
    fun unlockAchievement(id: Int)
    fun showLeaderboard()
    fun reportProgress(id: Int, value: Int)
    fun logEvent(category: String, action: String, label: String)
    fun showConsent()
    fun isOnline(): Boolean
}
