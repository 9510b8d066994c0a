// Stand-in for MoPub's com.mopub.nativeads.AdapterHelper: gives the placeholder view of a native ad, unattached.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valnevio.standin.StandInAds;

public class AdapterHelper {
    public AdapterHelper(Context context, int start, int interval) {
    }

    /**
     * Ignores convertView and never fires onImpression; MoPub's AdapterHelper reuses the view and
     * reports impressions.
     */
    public View getAdView(View convertView, ViewGroup parent, final NativeAd nativeAd, ViewBinder viewBinder) {
        return StandInAds.placeholder(parent.getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 250,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nativeAd.eventListener != null) {
                            nativeAd.eventListener.onClick(view);
                        }
                    }
                });
    }
}
