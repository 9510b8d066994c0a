/*
 * An empty FrameLayout subclass that adds nothing beyond the context constructor.
 */
package com.valnevio.advertising.sdk.view;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerContainer extends FrameLayout {

    public BannerContainer(Context context) {
        super(context);
    }
}
