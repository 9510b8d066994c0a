/*
 * Exercises TargetValidator.isValidTarget on JSON targets built by the base class's target helper,
 * where each override replaces one field. A target passes only when every field fits this device
 * and app. Most fields may list alternatives split by '|', and any one part may match. lastSeen is
 * an upper-bound date. A second rule depends on other installed packages: install fakes such
 * packages in Robolectric's package manager, and one that declares the SDK's messaging service
 * makes the push fail.
 */
package com.valnevio.rich_notifications_sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TargetValidatorTest extends PushTestBase {

    /**
     * The overrides are field/value pairs, so an empty call gives the unmodified target.
     */
    private boolean valid(String... overrides) throws Exception {
        return TargetValidator.isValidTarget(target(overrides));
    }

    @Test
    public void everyFieldRejectsAMismatch() throws Exception {
        // The untouched target must pass first, or the rejections below would prove nothing.
        assertTrue(valid());
        String token = RichNotificationsSdk.getFcmToken();
        // Besides plain wrong values, the list pins down formats. deviceId is compared whole and
        // case-sensitively, so neither the upper-cased token nor a '|' list containing the token
        // passes. A dotted version, an Android codename and a 'v'-prefixed API version fail as
        // well.
        String[][] mismatches = {{"affiliateId", "other"}, {"clientId", "other"}, {"appVersion", "999"},
                {"country", "FR"}, {"language", "de"}, {"deviceId", token.toUpperCase(Locale.US)},
                {"deviceId", "x|" + token}, {"androidVersion", "21"}, {"lastSeen", "2000-01-01"},
                {"pushApiVersion", "4"}, {"applicationId", "com.not.installed"},
                {"appVersion", "1.4.2"}, {"androidVersion", "VANILLA_ICE_CREAM"}, {"pushApiVersion", "v3"}};
        for (String[] mismatch : mismatches) {
            // The message names the field and value, so a failing case can be identified.
            assertFalse(mismatch[0] + "=" + mismatch[1], valid(mismatch));
        }
    }

    @Test
    public void alternativesMatchAnyPartIgnoringCase() throws Exception {
        // Each field lists one failing part and one matching part, which shows that any '|' part
        // suffices. The upper-case clientId and language parts are expected to match.
        assertTrue(valid("clientId", "other|LOCKSCREEN-LITE", "language", "de|EN", "appVersion", "999|"
                + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode,
                "androidVersion", "34|35", "pushApiVersion", "2|3", "applicationId", "com.not.installed|" + app.getPackageName()));
    }

    @Test
    public void lastSeenIsAnUpperBoundDate() throws Exception {
        // With last seen on 2020-05-10, a lastSeen of that day or later passes. 2020-05-09 fails,
        // and so does a date not in yyyy-MM-dd form.
        RichNotificationsSdk.setLastSeenDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2020-05-10"));
        assertTrue(valid("lastSeen", "2020-05-10"));
        assertTrue(valid("lastSeen", "2019-01-01|2020-05-11"));
        assertFalse(valid("lastSeen", "2020-05-09"));
        assertFalse(valid("lastSeen", "05/11/2020"));
    }

    @Test
    public void onlyTheFirstInstalledSdkAppShowsThePush() throws Exception {
        // An empty target passes while no other package carries the SDK's service.
        assertTrue(TargetValidator.isValidTarget(""));
        // Unparseable target: only the de-duplication decides.
        assertTrue(TargetValidator.isValidTarget("{not json"));
        // A package whose only service is its own class does not count.
        install("com.aaa.plain", false);
        assertTrue(TargetValidator.isValidTarget(""));

        // Once another package declares FirebaseNotificationService, the empty target fails. An
        // applicationId list that names that package fails too, but one whose other name is not
        // installed still passes.
        install("com.aaa.sdk", true);
        assertFalse(TargetValidator.isValidTarget(""));
        assertFalse(valid("applicationId", app.getPackageName() + "|com.aaa.sdk"));
        assertTrue(valid("applicationId", app.getPackageName() + "|com.not.installed"));
    }

    /**
     * Registers a package with exactly one service in the shadow package manager. carriesSdk
     * decides whether that service is named FirebaseNotificationService, which is what the checks
     * above key on.
     */
    private void install(String packageName, boolean carriesSdk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = carriesSdk ? FirebaseNotificationService.class.getName() : packageName + ".PushService";
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[] {service};
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
