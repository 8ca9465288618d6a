package com.solvetia.ai.iplay.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.R;
import com.upyun.upplayer.widget.UpVideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static IjkPlayBackPlayerActivity player(String url) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setP2purl(url);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IjkPlayBackPlayerActivity.class);
        intent.putExtra("videoInfo", videoInfo);
        ActivityController<IjkPlayBackPlayerActivity> controller = Robolectric.buildActivity(IjkPlayBackPlayerActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void aRecordingThatCannotBeReadHidesLoadingAndSaysSo() {
        IjkPlayBackPlayerActivity activity = player(UrlConfig.buildUrl(UrlConfig.playbackPath) + "replayone&start=2000-01-01:20-00&duration=60");
        View loading = activity.findViewById(R.id.playback_loading_image);
        Await.until("error shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.playback_play_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertFalse(((UpVideoView) activity.findViewById(R.id.playback_video_view)).isPlaying());
    }
}
