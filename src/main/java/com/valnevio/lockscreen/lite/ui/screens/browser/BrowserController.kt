/*
 * Shows a web page in a WebView with back, forward, close and open-externally controls. The
 * secondary constructor packs the term and flags into the arguments bundle. onViewCreated reads
 * them to configure the WebView and load the start page. The inner WebViewClient keeps the address
 * text and the navigation buttons in step with browsing. The attach, detach and destroy-view
 * overrides resume, pause and destroy the WebView along with the view.
 */
package com.valnevio.lockscreen.lite.ui.screens.browser

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.valnevio.lockscreen.lite.analytics.ClickSources
import com.valnevio.lockscreen.lite.analytics.trackEvent
import com.valnevio.lockscreen.lite.application.AppProvider
import com.valnevio.lockscreen.lite.helpers.buildSearchUrl
import com.valnevio.lockscreen.lite.helpers.isCookieTrackingEnabled
import com.valnevio.lockscreen.lite.helpers.isOnline
import com.valnevio.lockscreen.lite.helpers.isWifiConnected
import com.valnevio.lockscreen.lite.helpers.lastDeviceLockTime
import com.valnevio.lockscreen.lite.ui.screens.AnkoScreen
import org.jetbrains.anko.browse

class BrowserController(bundle: Bundle? = null) : AnkoScreen<BrowserLayout>(bundle) {

    /**
     * The term is trimmed before it is stored. isUrl decides whether getStartUrl loads the term as
     * is or passes it through buildSearchUrl.
     */
    constructor(url: String, isUrl: Boolean = false, isAdShown: Boolean = false, isNavigationAvailable: Boolean = true) : this(
        Bundle().apply {
            putString("browser_controller_search_term", url.trim())
            putBoolean("browser_controller_is_url", isUrl)
            putBoolean("browser_controller_is_ad_shown", isAdShown)
            putBoolean("browser_controller_is_navigation_available", isNavigationAvailable)
        }
    )


    override fun createUi(): BrowserLayout {
        return createBrowserUi()
    }

    private inner class BrowserWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Loading the URL here and returning true keeps link navigation inside this WebView.
            // The address text also updates at once rather than waiting for onPageFinished.
            ui.webView.loadUrl(url)
            ui.currentUrl.text = url
            return true
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            ui.currentUrl.text = url
            // Button states are refreshed only here and at setup, after each finished page load.
            ui.backIcon.setEnabled(ui.webView.canGoBack())
            ui.forwardIcon.setEnabled(ui.webView.canGoForward())

        }
    }

    fun createBrowserUi() = BrowserLayout()

    private fun getStartUrl(): String {
        // A missing flag reads as false, so the stored term is then treated as a search query.
        val isUrl = args.getBoolean("browser_controller_is_url", false)

        return if (isUrl) {
            args.getString("browser_controller_search_term")
        } else {
            buildSearchUrl(args.getString("browser_controller_search_term"))
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated() {
        ui.apply {
            webView.apply {
                webViewClient = BrowserWebViewClient()
                webChromeClient = WebChromeClient()
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
                settings.javaScriptEnabled = true
                settings.javaScriptCanOpenWindowsAutomatically = true
                settings.setBuiltInZoomControls(true)
                settings.setDisplayZoomControls(false)
                if (!isCookieTrackingEnabled()) {
                    settings.setSaveFormData(false)
                    settings.setSavePassword(false)
                }
            }
            // A missing flag reads as false here and hides the bar, unlike the constructor default
            // of true.
            navigationContainer.visibility = if (!args.getBoolean("browser_controller_is_navigation_available")) View.GONE else View.VISIBLE
            webView.loadUrl(getStartUrl())
            currentUrl.text = getStartUrl()
            // Right after the first loadUrl on a new WebView there is no history yet, so both
            // buttons start disabled until onPageFinished updates them.
            backIcon.isEnabled = ui.webView.canGoBack()
            forwardIcon.isEnabled = ui.webView.canGoForward()
            closeIcon.setOnClickListener {
                router.popCurrentController()
            }
            backIcon.setOnClickListener {
                webView.goBack()
            }
            forwardIcon.setOnClickListener {
                webView.goForward()
            }
            webIcon.setOnClickListener {
                // Opens the current page in an outside browser. It then records a DeviceUnlocked
                // event with Wi-Fi and connection state, the ad flag, and the milliseconds since
                // the last device lock.
                webView.url?.let { url -> activity?.browse(url, true) }
                trackEvent(
                    AppProvider.trackers,
                    "DeviceUnlocked",
                    "WiFi" to activity?.let { isWifiConnected(it) }.toString(),
                    "Method" to ClickSources.ClickSource.Browser.eventValue,
                    "InternetConnection" to activity?.let { isOnline(it) }.toString(),
                    "AdShown" to args.getBoolean("browser_controller_is_ad_shown").toString(),
                    "TimeToUnlock" to System.currentTimeMillis() - activity!!.lastDeviceLockTime
                )
            }
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // onResume and onPause follow attach and detach, so the page's work is paused while the
        // view is detached.
        ui.webView.onResume()
    }

    override fun onDetach(view: View) {
        ui.webView.onPause()
        super.onDetach(view)
    }

    override fun onDestroyView(view: View) {
        // The WebView is destroyed before the superclass tears down the view. ui still holds the
        // component until onDestroy releases it.
        ui.webView.destroy()
        super.onDestroyView(view)
    }
}
