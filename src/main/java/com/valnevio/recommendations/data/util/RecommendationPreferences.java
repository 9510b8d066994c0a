/*
 * Declares the typed preference keys of the recommendations module on top of a PreferenceStore
 * whose store name is "preferences". Each key ties a string resource key to a default value. The
 * keys are static, so callers read and write through an instance with get and put, as
 * TimestampPreference does for lastUpdatedTimestamp. Constructing an instance with a Context
 * passes it to PreferenceStore and then fills preferenceList with the keys.
 */
package com.valnevio.recommendations.data.util;

import android.content.Context;

import com.valnevio.recommendations.R.StringRes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import prefs.store.core.PreferenceKey;
import prefs.store.core.PreferenceStore;

public class RecommendationPreferences extends PreferenceStore {

    /**
     * Unlike the other keys, this one and the two app-list keys default to a new empty collection
     * created once when the class loads.
     */
    public static final PreferenceKey<HashSet<String>> categories = new PreferenceKey<>(StringRes.key_category_hashset, new HashSet<>());
    public static final PreferenceKey<Boolean> shouldShowCouchScreen = new PreferenceKey<>(StringRes.key_should_show_couch_screen, false);
    public static final PreferenceKey<Integer> appLaunchCount = new PreferenceKey<>(StringRes.key_app_launch_count, 0);
    public static final PreferenceKey<Boolean> isUpdateAvailable = new PreferenceKey<>(StringRes.key_is_update_available, false);
    public static final PreferenceKey<String> birthday = new PreferenceKey<>(StringRes.key_birthday, "");
    public static final PreferenceKey<Boolean> sendDetailToServer = new PreferenceKey<>(StringRes.key_send_detail_to_server, false);
    public static final PreferenceKey<Boolean> news = new PreferenceKey<>(StringRes.key_news, false);
    public static final PreferenceKey<Boolean> healthAndFitness = new PreferenceKey<>(StringRes.key_health_and_fitness, false);
    public static final PreferenceKey<Boolean> social = new PreferenceKey<>(StringRes.key_social, false);
    public static final PreferenceKey<Boolean> finance = new PreferenceKey<>(StringRes.key_finance, false);
    public static final PreferenceKey<Boolean> travel = new PreferenceKey<>(StringRes.key_travel, false);
    public static final PreferenceKey<Boolean> lifestyle = new PreferenceKey<>(StringRes.key_lifestyle, false);
    public static final PreferenceKey<Boolean> sports = new PreferenceKey<>(StringRes.key_sports, false);
    public static final PreferenceKey<Boolean> music = new PreferenceKey<>(StringRes.key_music, false);
    public static final PreferenceKey<Boolean> games = new PreferenceKey<>(StringRes.key_games, false);
    public static final PreferenceKey<Integer> gender = new PreferenceKey<>(StringRes.key_gender, 0);
    public static final PreferenceKey<Boolean> tagCheckTerms = new PreferenceKey<>(StringRes.key_tag_check_terms, false);
    public static final PreferenceKey<Boolean> tagCheckOnBoard = new PreferenceKey<>(StringRes.key_tag_check_on_board, false);
    /**
     * recentAppsSet is a LinkedHashSet, which keeps insertion order, unlike the plain HashSet used
     * by categories.
     */
    public static final PreferenceKey<LinkedHashSet<String>> recentAppsSet = new PreferenceKey<>(StringRes.key_recent_apps_set, new LinkedHashSet<>());
    /**
     * Of the 23 keys declared here, recentAppIds is the only one the constructor does not add to
     * preferenceList.
     */
    public static final PreferenceKey<List<String>> recentAppIds = new PreferenceKey<>(StringRes.key_recent_app_ids, new ArrayList<>());
    /**
     * The timestamp keys default to 0L, so an unset value reads the same as a stored epoch-zero
     * time.
     */
    public static final PreferenceKey<Long> countryCodeLastUpdateTime = new PreferenceKey<>(StringRes.key_country_code_last_update_time, 0L);
    public static final PreferenceKey<String> countryCodeCached = new PreferenceKey<>(StringRes.key_country_code_cached, "");
    /**
     * This key is written with System.currentTimeMillis by
     * TimestampPreference.saveCurrentTimestamp.
     */
    public static final PreferenceKey<Long> lastUpdatedTimestamp = new PreferenceKey<>(StringRes.key_last_updated_timestamp, 0L);

    /**
     * This list is raw-typed because the keys have different value types. It is filled once in the
     * constructor, in the order of the add calls rather than the field order: gender, for
     * instance, comes after tagCheckOnBoard.
     */
    private List<PreferenceKey> preferenceList;

    public RecommendationPreferences(Context context) {
        // super(context) must run before anything else, as Java requires, and the key list is
        // built only after it returns.
        super(context);
        preferenceList = new LinkedList<>();
        preferenceList.add(categories);
        preferenceList.add(shouldShowCouchScreen);
        preferenceList.add(appLaunchCount);
        preferenceList.add(isUpdateAvailable);
        preferenceList.add(birthday);
        preferenceList.add(sendDetailToServer);
        preferenceList.add(news);
        preferenceList.add(healthAndFitness);
        preferenceList.add(social);
        preferenceList.add(finance);
        preferenceList.add(travel);
        preferenceList.add(lifestyle);
        preferenceList.add(sports);
        preferenceList.add(music);
        preferenceList.add(games);
        preferenceList.add(recentAppsSet);
        preferenceList.add(tagCheckTerms);
        preferenceList.add(tagCheckOnBoard);
        preferenceList.add(gender);
        preferenceList.add(countryCodeLastUpdateTime);
        preferenceList.add(countryCodeCached);
        preferenceList.add(lastUpdatedTimestamp);
    }

    @Override
    public String getPreferencesName() {
        // This fixed name is what the subclass reports to PreferenceStore as its store name.
        return "preferences";
    }
}
