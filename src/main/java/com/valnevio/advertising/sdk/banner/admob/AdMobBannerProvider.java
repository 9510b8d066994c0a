/*
 * Declares no members and inherits all its behavior from MainThreadComponent, for AdMob banners.
 */
package com.valnevio.advertising.sdk.banner.admob;

import com.valnevio.advertising.sdk.common.MainThreadComponent;

public class AdMobBannerProvider extends MainThreadComponent { }
