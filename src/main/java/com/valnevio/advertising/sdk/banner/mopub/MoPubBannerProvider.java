/*
 * Declares no members and inherits all its behavior from MainThreadComponent, for MoPub banners.
 */
package com.valnevio.advertising.sdk.banner.mopub;

import com.valnevio.advertising.sdk.common.MainThreadComponent;

public class MoPubBannerProvider extends MainThreadComponent{}
