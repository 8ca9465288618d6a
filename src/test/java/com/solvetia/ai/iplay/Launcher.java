/*
 * Runs the app's launcher activity under Robolectric inside one JUnit test and replays the
 * command-line steps as remote-control input. main hands the arguments to run through the
 * run.steps system property. run starts the stub server, opens the activity that resolves for
 * MAIN/LAUNCHER, and calls settle after the start and after each step. settle keeps calling
 * follow, which turns started services and activities into entries on a stack of controllers,
 * destroys finishing activities, gives window focus to the top window and prepares VideoViews, and
 * show prints the screen and saves a PNG of it. The stack, closed, focusedWindow and videoPaths
 * are shared by these calls; current() needs a non-empty stack, and the closed flag keeps every
 * caller from reaching it once the stack is empty.
 */
package com.solvetia.ai.iplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.upyun.upplayer.widget.UpVideoView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

import stubserver.StubServer;

/**
 * The start (./run): the app under Robolectric as Android would start it, driven like a TV remote.
 * Steps come from the command line: key names, click:<id>, longclick:<id>, wait:<ms>.
 * It also does the platform's part that Robolectric leaves out: the app is out of touch mode, as on a
 * TV, finished activities are destroyed, the top window has window focus and takes the key-up, HOME
 * is broadcast, and a system VideoView is prepared from its URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-hdpi", shadows = Launcher.TvResources.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Activity controllers in start order; the last entry is the top activity that current()
     * returns, open pushes onto it and follow removes finishing entries.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Screenshot counter, pre-incremented in show, so the first file is numbered 01.
     */
    private int shot;
    /**
     * The toast show printed last, compared by identity so each toast is printed only once.
     */
    private Toast lastToast;
    /**
     * Set by follow when no activity is left or the process was killed; it stops the step loop,
     * settle and show.
     */
    private boolean closed;
    /**
     * Decor view that last got window focus, so it can be told it lost focus when another window
     * becomes the top.
     */
    private View focusedWindow;
    /**
     * Path each VideoView was last prepared for; the weak keys let views the app drops go away,
     * and a posted preparation checks this entry to drop a result that is no longer current.
     */
    private final Map<VideoView, String> videoPaths = new WeakHashMap<>();

    /**
     * JUnitCore takes only classes, so the steps travel in a system property joined with spaces,
     * and run splits them on whitespace again.
     */
    public static void main(String[] args) {
        System.setProperty("run.steps", String.join(" ", args));
        org.junit.runner.Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the test passed, 1 on any failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Started before anything opens, so requests made while the app starts get an answer.
        StubServer.start();
        // a TV has no touch screen: focus moves with the remote's keys (windows, and views before they are attached: TvResources)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // First activity resolving for the launcher intent; get(0) throws when the package
        // declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        // An explicit component is needed because open loads the activity class from the
        // component's class name.
        main.setClassName(app, launcher.activityInfo.name);
        open(main);
        show();
        // Up to 20 s for the start and up to 3 s per step; settle returns earlier once nothing has
        // moved for 2 s.
        settle(20000);
        String steps = System.getProperty("run.steps", "").trim();
        // An empty property gives no steps, where split would give one empty step.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            // A step can close the app, and the remaining steps are then skipped.
            if (closed) {
                break;
            }
            System.out.println("> " + step);
            perform(step);
            settle(3000);
        }
    }

    private void perform(String step) throws Exception {
        // A wait step only runs the app for the given time, e.g. "wait:500" runs it 500 ms without
        // touching any view.
        if (step.startsWith("wait:")) {
            Await.run(Long.parseLong(step.substring(5)));
            return;
        }
        Activity activity = current();
        if (step.startsWith("click:") || step.startsWith("longclick:")) {
            // The id name is what follows the first colon; getIdentifier returns 0 for an unknown
            // name, and findView is then not called.
            String name = step.substring(step.indexOf(':') + 1);
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            View view = id == 0 ? null : findView(id);
            if (view == null) {
                System.out.println("  no view " + name + " on screen");
            } else if (step.startsWith("click:")) {
                view.performClick();
            } else {
                view.performLongClick();
            }
            return;
        }
        if (step.equals("HOME")) {
            // what a device sends when HOME is pressed
            activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            return;
        }
        // One-character steps are uppercased so "a" becomes KEYCODE_A; longer names such as
        // DPAD_UP are used as typed.
        String key = step.length() == 1 ? step.toUpperCase() : step;
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
        // keyCodeFromString returns KEYCODE_UNKNOWN for any name that is not a key, so such steps
        // do nothing.
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            System.out.println("  unknown step " + step);
            return;
        }
        // The key-down goes to the current activity's shown dialog if there is one, else to the
        // activity.
        Dialog dialog = shownDialog();
        boolean toDialog = dialog != null;
        android.view.Window window = toDialog ? dialog.getWindow() : activity.getWindow();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        boolean handled = toDialog ? dialog.dispatchKeyEvent(down) : activity.dispatchKeyEvent(down);
        // Only the four arrows get a direction; any other key leaves 0, so no focus move follows
        // it.
        int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        if (!handled && direction != 0) {
            // what Android's view root does with an arrow key that no view used: move the focus
            View focused = window.getDecorView().findFocus();
            if (focused == null) {
                window.getDecorView().restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next != null) {
                    next.requestFocus(direction);
                }
            }
        }
        // the key-up goes to the window that has the focus after the down (a dialog it opened)
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, code);
        // Looked up again because the key-down may have opened or closed a dialog.
        dialog = shownDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(up);
        } else {
            activity.dispatchKeyEvent(up);
        }
    }

    /** The latest shown dialog of the top activity: one that an activity started over it covers. */
    private Dialog shownDialog() {
        // Walks from the newest shown dialog back to the oldest and returns the first one that is
        // still showing and belongs to the current activity.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context context = shown.get(i).getContext();
            // A dialog's context may wrap its activity, so base contexts are followed until an
            // Activity, or a context that is not a wrapper, is reached.
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (shown.get(i).isShowing() && context == current()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View findView(int id) {
        // The dialog is searched first, because its views are the ones on top; the activity is the
        // fallback.
        Dialog dialog = shownDialog();
        if (dialog != null && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return current().findViewById(id);
    }

    /** Runs the app, following each activity it starts or finishes, until it is quiet for a while. */
    private void settle(long maxMs) throws Exception {
        // The loop polls every 100 ms and ends when closed, when maxMs has passed, or after 2 s
        // with no move; e.g. with maxMs 3000 and nothing moving it ends after about 20 polls. Each
        // move resets the quiet time and prints a screen, so every screen in between is captured.
        long end = System.currentTimeMillis() + maxMs;
        long quietSince = System.currentTimeMillis();
        while (!closed && System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 2000) {
            Await.run(100);
            if (follow()) {
                quietSince = System.currentTimeMillis();
                show();
            }
        }
        show();
    }

    private boolean follow() {
        // true when an activity was opened or removed; settle uses that to reset its quiet time.
        boolean moved = false;
        Intent next;
        // services first: starting one runs the looper, where the app may start an activity
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A permission request is answered by allow, which needs a current activity, so it is
            // handled only when the stack is not empty.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction()) && !stack.isEmpty()) {
                allow(next);
                continue;
            }
            // Intents with no component name no activity class to load; they are only printed.
            if (next.getComponent() == null) {
                System.out.println("  (system intent " + next.getAction() + ")");
                continue;
            }
            open(next);
            moved = true;
        }
        // every finishing activity is destroyed, wherever it stands; a new top is resumed
        int top = stack.size() - 1;
        // Walking from the top down keeps removal at index i from shifting entries not yet
        // visited. Only the top activity is resumed, so only it is paused and stopped before
        // destroy.
        boolean topGone = false;
        for (int i = top; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                if (i == top) {
                    controller.pause().stop();
                    topGone = true;
                }
                controller.destroy();
                stack.remove(i);
                moved = true;
            }
        }
        // When the top was removed, the activity now on top is restarted and resumed.
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
        // Closed when no activity is left or the app killed its own process.
        if (stack.isEmpty() || ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("The app has closed.");
            closed = true;
            return moved;
        }
        // Focus and video preparation run on every poll, not only after a move, so a dialog shown
        // or a video started during a poll is seen.
        focusTopWindow();
        prepareVideoViews(current().getWindow().getDecorView());
        return moved;
    }

    /** The top window (a shown dialog, else the activity) has window focus, as on a device. */
    private void focusTopWindow() {
        // Does work only when the top decor view changes: the old one loses window focus first,
        // then the new one gains it; getViewRootImpl is null for a view that is not attached, and
        // that window is skipped.
        Dialog dialog = shownDialog();
        View top = (dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView();
        if (top != focusedWindow) {
            if (focusedWindow != null && focusedWindow.getViewRootImpl() != null) {
                focusedWindow.getViewRootImpl().windowFocusChanged(false);
            }
            if (top.getViewRootImpl() != null) {
                top.getViewRootImpl().windowFocusChanged(true);
            }
            focusedWindow = top;
            // Idling the main looper runs the focus-change work before follow returns.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * What the platform does for a system VideoView started on a path: it reads the URL; when it
     * answers, the view is prepared and shows its first frame (info 3), else it reports an I/O error.
     */
    private void prepareVideoViews(View view) {
        // Walks the whole view tree; each VideoView is handled, and group children are visited
        // recursively.
        if (view instanceof VideoView) {
            final VideoView video = (VideoView) view;
            final String path = shadowOf(video).getVideoPath();
            // A stopped view is forgotten, so starting the same path on it again prepares it anew.
            if (shadowOf(video).getCurrentVideoState() == ShadowVideoView.STOP) {
                videoPaths.remove(video);
            } else if (path != null && !path.equals(videoPaths.put(video, path))) {
                // The URL is read on its own thread so the main looper keeps running; the result
                // is posted back to it.
                new Thread(() -> {
                    int length;
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // Answered means status 200 and at least one body byte; anything else, or
                        // an IOException, gives -2.
                        boolean answered = connection.getResponseCode() == 200 && connection.getInputStream().read() != -1;
                        length = answered ? connection.getContentLength() : -2;
                        connection.disconnect();
                    } catch (IOException e) {
                        length = -2;
                    }
                    int duration = length;
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // The view may have been stopped or given another path while the request
                        // ran; a result for an old path is dropped.
                        if (!path.equals(videoPaths.get(video))) {
                            return;
                        }
                        MediaPlayer player = new MediaPlayer();
                        // -2 reports MEDIA_ERROR_IO through the view's error listener, when it has
                        // one, and prepares nothing.
                        if (duration == -2) {
                            if (shadowOf(video).getOnErrorListener() != null) {
                                shadowOf(video).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                            }
                            return;
                        }
                        // the media plays for its length, 1 byte per ms, as the player stand-ins do
                        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
                        // With the media info registered for this path, e.g. a 5000-byte answer
                        // gives 5000 ms, the shadow player can take the path and prepare.
                        try {
                            player.setDataSource(path);
                            player.prepare();
                        } catch (IOException e) {
                            throw new IllegalStateException(e);
                        }
                        if (shadowOf(video).getOnPreparedListener() != null) {
                            shadowOf(video).getOnPreparedListener().onPrepared(player);
                        }
                        try {
                            java.lang.reflect.Field info = VideoView.class.getDeclaredField("mOnInfoListener");
                            info.setAccessible(true);
                            // The view's info listener is read from the private field, and told
                            // that rendering started after onPrepared has run.
                            if (info.get(video) != null) {
                                ((MediaPlayer.OnInfoListener) info.get(video)).onInfo(player, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                            }
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                }).start();
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                prepareVideoViews(group.getChildAt(i));
            }
        }
    }

    /** The user allows what the app asks for: the permissions are granted and the activity told so. */
    private void allow(Intent request) {
        // Every requested name is granted.
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        System.out.println("  (permissions allowed: " + String.join(", ", names) + ")");
        ShadowActivity.IntentForResult forResult;
        // The matching request on the current activity is answered with an all-zero result array,
        // and 0 is PERMISSION_GRANTED, so all are reported as granted.
        while ((forResult = shadowOf(current()).getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(forResult.intent.getAction())) {
                current().onRequestPermissionsResult(forResult.requestCode, names, new int[names.length]);
                return;
            }
        }
    }

    /**
     * The service class comes from the intent's component; it is created and then gets
     * onStartCommand with flags 0 and start id 1. An unknown class or a missing component is only
     * printed.
     */
    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("  no service " + intent);
        }
    }

    /**
     * The current top is paused and stopped before the new activity is set up (created, started,
     * resumed, made visible); an unknown class leaves the stack as it was.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("  no activity " + intent.getComponent());
        }
    }

    private Activity current() {
        // Throws on an empty stack, so callers rely on closed being set once the stack empties.
        return stack.get(stack.size() - 1).get();
    }

    /** Prints the activity, the focused view and the texts on screen, and saves a screenshot. */
    private void show() throws Exception {
        // Texts come from the activity, then the shown dialog after a [dialog] mark, then views
        // the app added to the window manager, each with texts after a [window] mark.
        if (closed) {
            return;
        }
        Activity activity = current();
        Dialog dialog = shownDialog();
        boolean dialogShown = dialog != null && dialog.getWindow() != null;
        View focus = (dialogShown ? dialog.getWindow() : activity.getWindow()).getDecorView().findFocus();
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        System.out.println("Focus:    " + describe(focus));
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collect(decor, texts);
        if (dialogShown) {
            texts.add("[dialog]");
            collect(dialog.getWindow().getDecorView(), texts);
        }
        // views the app itself adds to the window manager (windows are DecorViews)
        for (View added : ((ShadowWindowManagerImpl) shadowOf(activity.getWindowManager())).getViews()) {
            // DecorViews are windows such as the activity's or dialog's, already collected above,
            // so they are skipped here.
            List<String> addedTexts = new ArrayList<>();
            if (!(added instanceof com.android.internal.policy.DecorView)) {
                collect(added, addedTexts);
            }
            if (!addedTexts.isEmpty()) {
                texts.add("[window]");
                texts.addAll(addedTexts);
            }
        }
        System.out.println("Texts:    " + String.join(" | ", texts));
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            String text = ShadowToast.getTextOfLatestToast();
            if (text == null) {
                // a toast made with its own view
                List<String> toastTexts = new ArrayList<>();
                // Only the toast's own view is searched when the toast has no text of its own.
                if (toast.getView() != null) {
                    collect(toast.getView(), toastTexts);
                }
                text = String.join(" | ", toastTexts);
            }
            System.out.println("Toast:    " + text);
            lastToast = toast;
        }
        // The activity is measured and laid out at exactly 1920x1080, the bitmap's size, before
        // drawing.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1920, 1080);
        Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialogShown) {
            View top = dialog.getWindow().getDecorView();
            // The dialog takes at most 1200x1000 and is centred: e.g. an 800x400 dialog is drawn
            // at (560, 340).
            top.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            canvas.translate((1920 - top.getMeasuredWidth()) / 2f, (1080 - top.getMeasuredHeight()) / 2f);
            top.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        // File names join the two-digit counter and the activity, e.g. 03-HomeActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:   " + file.getPath());
    }

    private static String describe(View view) {
        // Gives the class name, the id entry name after '#' when there is one, and a TextView's
        // text in quotes; a lookup that throws gives the numeric id instead.
        if (view == null) {
            return "(none)";
        }
        String name = "";
        try {
            name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            name = String.valueOf(view.getId());
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name) + text;
    }

    private static void collect(View view, List<String> texts) {
        // Views that are not VISIBLE are skipped with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Players are shown as marks: a VideoView with its path or URI, an UpVideoView while
        // playing, a PlayerView whose player is ready and set to play.
        if (view instanceof VideoView) {
            String path = shadowOf((VideoView) view).getVideoPath();
            path = path != null ? path : shadowOf((VideoView) view).getVideoURIString();
            if (path != null) {
                texts.add("[playing " + path + "]");
            }
        }
        if (view instanceof UpVideoView && ((UpVideoView) view).isPlaying()) {
            texts.add("[playing]");
        }
        Player player = view instanceof PlayerView ? ((PlayerView) view).getPlayer() : null;
        if (player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY) {
            texts.add("[playing]");
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped; others are trimmed with newlines turned into spaces, so
            // each text stays on one output line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A TV's framework config: the app starts out of touch mode (android-all's, a phone's, starts in it). */
    @Implements(Resources.class)
    public static class TvResources extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            if (id == com.android.internal.R.bool.config_defaultInTouchMode) {
                return false;
            }
            // Through the reflector, since calling resources.getBoolean here would come back into
            // this shadow.
            return Reflector.reflector(ResourcesReflector.class, resources).getBoolean(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        boolean getBoolean(int id);
    }
}
