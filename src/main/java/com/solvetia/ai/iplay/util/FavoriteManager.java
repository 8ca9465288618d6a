/*
 * Favourite channel names live in a static list that is saved to preferences as one newline-joined
 * string. The favourite channel objects live in the shared category map. load restores only the
 * names; this class adds channels to the list under 1001 only through addFavorite. Adding a name
 * that is already present does nothing.
 */
package com.solvetia.ai.iplay.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.model.LiveChannelInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Favourite channels by display name, kept in the preferences and mirrored in
 * MyApplication.liveChannelsByCate under key 1001.
 */
public class FavoriteManager {

    public static final int FAVORITE_CATE = 1001;
    private static final String KEY = "favorites";
    /**
     * Public and unsynchronized; every change here is followed by save.
     */
    public static List<String> favoriteNames = new ArrayList<>();

    static void load() {
        favoriteNames.clear();
        // Requires ConfigHolder.init to have run first, because getPrefs is used here without a
        // null check.
        String saved = ConfigHolder.getInstance().getPrefs().getString(KEY, "");
        if (!TextUtils.isEmpty(saved)) {
            // For example, "News\nSports" loads as ["News", "Sports"].
            favoriteNames.addAll(Arrays.asList(saved.split("\n")));
        }
    }

    private static void save() {
        SharedPreferences prefs = ConfigHolder.getInstance().getPrefs();
        // Without initialized preferences, the change stays in memory only.
        if (prefs != null) {
            prefs.edit().putString(KEY, TextUtils.join("\n", favoriteNames)).apply();
        }
    }

    private static List<LiveChannelInfo> favorites() {
        List<LiveChannelInfo> list = MyApplication.liveChannelsByCate.get(FAVORITE_CATE);
        if (list == null) {
            list = new ArrayList<>();
            MyApplication.liveChannelsByCate.put(FAVORITE_CATE, list);
        }
        return list;
    }

    public static void addFavorite(LiveChannelInfo channel) {
        // Matching is by display name only, so two channels with the same name count as one
        // favourite.
        if (!favoriteNames.contains(channel.getDname())) {
            favoriteNames.add(channel.getDname());
            favorites().add(channel);
            save();
        }
    }

    public static void removeFavorite(LiveChannelInfo channel) {
        // Removes one occurrence of the name and every channel in the 1001 list with that name;
        // save runs even when nothing was removed.
        favoriteNames.remove(channel.getDname());
        Iterator<LiveChannelInfo> it = favorites().iterator();
        while (it.hasNext()) {
            if (TextUtils.equals(it.next().getDname(), channel.getDname())) {
                it.remove();
            }
        }
        save();
    }
}
