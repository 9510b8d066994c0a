// Stand-in for MoPub's com.mopub.nativeads.ViewBinder: the placeholder ad uses no layout.
package com.mopub.nativeads;

public class ViewBinder {
    private ViewBinder() {
    }

    public static class Builder {
        public Builder(int layoutId) {
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
