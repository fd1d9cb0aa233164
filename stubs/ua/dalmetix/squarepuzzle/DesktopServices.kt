package ua.dalmetix.squarepuzzle

import com.badlogic.gdx.Gdx

/**
 * Stand-in for the Android platform services (AdMob ads, Play Billing, Play Games sign-in,
 * achievements and leaderboards, Firebase analytics, the consent form) on the desktop.
 * Billing answers unpaid, sign-in is a local switch and every other call is only logged.
 */
class DesktopServices : GameServices {
    private var signedIn = false

    private fun log(message: String) = Gdx.app.log("GameServices", message)

    override fun trackScreen(name: String) = log("screen $name")

    override fun isAdsRemoved() = false

    override fun buyRemoveAds() = log("purchase of ad removal asked: billing is not available, the game stays unpaid")

    override fun showAd(onClosed: Runnable) {
        log("ad shown")
        onClosed.run()
    }

    override fun hideBanner() = log("banner hidden")

    override fun isGameEnabled() = signedIn

    override fun enableGame(onEnabled: Runnable, onFailed: Runnable?) {
        signedIn = true
        log("signed in")
        onEnabled.run()
    }

    override fun disableGame(onDisabled: Runnable) {
        signedIn = false
        log("signed out")
        onDisabled.run()
    }

    override fun showAchievements() = log("achievements shown")

    override fun unlockAchievement(id: Int) = log("achievement $id unlocked")

    override fun showLeaderboard() = log("leaderboard shown")

    override fun reportProgress(id: Int, value: Int) = log("progress $id: $value")

    override fun logEvent(category: String, action: String, label: String) = log("event $category/$action/$label")

    override fun showConsent() = log("consent form shown")

    override fun isOnline() = false
}
