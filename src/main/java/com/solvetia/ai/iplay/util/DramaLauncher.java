/*
 * launch queues the episode request on a single background thread, then posts back to the main
 * thread either a toast on failure or the activity start. buildIntent groups the episodes into a
 * season map and picks where playback starts. The intent carries the drama, the starting episode,
 * that episode's index within its season, and the whole map. Launches run one at a time, in the
 * order they were made.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens a drama in the VOD player: its episodes are fetched off the main thread, grouped by season,
 * and the player starts at the given season and episode, or at the first episode when there is none.
 */
public class DramaLauncher {

    /**
     * One worker thread, so launches queue and run in order, not in parallel; this class never
     * shuts it down.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void launch(Context context, DramaInfo drama, String title, int mtype) {
        // Season 0, episode 0 matches only an episode actually numbered so; otherwise buildIntent
        // starts at the first video in the list.
        launch(context, drama, title, mtype, 0, 0);
    }

    public static void launch(final Context context, final DramaInfo drama, final String title, final int mtype,
                              final int season, final int episode) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<VideoInfo> videos = MyApplication.getInstance().getVideoApi().requestVideos(drama.getDid());
                // A null or empty episode list is treated as a failed load and leads to the toast.
                final Intent intent = videos == null || videos.isEmpty() ? null : buildIntent(context, drama, title, mtype, videos, season, episode);
                // Toast needs a Looper thread, so both outcomes are posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (intent == null) {
                            Toast.makeText(context, R.string.vod_load_failed, Toast.LENGTH_SHORT).show();
                        } else {
                            // FLAG_ACTIVITY_NEW_TASK, set in buildIntent, lets this start work
                            // when context is not an Activity.
                            context.startActivity(intent);
                        }
                    }
                });
            }
        });
    }

    private static Intent buildIntent(Context context, DramaInfo drama, String title, int mtype, List<VideoInfo> videos,
                                      int season, int episode) {
        // The player walks seasons 1..n and episodes by their position in each season's list.
        HashMap<Integer, List<VideoInfo>> seasonMap = new HashMap<>();
        // Defaults to the first video, so a season and episode pair that is not in the list still
        // starts somewhere; if several videos match, the last one wins.
        VideoInfo start = videos.get(0);
        for (VideoInfo video : videos) {
            if (seasonMap.get(video.getSeason()) == null) {
                seasonMap.put(video.getSeason(), new ArrayList<VideoInfo>());
            }
            seasonMap.get(video.getSeason()).add(video);
            if (video.getSeason() == season && video.getEpisode() == episode) {
                start = video;
            }
        }
        // Sets mtype on the DramaInfo passed in, so the caller's object is changed too.
        drama.setMtype(mtype);
        Intent intent = new Intent(context, VodPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("dramaInfo", drama);
        intent.putExtra("videoInfo", start);
        // Position of the start video in its own season's list. For example, videos S1E1, S1E2 and
        // S2E1 with season 2, episode 1 give map {1:[S1E1,S1E2], 2:[S2E1]} and index 0; asking for
        // season 1, episode 2 gives index 1.
        intent.putExtra("episodeListPrePostion", seasonMap.get(start.getSeason()).indexOf(start));
        // HashMap is Serializable, so the whole grouping travels as one extra.
        intent.putExtra("seasonMap", seasonMap);
        return intent;
    }
}
