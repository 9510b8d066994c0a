/*
 * Feeds weekly usage records into Robolectric's UsageStatsManager shadow and checks the
 * installed-apps repository built by initAppRecommendations. The repository ranks used apps with
 * mail first and leaves out promoted, system and own packages. A new initialization reads the
 * stats again. Without any stats, initialization opens the usage-access settings as a new task.
 */
package com.valnevio.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.repository.InstalledAppsRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class InstalledAppsTest extends SdkTestBase {

    /**
     * Adds one weekly record for pkg with the given foreground time, spanning the last seven days
     * and last used a day ago (86 400 000 ms).
     */
    private void used(String pkg, long foregroundMs) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_WEEKLY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg).setTotalTimeInForeground(foregroundMs)
                        .setFirstTimeStamp(now - 86_400_000L * 7).setLastTimeStamp(now - 86_400_000L).setLastTimeUsed(now - 86_400_000L).build());
    }

    @Test
    public void usedAppsAreFetchedStoredAndRankedByUsage() throws Exception {
        used("com.example.mail", 500_000);
        used("com.example.chess", 50_000);
        used("com.example.photos", 30_000);
        used("com.example.deals", 90_000);
        // The excluded packages get as much use as the kept ones or more, with settings highest at
        // 900 000 ms, so their absence shows filtering rather than low use.
        used("com.google.android.gms.helper", 90_000);
        used(app.getPackageName(), 90_000);
        used("com.android.settings", 900_000);
        InstalledAppsRepository repository = RecommendationsSdk.getInstance().initAppRecommendations();

        // Asked for 5, but only mail, chess and photos remain after exclusions, so the wait ends
        // at three.
        Resource<List<AppInfo>> ranked = awaitValue(repository.loadInstalledApps(true, 5), r -> r != null && r.isSuccess() && r.data.size() == 3);
        // Mail's category has the most use; promoted, Google, com.android. and own apps are left out.
        assertEquals("com.example.mail", ranked.data.get(0).getAppId());
        // Positions 1 and 2 are compared as a sorted set, so their order between themselves is not
        // checked.
        assertEquals(Arrays.asList("com.example.chess", "com.example.photos"),
                Arrays.asList(AppOffersTest.ids(ranked.data.subList(1, 3)).toArray()));

        // A later week without mail: its usage goes, and with it mail's place.
        ShadowUsageStatsManager.reset();
        used("com.example.chess", 50_000);
        used("com.example.photos", 30_000);
        Set<String> next = new TreeSet<>(Arrays.asList("com.example.chess", "com.example.photos"));
        // The wait succeeds once the list is exactly chess and photos.
        awaitValue(RecommendationsSdk.getInstance().initAppRecommendations().loadInstalledApps(true, 5),
                r -> r != null && r.isSuccess() && AppOffersTest.ids(r.data).equals(next));
    }

    @Test
    public void withoutUsageStatsTheUsageAccessSettingsOpen() {
        // No usage records were added in this test, so initialization finds none.
        RecommendationsSdk.getInstance().initAppRecommendations();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // The flag is required when an activity is started from a non-activity context such as the
        // Application.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
