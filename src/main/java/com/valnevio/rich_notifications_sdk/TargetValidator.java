/*
 * Decides whether this app should display an incoming push by checking a JSON target against
 * device and app state. isValidTarget parses the target into a string map, then tests each
 * optional field in a fixed order and returns false at the first mismatch. A missing or empty
 * field passes. Multi-valued fields are pipe-separated and pass when any part matches. Last, the
 * applicationId step passes only when this app heads the list of candidate SDK apps installed on
 * the device.
 */
package com.valnevio.rich_notifications_sdk;

import android.os.Build;
import android.util.ArrayMap;

import com.valnevio.configuration.sdk.ValnevioConfigurationSdk;

import lib.logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TargetValidator {

    static boolean isValidTarget(String strTarget) {
        if (Utils.isEmpty(strTarget)) {
            // Target is empty, needs to be treated as a duplication
            Logger.info("Empty target object, checking for duplicate notification");
            // With no target at all, the field checks are skipped and the push shows only if this
            // app heads the installed SDK app list in the order Utils returns it, because that
            // list is not sorted on this path.
            return isCurrentAppFirst(Utils.getInstalledSdkApps());
        }

        // Unparseable JSON gives an empty map, so every field check below passes and only the
        // applicationId step decides.
        Map<String, String> targetData = parseTargetData(strTarget);

        String strAffiliateId = targetData.get("affiliateId");
        String strApplicationId = targetData.get("applicationId");
        String strClientId = targetData.get("clientId");
        String strAppVersion = targetData.get("appVersion");
        String strCountry = targetData.get("country");
        String strLanguage = targetData.get("language");
        String strDeviceId = targetData.get("deviceId");
        String strAndroidVersion = targetData.get("androidVersion");
        String strLastSeen = targetData.get("lastSeen");
        String strPushApiVersion = targetData.get("pushApiVersion");

        Logger.info("Checking parameter: %s", "affiliateId");
        // For example, affiliateId "a1|B2" passes when the configured affiliate id is b2, since
        // each part is compared ignoring case.
        if (!matchesAnyPart(strAffiliateId, part -> part.equalsIgnoreCase(ValnevioConfigurationSdk.getAffiliateId()))) return false;

        Logger.info("Checking parameter: %s", "clientId");
        if (!matchesAnyPart(strClientId, part -> part.equalsIgnoreCase(ValnevioConfigurationSdk.getClientId()))) return false;

        Logger.info("Checking parameter: %s", "appVersion");
        // A part that is not a whole number, such as "1.4.2", matches no version.
        if (!matchesAnyPart(strAppVersion, part -> equalsNumber(part, SdkPreferences.getAppVersion()))) return false;

        Logger.info("Checking parameter: %s", "country");
        if (!matchesAnyPart(strCountry, part -> part.equalsIgnoreCase(Utils.getCountry()))) return false;

        Logger.info("Checking parameter: %s", "language");
        if (!matchesAnyPart(strLanguage, part -> part.equalsIgnoreCase(Utils.getLanguage()))) return false;

        Logger.info("Checking parameter: %s", "deviceId");
        // deviceId is not split on pipes, so the whole trimmed value must equal the stored token
        // exactly, case included.
        if (!isPresentAndMatches(strDeviceId, part -> part.equals(SdkPreferences.getDeviceId()))) return false;

        Logger.info("Checking parameter: %s", "androidVersion");
        // This compares against the platform API level, so targets list levels such as 26|27, not
        // release names.
        if (!matchesAnyPart(strAndroidVersion, part -> equalsNumber(part, Build.VERSION.SDK_INT))) return false;

        Logger.info("Checking parameter: %s", "lastSeen");
        // Each part is a yyyy-MM-dd day, and it passes when the stored last-seen date is at or
        // before the midnight that starts that day, while an unparseable part fails.
        if (!matchesAnyPart(strLastSeen, part -> isBeforeDate(SdkPreferences.getLastSeen(), part))) return false;

        Logger.info("Checking parameter: %s", "pushApiVersion");
        if (!matchesAnyPart(strPushApiVersion, part -> equalsNumber(part, Utils.getPushApiVersion()))) return false;

        Logger.info("Checking parameter: %s", "applicationId");

        if (!isInstalledAppTargeted(strApplicationId)) return false;


        Logger.info("All parameters are valid, showing notification");
        return true; // All ids match, valid
    }

    private interface ParamMatcher {
        boolean matches(String param);
    }

    private static boolean isPresentAndMatches(String param, ParamMatcher matcher) {
        if (Utils.isEmpty(param)) {
            return true;
        }

        param = param.trim();
        return matcher.matches(param);
    }

    /**
     * Only the first matching part matters, since it returns true at once, and a value whose parts
     * all fail returns false.
     */
    private static boolean matchesAnyPart(String param, ParamMatcher matcher) {
        if (Utils.isEmpty(param)) {
            Logger.info("Parameter not there, considering parameter VALID");
            return true;
        } else {
            param = param.trim();
            Logger.info("Checking parameter parts: %s", param);
            // The split is on a literal pipe, so "US|" gives just "US", but parts are not trimmed,
            // and "US| DE" yields " DE", which fails an equalsIgnoreCase against DE.
            String[] parts = param.split("\\|");
            for (String part : parts) {
                Logger.info("Checking part: %s", part);
                if (matcher.matches(part)) {
                    Logger.info("Parameter Part: %s is valid. considering parameter VALID", part);
                    return true;
                } else {
                    Logger.info("Parameter Part: %s is not valid. Continuing validation of other parts", part);
                }
            }

            Logger.info("Parameter Parts are not valid. considering parameter INVALID");
        }
        Logger.info("Parameter Parts are not valid. Not showing Notification");
        return false;
    }

    /**
     * False when the part is not a whole number.
     */
    private static boolean equalsNumber(String part, int number) {
        try {
            // parseInt accepts a leading sign, so "+28" matches 28.
            return Integer.parseInt(part) == number;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static Map<String, String> parseTargetData(String strTarget) {
        Logger.info("Raw target data: %s\n", strTarget);

        Map<String, String> map = new ArrayMap<>();

        try {
            JSONObject jsonObject = new JSONObject(strTarget);
            Iterator<String> keysItr = jsonObject.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // On Android, getString turns non-string JSON values into text, so a numeric
                // appVersion of 5 becomes "5" and still goes through equalsNumber.
                String value = jsonObject.getString(key);
                map.put(key, value);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and any entries read before it stay in the returned
            // map.
            Logger.error(e, "Could not parse raw target data");
        }

        return map;
    }

    private static boolean isInstalledAppTargeted(String strTargetApps) {
        List<String> validApplicationIds = Utils.getInstalledSdkApps();
        Logger.info("All installed Nimbus apps count: %s", validApplicationIds.size());

        if (Utils.isEmpty(strTargetApps)) { // target is missing, then treat it as duplication case.
            Logger.info("No application id given as target param, checking whether this is a duplicate notification");
            return isCurrentAppFirst(validApplicationIds);
        } else { // check if any app has been targeted.
            Logger.info("Multiple apps are targeted, we remove the ones that are not installed");
            // For example, target "com.b|com.a|com.x" with com.a and com.b installed filters to
            // [com.b, com.a] and sorts to [com.a, com.b], so only com.a passes.
            String[] targetedAppPackages = strTargetApps.split("\\|");

            List<String> installedTargetedAppList = new ArrayList<>();
            for (String targetedAppPackage : targetedAppPackages) {
                // Membership here is exact and case-sensitive, while the final comparison with
                // this app ignores case.
                if (validApplicationIds.contains(targetedAppPackage)) {
                    installedTargetedAppList.add(targetedAppPackage);
                }
            }

            // sort list in ascending order
            Collections.sort(installedTargetedAppList);
            Logger.info("Installed targeted apps size: %s. Checking whether installed app is first in list", installedTargetedAppList.size());
            // An empty filtered list means no targeted app is installed, and isCurrentAppFirst
            // then returns false.
            return isCurrentAppFirst(installedTargetedAppList);
        }
    }

    private static boolean isCurrentAppFirst(List<String> appPackageList) {
        boolean isValidDeviceForDuplicate = false;

        Logger.info("Checking Nimbus app ids with size: %s, checking if current app is first in the ascending order", appPackageList.size());

        // Only index 0 counts, compared ignoring case with SdkPreferences.getApplicationId(), and
        // an empty list fails.
        if (appPackageList.size() > 0 && appPackageList.get(0).equalsIgnoreCase(SdkPreferences.getApplicationId())) {
            Logger.info("Current app is targeted, considering parameter VALID");
            isValidDeviceForDuplicate = true;
        } else {
            Logger.info("Current app is not targeted, considering parameter INVALID");
        }

        return isValidDeviceForDuplicate;
    }

    private static boolean isBeforeDate(Date currentDate, String strDate) {
        boolean isBefore = false;
        SimpleDateFormat simpleDateFormat = DateFormats.DateFormatGroup.IsoDateFormats.dateFormat;
        try {
            // The parsed day is midnight in the format's default time zone, since no time zone is
            // set on the shared format.
            Date targetDate = simpleDateFormat.parse(strDate);
            // Because compareTo <= 0 makes the bound inclusive, a last-seen time exactly at that
            // midnight still passes.
            isBefore = currentDate.compareTo(targetDate) <= 0;
        } catch (ParseException e) {
            Logger.error(e, "Failed parsing upper bound date");
        }

        return isBefore;
    }

}
