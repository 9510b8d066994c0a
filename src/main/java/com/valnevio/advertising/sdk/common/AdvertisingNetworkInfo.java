/*
 * Describes one ad network's unit ids as read from the configuration JSON: one live and one test
 * field per banner size, plus optional banners and testBanners lists of BannerUnit. Gson fills the
 * fields by name in parseConfiguration, so the field names are the JSON keys. Lookups take the
 * first non-empty id in a fixed priority order, map a size string such as "300x250" to its field,
 * or search the unit lists by name and placement. Each lookup falls back to a default when nothing
 * matches.
 */
package com.valnevio.advertising.sdk.common;

import com.valnevio.advertising.sdk.util.StringUtils;

import java.util.List;

public class AdvertisingNetworkInfo {

    String name;
    String interstitialPlc;
    String nativeRectangleBannerPlc;
    String defaultBannerPlc;
    String smartBannerPlc;
    String fullBannerPlc;
    String largeBannerPlc;
    String largeRectangleBannerPlc;
    String leaderboardBannerPlc;
    String mediumRectangleBannerPlc;
    String standardBannerPlc;

    String interstitialTestPlc;
    String nativeRectangleBannerTestPlc;
    String defaultBannerTestPlc;
    String smartBannerTestPlc;
    String fullBannerTestPlc;
    String largeBannerTestPlc;
    String largeRectangleBannerTestPlc;
    String leaderboardBannerTestPlc;
    String mediumRectangleBannerTestPlc;
    String standardBannerTestPlc;

    List<BannerUnit> banners;
    List<BannerUnit> testBanners;

    public AdvertisingNetworkInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setInterstitialPlc(String interstitialPlc) {
        this.interstitialPlc = interstitialPlc;
    }

    public String getInterstitialPlc() {
        return interstitialPlc;
    }

    /**
     * Never null: a missing value reads as an empty string.
     */
    public String getNativeRectangleBannerPlc() {
        return nativeRectangleBannerPlc == null ? "" : nativeRectangleBannerPlc;
    }

    /**
     * Returns a built-in test id when the field is null; an empty field is returned as is.
     */
    public String getNativeRectangleBannerTestPlc() {
        return nativeRectangleBannerTestPlc == null ? "11a17b188668469fb0412708c3d16813" : nativeRectangleBannerTestPlc;
    }

    public String getInterstitialTestPlc() {
        return interstitialTestPlc;
    }

    public void setDefaultBannerPlc(String defaultBannerPlc) {
        this.defaultBannerPlc = defaultBannerPlc;
    }

    public String getDefaultBannerPlc() {
        return defaultBannerPlc;
    }

    /**
     * Priority order: default, smart, standard, large, medium rectangle, large rectangle, full,
     * leaderboard, native rectangle. Only when all of these are null or empty does it search
     * banners with no filter, which takes the first unit's id; the result is null if banners is
     * absent.
     */
    public String getBannerPlc() {
        if (!StringUtils.isNullOrEmpty(defaultBannerPlc))
            return defaultBannerPlc;

        if (!StringUtils.isNullOrEmpty(smartBannerPlc))
            return smartBannerPlc;

        if (!StringUtils.isNullOrEmpty(standardBannerPlc))
            return standardBannerPlc;

        if (!StringUtils.isNullOrEmpty(largeBannerPlc))
            return largeBannerPlc;

        if (!StringUtils.isNullOrEmpty(mediumRectangleBannerPlc))
            return mediumRectangleBannerPlc;

        if (!StringUtils.isNullOrEmpty(largeRectangleBannerPlc))
            return largeRectangleBannerPlc;

        if (!StringUtils.isNullOrEmpty(fullBannerPlc))
            return fullBannerPlc;

        if (!StringUtils.isNullOrEmpty(leaderboardBannerPlc))
            return leaderboardBannerPlc;

        if (!StringUtils.isNullOrEmpty(nativeRectangleBannerPlc))
            return nativeRectangleBannerPlc;

        if (banners != null)
            return findExtBannerUnitId(banners, null, null);

        return null;
    }

    /**
     * Same order over the test fields, but the testBanners search is limited to units whose name
     * equals this network's name; without testBanners it ends with
     * getNativeRectangleBannerTestPlc.
     */
    public String getBannerTestPlc() {
        if (!StringUtils.isNullOrEmpty(defaultBannerTestPlc))
            return defaultBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(smartBannerTestPlc))
            return smartBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(standardBannerTestPlc))
            return standardBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(largeBannerTestPlc))
            return largeBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(mediumRectangleBannerTestPlc))
            return mediumRectangleBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(largeRectangleBannerTestPlc))
            return largeRectangleBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(fullBannerTestPlc))
            return fullBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(leaderboardBannerTestPlc))
            return leaderboardBannerTestPlc;

        if (!StringUtils.isNullOrEmpty(nativeRectangleBannerTestPlc))
            return nativeRectangleBannerTestPlc;

        if (testBanners != null)
            return findExtBannerUnitId(testBanners, name, null);

        return getNativeRectangleBannerTestPlc();
    }

    /**
     * Maps a size string to its field; unknown sizes, and sizes whose field is null or empty, fall
     * back to defaultBannerPlc, which may itself be null. The placement must not be null, since a
     * switch on a null String throws NullPointerException.
     */
    public String getUnitIdByPlacement(String placement) {
        String candidate;
        switch (placement) {
            case "320x50":
                candidate = standardBannerPlc;
                break;
            case "320x100":
                candidate = largeBannerPlc;
                break;
            case "320x480":
                candidate = largeRectangleBannerPlc;
                break;
            case "300x250":
                candidate = mediumRectangleBannerPlc;
                break;
            case "468x60":
                candidate = fullBannerPlc;
                break;
            case "728x90":
                candidate = leaderboardBannerPlc;
                break;
            default:
                candidate = defaultBannerPlc;
        }

        return StringUtils.isNullOrEmpty(candidate) ? defaultBannerPlc : candidate;
    }

    /**
     * Test-id counterpart of getUnitIdByPlacement, falling back to defaultBannerTestPlc.
     */
    public String getTestUnitIdByPlacement(String placement) {
        String candidate;
        switch (placement) {
            case "320x50":
                candidate = standardBannerTestPlc;
                break;
            case "320x100":
                candidate = largeBannerTestPlc;
                break;
            case "320x480":
                candidate = largeRectangleBannerTestPlc;
                break;
            case "300x250":
                candidate = mediumRectangleBannerTestPlc;
                break;
            case "468x60":
                candidate = fullBannerTestPlc;
                break;
            case "728x90":
                candidate = leaderboardBannerTestPlc;
                break;
            default:
                candidate = defaultBannerTestPlc;
        }

        return StringUtils.isNullOrEmpty(candidate) ? defaultBannerTestPlc : candidate;
    }

    /**
     * Without a banners list, or when the search yields null or empty, the result is
     * defaultBannerPlc.
     */
    public String getUnitIdByNameAndPlacement(String name, String placement) {
        String candidate = null;
        if (banners != null)
            candidate = findExtBannerUnitId(banners, name, placement);

        return StringUtils.isNullOrEmpty(candidate) ? defaultBannerPlc : candidate;
    }

    public String getTestUnitIdByNameAndPlacement(String name, String placement) {
        String candidate = null;
        if (testBanners != null)
            candidate = findExtBannerUnitId(testBanners, name, placement);

        return StringUtils.isNullOrEmpty(candidate) ? defaultBannerTestPlc : candidate;
    }

    /**
     * Returns the first unit matching both filters, where a null filter matches anything. Units
     * with an empty placement seen up to the match become the fallback, the last one winning.
     * Example: [{placement "", unitId "d"}, {name "home", placement "320x50", unitId "h"}] gives
     * "h" for ("home", "320x50") and "d" for ("home", "728x90").
     */
    private String findExtBannerUnitId(List<BannerUnit> banners, String name, String placement) {
        String candidate = null;
        String defaultUnitId = null;

        for (BannerUnit banner : banners) {
            // a unit without placement serves as fallback
            if (StringUtils.isNullOrEmpty(banner.placement)) {
                defaultUnitId = banner.getUnitId();
            }
            if ((placement == null || placement.equals(banner.placement))
                    && (name == null || banner.name.equals(name))) {
                candidate = banner.getUnitId();
                break;
            }
        }

        return StringUtils.isNullOrEmpty(candidate) ? defaultUnitId : candidate;
    }
}
