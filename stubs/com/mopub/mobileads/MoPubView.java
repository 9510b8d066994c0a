/*
 * Stand-in for MoPub's banner view com.mopub.mobileads.MoPubView: no network; loadAd answers on the
 * main thread, showing a placeholder ad for a MoPub-shaped unit id; nothing fires after destroy().
 * Testing mode and autorefresh change nothing here (one load, no server).
 */
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valnevio.standin.StandInAds;

public class MoPubView extends FrameLayout {
    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        /**
         * This stub never calls onBannerExpanded or onBannerCollapsed. The MoPub SDK calls them
         * when a rich-media banner expands and closes again.
         */
        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    public MoPubView(Context context) {
        super(context);
    }

    public void setTesting(boolean testing) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (!StandInAds.isMoPubUnitId(adUnitId)) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    return;
                }
                removeAllViews();
                addView(StandInAds.placeholder(getContext(), ViewGroup.LayoutParams.MATCH_PARENT, 50,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!destroyed && listener != null) {
                                    listener.onBannerClicked(MoPubView.this);
                                }
                            }
                        }));
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
