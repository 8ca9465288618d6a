/*
 * Checks that DramaInfo and VideoInfo as parcelable extras, and a map from season number to
 * episode list as a serializable extra, come back with equal fields after the Intent is written to
 * a Parcel and read back, as happens between processes.
 */
package com.lanvelor.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IntentExtrasTest {

    @Test
    @SuppressWarnings("unchecked")
    public void dramaAndVideoSurviveTheParcelledIntent() {
        // The drama is built from JSON so Gson fills its fields the way they arrive from a server.
        DramaInfo drama = new Gson().fromJson(
                "{\"did\":42,\"dname\":\"Film\",\"image\":\"http://img/42.png\",\"mtype\":2}", DramaInfo.class);
        VideoInfo video = new VideoInfo();
        video.setVideoid(7);
        video.setVideoname("s1e2.mkv");
        video.setSeason(1);
        video.setEpisode(2);
        video.setP2purl("p2p://a/b");
        HashMap<Integer, List<VideoInfo>> seasonMap = new HashMap<>();
        List<VideoInfo> season = new ArrayList<>();
        season.add(video);
        seasonMap.put(1, season);

        Intent intent = new Intent();
        intent.putExtra("dramaInfo", drama);
        intent.putExtra("videoInfo", video);
        intent.putExtra("seasonMap", seasonMap);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start before reading; without it createFromParcel would read from the end
        // of the written data.
        parcel.setDataPosition(0);
        Intent back = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Without the test's class loader the unparcelled extras could not resolve the model
        // classes.
        back.setExtrasClassLoader(getClass().getClassLoader());

        DramaInfo d = back.getParcelableExtra("dramaInfo");
        assertEquals(42, d.getDid());
        assertEquals("Film", d.getDname());
        assertEquals("http://img/42.png", d.getImage());
        assertEquals(2, d.getMtype());
        assertVideo(back.getParcelableExtra("videoInfo"));
        // The whole HashMap travels as one serialized extra, so the cast restores its generic
        // type.
        Map<Integer, List<VideoInfo>> map = (Map<Integer, List<VideoInfo>>) back.getSerializableExtra("seasonMap");
        assertEquals(1, map.size());
        assertEquals(1, map.get(1).size());
        assertVideo(map.get(1).get(0));
    }

    /**
     * Shared field checks, used both for the direct extra and for the copy inside the map.
     */
    private static void assertVideo(VideoInfo v) {
        assertEquals(7, v.getVideoid());
        assertEquals("s1e2.mkv", v.getVideoname());
        assertEquals(1, v.getSeason());
        assertEquals(2, v.getEpisode());
        assertEquals("p2p://a/b", v.getP2purl());
    }
}
