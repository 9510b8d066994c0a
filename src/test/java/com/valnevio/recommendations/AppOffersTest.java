/*
 * Checks AppsRepository offers served by StandInServer. The list fetched for category "1200"
 * leaves out packages installed on the device. A call passing false within the refresh time is
 * served from storage even with the server stopped. getAppsOrFallback returns exactly the count
 * asked for, and with a count of zero it returns ERROR with null data.
 */
package com.valnevio.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.valnevio.recommendations.database.model.AppInfo;
import com.valnevio.recommendations.network.Resource;
import com.valnevio.recommendations.network.Status;
import com.valnevio.recommendations.repository.AppsRepository;
import com.valnevio.standin.StandInServer;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

public class AppOffersTest extends SdkTestBase {

    /**
     * Collects app ids into a TreeSet, so comparisons ignore order and duplicates; the other tests
     * in this package use it too.
     */
    static Set<String> ids(List<AppInfo> apps) {
        return apps.stream().map(AppInfo::getAppId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void offersAreStoredWithoutInstalledAppsAndServedByCategory() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.notes";
        // The shadow package manager now lists notes as installed, so it must be absent from the
        // offers.
        shadowOf(app.getPackageManager()).installPackage(installed);
        AppsRepository repository = RecommendationsSdk.getInstance().createAppOffersRepository();

        // The predicate skips loading and empty emissions and returns the first successful
        // non-empty list.
        Resource<List<AppInfo>> apps = awaitValue(repository.getApps("1200", true), r -> r != null && r.isSuccess() && !r.data.isEmpty());
        // US offers of category 1200, less the installed one; GB-only and 1300-only offers left out.
        assertEquals(new TreeSet<>(Arrays.asList("com.example.fitness", "com.example.radio", "com.example.recipes",
                "com.example.scanner", "com.example.weather")), ids(apps.data));

        // Within the refresh time the stored offers are served without a call.
        StandInServer.stop();
        try {
            // With the server stopped, a success here can only come from stored rows.
            Resource<List<AppInfo>> stored = awaitValue(repository.getApps("1200", false), r -> r != null && r.isNotLoading());
            assertEquals(Status.SUCCESS, stored.status);
            assertEquals(ids(apps.data), ids(stored.data));
        } finally {
            // Restarting in finally keeps the server up for the later calls even when an assertion
            // fails.
            StandInServer.start();
        }

        Resource<List<AppInfo>> picked = awaitValue(repository.getAppsOrFallback("1200", 3, false), r -> r != null);
        assertEquals(Status.SUCCESS, picked.status);
        assertEquals(3, picked.data.size());

        // Asking for zero gives ERROR with null data, not an empty success.
        Resource<List<AppInfo>> none = awaitValue(repository.getAppsOrFallback("1200", 0, false), r -> r != null);
        assertEquals(Status.ERROR, none.status);
        assertNull(none.data);
    }
}
