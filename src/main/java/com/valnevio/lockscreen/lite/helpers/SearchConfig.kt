/*
 * Reads search settings from the configuration SDK and turns them into UI strings and an https
 * search URL. buildSearchUrl strips any scheme from the configured domain, URL-encodes the term
 * and appends the affiliate id when there is one. Absent config keys fall back to empty strings,
 * false, a default domain or a one-day cycle.
 */
package com.valnevio.lockscreen.lite.helpers

import android.content.res.Resources
import timber.log.Timber
import com.valnevio.configuration.sdk.ValnevioConfigurationSdk
import com.valnevio.lockscreen.lite.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

fun getSearchIcon(): String {
    return ValnevioConfigurationSdk.getString("searchIcon","").trim()
}

fun getSearchHint(resources: Resources): String {
    var hint = ValnevioConfigurationSdk.getString("searchHint", "").trim()
    // A blank config value leaves the hint empty instead of formatting it into the resource
    // template.
    if(hint.isNotBlank()) {
        hint = resources.getString(R.string.search_hint, hint)
    }

    return hint
}

fun isCookieTrackingEnabled(): Boolean =
    ValnevioConfigurationSdk.getBoolean("cookieTracking", false)

fun buildSearchUrl(searchTerm: String): String {
    val store = getSearchDomain().removePrefix("http://").removePrefix("https://")
    val searchTermParam = encodeParam(searchTerm)
    val tempSearchUrl = "https://$store/search?search_term=$searchTermParam&hdr=1"
    val affiliateId = ValnevioConfigurationSdk.getAffiliateId()
    return (if (affiliateId != null) "$tempSearchUrl&brand=$affiliateId" else tempSearchUrl).fixDoubledScheme()
}

// Returns the searchDomain from config
fun getSearchDomain(): String {
    return ValnevioConfigurationSdk.getString("domain", "lookup.portal.example")
}

// Returns the duration of the onboarding cycle in milliseconds; the config value is in days
fun getOnboardingCycleMillis(): Long {
    val cycleDays = ValnevioConfigurationSdk.getInt("onboardingCycle", 1)
    return TimeUnit.DAYS.toMillis(cycleDays.toLong())
}

private fun encodeParam(string: String, characterEncodingFormat: String = "utf-8"): String {
    var encodedParam = string
    try {
        // If the charset is unsupported, the error is logged and the raw term is returned
        // unencoded.
        encodedParam = URLEncoder.encode(string, characterEncodingFormat)
    } catch (e: UnsupportedEncodingException) {
        Timber.e(e)
    }

    return encodedParam
}

fun String.fixDoubledScheme(): String {
    var result = this
    if (result.startsWith("http://http://")) {
        result = result.replace("http://http://", "http://")
    }
    if (result.startsWith("https://https://")) {
        result = result.replace("https://https://", "https://")
    }
    return result
}
