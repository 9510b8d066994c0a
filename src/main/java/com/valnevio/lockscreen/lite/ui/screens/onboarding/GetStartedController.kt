/*
 * Runs the onboarding get-started screen: it builds GetStartedUi, counts how many times the screen
 * has been created, and reports shown and click events with that count and a first-time flag. The
 * Get Started button asks OnBoardingActivity for the overlay permission, and Remind Me Later
 * finishes that activity. The disclaimer gets two clickable spans. Each span logs an event and
 * pushes a BrowserController for a policy URL onto the activity's router. The first-time flag is
 * fixed in onViewCreated, so the click handlers and spans all report the value from that moment.
 */
package com.valnevio.lockscreen.lite.ui.screens.onboarding

import android.app.Activity
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import com.valnevio.lockscreen.lite.R
import com.valnevio.lockscreen.lite.analytics.trackEvent
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.helpers.getStartedCounter
import com.valnevio.lockscreen.lite.helpers.lastLockScreenReminderTime
import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen
import com.valnevio.lockscreen.lite.ui.screens.browser.BrowserController
import com.valnevio.lockscreen.lite.widget.ColoredClickableSpan
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.SimpleSwapChangeHandler

class GetStartedController : AnkoScreen<GetStartedUi>() {

    /**
     * Recomputed on each view creation in onViewCreated and false until then.
     */
    private var firstTime = false

    override fun createUi(): GetStartedUi {
        return GetStartedUi()
    }

    fun isFirstTime(): Boolean {
        return firstTime
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Stamps the reminder time with the current clock every time the view attaches, not only
        // on first show. Nothing is written when there is no activity.
        activity?.let { it.lastLockScreenReminderTime = System.currentTimeMillis() }
    }

    override fun onViewCreated() {
        super.onViewCreated()

        // The count is incremented before it is read, so the very first creation reads 1. A stored
        // count of 0 becomes 1 and firstTime is true; a stored 2 becomes 3 and firstTime is false.
        // Without an application context nothing is incremented, and the null result is unequal to
        // 1, so firstTime is false.
        applicationContext?.let { it.getStartedCounter++ }
        firstTime = applicationContext?.let { it.getStartedCounter } == 1
        // Calling toString on the nullable count sends the text "null" when there is no
        // application context.
        trackEvent(
            AppProvider.trackers,
            "GetStartedScreenShown",
            "Counter" to applicationContext?.let { it.getStartedCounter }.toString(),
            "FirstTime" to firstTime.toString()
        )

        // The click target is the frame around the label built in GetStartedUi. The overlay
        // request only happens when the host activity is an OnBoardingActivity.
        ui.getStartedText.setOnClickListener {
            trackEvent(
                AppProvider.trackers,
                "GetStartedScreenClicked_GetStarted",
                "Counter" to applicationContext?.let { it.getStartedCounter }.toString(),
                "FirstTime" to isFirstTime().toString()
            )
            (activity as? OnBoardingActivity)?.requestOverlayPermission()
        }

        // Finishing the activity only ends onboarding for now; the counter is kept, so the next
        // showing reports a higher count.
        ui.remindMeLaterText.setOnClickListener {
            trackEvent(
                AppProvider.trackers,
                "GetStartedScreenClicked_RemindMeLater",
                "Counter" to applicationContext?.let { it.getStartedCounter }.toString(),
                "FirstTime" to isFirstTime().toString()
            )
            (activity as? OnBoardingActivity)?.finish()
        }

        // Replaces the resource text with a spannable copy. LinkMovementMethod is what lets the
        // spans receive taps.
        ui.disclaimerText.apply {
            this.text = buildDisclaimerSpannable(this.text)
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Returns null when the controller has no activity. Each span covers the first occurrence of
     * its localized phrase in the disclaimer. For example, a privacy phrase of 14 characters
     * starting at index 30 gets a span over [30, 44).
     */
    private fun buildDisclaimerSpannable(disclaimerText: CharSequence): CharSequence? {
        return activity?.run {
            val privacyPolicyString = getString(R.string.privacy_policy)
            val termsOfServiceString = getString(R.string.terms_of_service)
            val spannable = SpannableString(disclaimerText)

            val privacyPolicySpan = PrivacyPolicySpan(
                color = ContextCompat.getColor(this, R.color.azure),
                activity = this,
                privacyPolicy = privacyPolicyString,
                termsOfService = termsOfServiceString,
                controller = this@GetStartedController,
                text = disclaimerText
            )
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its
            // edges.
            spannable.setSpan(
                privacyPolicySpan,
                disclaimerText.indexOf(privacyPolicyString),
                disclaimerText.indexOf(privacyPolicyString) + privacyPolicyString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            val termsOfServiceSpan = TermsOfServiceSpan(
                color = ContextCompat.getColor(this, R.color.azure),
                activity = this,
                privacyPolicy = privacyPolicyString,
                termsOfService = termsOfServiceString,
                controller = this@GetStartedController,
                text = disclaimerText
            )
            spannable.setSpan(
                termsOfServiceSpan,
                disclaimerText.indexOf(termsOfServiceString),
                disclaimerText.indexOf(termsOfServiceString) + termsOfServiceString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable
        }
    }

    /**
     * Clickable span over the privacy phrase. It keeps the controller so it can read the current
     * counter and the first-time flag when tapped.
     */
    class PrivacyPolicySpan(
        private val color: Int,
        private val activity: Activity,
        private val privacyPolicy: String,
        private val termsOfService: String,
        private val controller: GetStartedController,
        private val text: CharSequence
    ) : ColoredClickableSpan(color) {

        /**
         * Logs the tap, then pushes a browser screen for the privacy URL. SimpleSwapChangeHandler
         * swaps views without animation on both push and pop. Nothing is pushed if the activity is
         * not an OnBoardingActivity or has no router.
         */
        override fun onClick(widget: View?) {
            trackEvent(
                AppProvider.trackers,
                "GetStartedScreenClicked_Privacy",
                "Counter" to controller.applicationContext?.let { it.getStartedCounter }.toString(),
                "FirstTime" to controller.isFirstTime().toString()
            )

            (activity as? OnBoardingActivity)?.let {
                it.router?.pushController(
                    RouterTransaction.with(
                        BrowserController(
                            url = activity.getString(
                                R.string.privacy_policy_url
                            ), isUrl = true
                        )
                    ).pushChangeHandler(SimpleSwapChangeHandler())
                        .popChangeHandler(SimpleSwapChangeHandler())
                )
            }
        }
    }

    /**
     * Same behaviour as PrivacyPolicySpan, but over the terms phrase and opening the terms URL.
     */
    class TermsOfServiceSpan(
        private val color: Int,
        private val activity: Activity,
        private val privacyPolicy: String,
        private val termsOfService: String,
        private val controller: GetStartedController,
        private val text: CharSequence
    ) : ColoredClickableSpan(color) {

        /**
         * Logs under its own event name, then pushes the terms page with the same swap handlers.
         */
        override fun onClick(widget: View?) {
            trackEvent(
                AppProvider.trackers,
                "GetStartedScreenClicked_TermsCondition",
                "Counter" to controller.applicationContext?.let { it.getStartedCounter }.toString(),
                "FirstTime" to controller.isFirstTime().toString()
            )

            (activity as? OnBoardingActivity)?.let {
                it.router?.pushController(
                    RouterTransaction.with(
                        BrowserController(
                            url = activity.getString(R.string.terms_of_service_url),
                            isUrl = true
                        )
                    ).pushChangeHandler(SimpleSwapChangeHandler())
                        .popChangeHandler(SimpleSwapChangeHandler())
                )
            }
        }
    }
}
