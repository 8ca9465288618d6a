/*
 * Drives SearchActivity through Robolectric against StubServer, logged in as the test account and
 * opened with videoType 0. Key events go to the activity, on-screen key tiles are found by their
 * tag, and the submit view starts a search whose results fill the recommend grid. Searches run on
 * the activity's private executor, which the tests reach by reflection to hold or drain the search
 * work before checking what the main thread has shown.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import stubserver.StubServer;

/** Search against the server stand-in, as the home opens it (all video types). */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private GridView grid;

    @Before
    public void setUp() {
        // The server, the TV startup and the login come first, so the activity built below makes
        // its first request as a logged-in client.
        StubServer.start();
        MyApplication.getInstance().startTv();
        MyApplication.getInstance().getVideoApi().login("test", "1234");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra("title", "Home").putExtra("videoType", 0);
        // setup() takes the activity through create, start and resume, so its views exist for the
        // lookups that follow.
        activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.recommendGirdView);
    }

    /**
     * Each key is sent as a down event and then an up event, the pair a remote key press makes;
     * KEYCODE_DEL removes the last character, so E, X, DEL leaves "E".
     */
    private void type(int... keyCodes) {
        for (int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    private void submit() {
        activity.findViewById(R.id.search_image_submit).performClick();
    }

    /**
     * The tests treat this executor as the one thread that runs searches: a task submitted here
     * waits behind queued searches and holds back later ones.
     */
    private ExecutorService searchThread() {
        return ReflectionHelpers.getField(activity, "executor");
    }

    @Test
    public void remoteKeysFillTheGridAndDownOnTheLastRowLoadsTheNextPage() {
        type(KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_DEL);
        assertEquals("E", ((EditText) activity.findViewById(R.id.drama_search_input)).getText().toString());
        submit();
        // A page holds 20 results, so position 19 is the last row; DPAD_DOWN there requests the
        // next page, which adds 7 for 27 in all.
        Await.until("first page", () -> grid.getCount() == 20);
        grid.setSelection(19);
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        Await.until("second page", () -> grid.getCount() == 27);
    }

    @Test
    public void aFetchedPageChangesTheGridsListOnlyOnTheMainThread() throws Exception {
        type(KeyEvent.KEYCODE_E);
        submit();
        // the search thread is done with the page; the main thread has not run since
        searchThread().submit(() -> { }).get();
        // The search task has finished, but the adapter still shows 0 because the new list is only
        // applied on the main thread, which Await then lets run.
        assertEquals(0, grid.getAdapter().getCount());
        Await.until("first page", () -> grid.getCount() == 20);
    }

    @Test
    public void aKeywordSubmittedWhileAPageLoadsReplacesTheEarlierSearch() {
        // the search thread is held, as by a slow answer, while the first page loads
        CountDownLatch held = new CountDownLatch(1);
        // This blocking task is queued ahead of both searches, the "E" one and the later "HARBOR"
        // one, so both wait until countDown releases them.
        searchThread().submit(() -> { held.await(); return null; });
        type(KeyEvent.KEYCODE_E);
        submit();
        activity.findViewById(R.id.search_image_clear).performClick();
        // The tiles are the on-screen keyboard, each tagged with its letter.
        for (String key : new String[] {"H", "A", "R", "B", "O", "R"}) {
            tile(key).performClick();
        }
        submit();
        held.countDown();
        // The grid must show HARBOR's 2 results and still show them after a further 500 ms, so the
        // earlier "E" search's 20 never replace them.
        Await.until("results", () -> grid.getCount() == 2, 5000);
        Await.run(500);
        assertEquals(2, grid.getCount());
    }

    @Test
    public void anEmptyKeywordWarnsAndAKeywordWithNoMatchSaysSo() {
        // An empty input warns at once through a toast, with no request to wait for.
        submit();
        assertEquals(activity.getString(R.string.warn_search_single_keyword), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.search_image_clear).performClick();
        type(KeyEvent.KEYCODE_Z);
        submit();
        // "Z" matches nothing on StubServer, so the no-drama toast appears and the grid stays
        // empty.
        Await.until("no-drama toast", () -> activity.getString(R.string.no_drama).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getCount());
    }

    @Test
    public void aResultOpensTheVodPlayerWithThatDrama() {
        for (String key : new String[] {"H", "A", "R", "B", "O", "R"}) {
            tile(key).performClick();
        }
        submit();
        Await.until("results", () -> grid.getCount() == 2);
        DramaInfo first = (DramaInfo) grid.getItemAtPosition(0);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it pulled, and the polling allows
        // for the start happening after a main-thread step.
        Await.until("player opened", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VodPlayerActivity.class.getName(), started[0].getComponent().getClassName());
        // The dramas are compared by did because the extra is read back out of the intent rather
        // than being the grid's own object.
        assertEquals(first.getDid(), ((DramaInfo) started[0].getParcelableExtra("dramaInfo")).getDid());
    }

    /**
     * Searching the decor view finds a tagged tile anywhere in the window.
     */
    private android.view.View tile(String key) {
        return activity.getWindow().getDecorView().findViewWithTag(key);
    }
}
