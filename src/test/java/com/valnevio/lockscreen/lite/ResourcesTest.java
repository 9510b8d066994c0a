package com.valnevio.lockscreen.lite;

import static org.junit.Assert.*;

import android.content.res.Resources;
import android.support.v4.content.res.ResourcesCompat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesResolve() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // 2131492934 is key_birthday's id as com.valnevio.recommendations.R holds it.
        assertEquals("key_birthday", res.getString(2131492934));
        assertEquals("Search with Bing…", res.getString(R.string.search_hint, "Bing"));
        String disclaimer = res.getString(R.string.privacy_policy_disclaimer);
        assertTrue(disclaimer.contains(res.getString(R.string.privacy_policy)));
        assertTrue(disclaimer.contains(res.getString(R.string.terms_of_service)));
        assertNotNull(ResourcesCompat.getFont(RuntimeEnvironment.getApplication(), R.font.roboto_medium));
    }
}
