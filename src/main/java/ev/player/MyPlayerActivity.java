package ev.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.dialog.PlayerIssue;
import com.solvetia.ai.iplay.fragment.MyPlayerFragment;
import com.solvetia.ai.iplay.model.FeedbackInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;

/**
 * The full-screen live player. While it is open the play type is 1, so the live tab leaves its
 * preview alone; it goes back to 0 as the player closes.
 */
public class MyPlayerActivity extends FragmentActivity {

    private MyPlayerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().setPlayType(1);
        fragment = new MyPlayerFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            MyApplication.getInstance().setPlayType(0);
        }
    }

    /**
     * Digits type a channel number; OK opens the channel panel as a tap on the video does; MENU
     * reports a problem: the kind picked (its place in the list, from 1) goes to the player.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View root = fragment.getView();
        if (root != null && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            ((TextView) root.findViewById(R.id.mp_channel_input)).append("" + (keyCode - KeyEvent.KEYCODE_0));
            fragment.scheduleChannelLookup();
            return true;
        }
        if (root != null && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                && root.findViewById(R.id.mp_info_panel).getVisibility() == View.GONE) {
            View video = root.findViewById(R.id.mp_system_video_view);
            if (video.getVisibility() != View.VISIBLE) {
                video = root.findViewById(R.id.mp_ijk_video_view);
            }
            long now = SystemClock.uptimeMillis();
            video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            final PlayerIssue issue = new PlayerIssue(this, 0);
            issue.setOnDismissListener(dialog -> {
                if (issue.getSelectedIssue() != null) {
                    String name = issue.getSelectedIssue().getType().getName();
                    int code = Arrays.asList(getResources().getStringArray(R.array.player_issues)).indexOf(name) + 1;
                    EventBus.getDefault().post(new FeedbackInfo(code));
                }
            });
            issue.show(-1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
