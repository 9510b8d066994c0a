/*
 * A FrameLayout that hosts one network banner at a time, together with its request settings and
 * its own AdvertisingManager. load asks the manager for an adapter only when none exists, show
 * attaches the adapter's view, and reloadAd swaps in an adapter for the next network after a
 * failure.
 */
package com.valnevio.advertising.sdk.common;

import android.content.Context;
import android.widget.FrameLayout;

public class ValnevioBannerView extends FrameLayout {

    private BannerRequest request;

    private BannerAdapter adapter;
    private boolean failedToLoad = false;
    /**
     * Set by show(); reloadAd displays the replacement adapter at once only if showing had been
     * asked for.
     */
    private boolean loadRequested;

    private AdvertisingManager manager;

    public ValnevioBannerView(Context context) {
        super(context);
        request = new BannerRequest(getContext());
        manager = new AdvertisingManager();
    }

    protected BannerAdapter getAdapter() {
        return adapter;
    }

    protected void setAdapter(BannerAdapter adapter) {
        this.adapter = adapter;
    }

    public ValnevioBannerView load() {
        if (!hasAdapter()) {
            BannerAdapter adapter = manager.createAdapter(ValnevioBannerView.this, request);
            // Null means no network could be used; the flag is set and the adapter stays null, so
            // a later load tries again.
            if (adapter == null) {
                this.setFailedToLoad(true);
            }
            this.setAdapter(adapter);
        }

        return ValnevioBannerView.this;
    }

    public ValnevioBannerView setAdListener(AdListener listener) {

        request.listener = listener;

        return ValnevioBannerView.this;
    }

    public void show() {
        loadRequested = true;
        // With no adapter yet, this call only creates one through load(); adapter.show() runs on a
        // later call.
        if (hasAdapter()) {
            adapter.show();
        } else load();
    }

    public void destroy() {
        if (hasAdapter()) {
            adapter.destroy();
            // Cleared so the next load builds a new adapter; the manager, and with it the
            // failed-network list, is kept.
            adapter = null;
        }
    }

    public String getNetworkName() {

        if (hasAdapter()) {
            return adapter.getNetworkInfo().name;
        }
        return null;
    }

    public void setContext(Context context) {

        request.context = context;
    }

    public void setPlacement(String size) {

        request.placement = size;
    }

    protected void reloadAd() {

        if (!hasAdapter()) return;

        // Reuses the failed adapter's request, carrying over its listener, placement and name.
        BannerAdapter adapter = manager.createAdapter(ValnevioBannerView.this, this.adapter.getRequest());
        if (adapter == null) {
            this.setFailedToLoad(true);
        }
        this.setAdapter(adapter);
        if (loadRequested) this.show();
    }

    protected AdvertisingManager getManager() {
        return manager;
    }

    private boolean hasAdapter() {
        return adapter != null;
    }

    public void setName(String name) {

        request.name = name;
    }

    public void setFailedToLoad(boolean failedToLoad) {
        this.failedToLoad = failedToLoad;
    }

    /**
     * Settings passed to adapters; only the enclosing view can create one, and its setters fill
     * the fields.
     */
    public class BannerRequest {

        private String placement;
        private String name;
        private Integer timeoutSeconds = 30;
        private Context context;
        private AdListener listener;

        private BannerRequest(Context context) {
            this.context = context;
        }

        public AdListener getListener() {
            return listener;
        }

        public Context getContext() {
            return context;
        }

        public String getPlacement() {
            return placement;
        }

        public String getName() {
            return name;
        }
    }
}
