/*
 * Drives the data store's playback requests against the test backend and checks what the player
 * would be told. Each helper creates an Answer and hands it to two places: to the callback it
 * wraps, and as the last argument of the data-store call. It then passes the request to
 * sendExpectingAny and returns that same Answer, so a test reads either value or error from it.
 * Each test first registers an account and, where a title must play or download, marks it paid on
 * the server. Results of one call feed the next, as the Video2 from video is what log posts
 * against.
 */
package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Device;
import base.com.bravinex.herotalkies.model.Download2;
import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Video2;

/** Playback as the player asks for it: the video, its heartbeat, the watch log and continue watching. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackRequestsTest extends BackendTestBase {

    /**
     * Asks for the playable video of a title. The content id is passed twice, with an empty string
     * and no listener. A title with no video sets the value to null, while a refusal such as a
     * missing subscription arrives in error instead, as the first test shows.
     */
    private Answer<Video2> video(String contentId) {
        final Answer<Video2> answer = new Answer<>();
        return sendExpectingAny(sdk.dataStore.fetchVideoContentUrl(contentId, contentId, "", "a title", null,
                new Callbacks.VideoUrlCallback() {
                    @Override
                    public void onVideo(Video2 video) {
                        answer.set(video);
                    }

                    @Override
                    public void onVideoUnavailable() {
                        answer.set(null);
                    }
                }, answer), answer);
    }

    /**
     * Posts a watch position, in seconds, for a video. The three outcomes are reduced to one
     * string so a test compares a single value: the time the server echoes back, or the fixed
     * words failed or server error.
     */
    private Answer<String> log(Video2 video, String seconds) {
        final Answer<String> logged = new Answer<>();
        return sendExpectingAny(sdk.dataStore.updateWatchLog(video, seconds, new Callbacks.LogUpdateCallback() {
            @Override
            public void onLogUpdated(String time) {
                logged.set(time);
            }

            @Override
            public void onLogFailed() {
                logged.set("failed");
            }

            @Override
            public void onLogServerError() {
                logged.set("server error");
            }
        }, logged), logged);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aWatchLogMovesTheTitleIntoContinueWatchingOnceThePlanAllowsIt() {
        register("watch@example.com", "Wes", "secret99");

        // Before markPaid, the same request is refused with a readable message rather than being
        // answered with a null video.
        Answer<Video2> refused = video("101");
        assertNotNull("a title without a subscription is refused", refused.error);
        assertEquals("An active subscription is needed to watch this title", refused.error.getDefaultMessage());

        server.markPaid("watch@example.com", "standard-monthly");
        Answer<Video2> playing = video("101");
        assertNull(playing.error);
        Video2 video = playing.value;
        // The later log call is made with this video, so the heartbeat key it carries in genre is
        // what ties the log to the playing session.
        assertNotNull("the heartbeat's key is kept on the video", video.genre);

        Answer<String> logged = log(video, "600");
        assertEquals("600", logged.value);

        // The home rows are read after the log, so the Continue Watching row already reflects the
        // 600 seconds just posted. Element 0 of the row content is the list of titles, and the
        // resume position is kept as the same string.
        ArrayList<Movie> watching = (ArrayList<Movie>) rowContent(row(homeRows(), "Continue Watching"))[0];
        assertEquals(1, watching.size());
        assertEquals("The River Road", watching.get(0).getName());
        assertEquals("600", watching.get(0).getResumePosition());
    }

    @Test
    public void aSecondScreenOnABasicPlanEndsTheFirstSession() {
        register("two@example.com", "Tia", "secret99");
        server.markPaid("two@example.com", "basic-monthly");
        Video2 first = video("101").value;
        Video2 second = video("102").value;
        // On a basic plan the second video request takes the single screen. So the first video's
        // log is refused, reported as failed, while the second logs its 60 seconds.
        assertEquals("failed", log(first, "60").value);
        assertEquals("60", log(second, "60").value);
    }

    /**
     * Lists the downloadable files of a title. A refusal arrives as a bare message and is wrapped
     * in a HerotalkiesError, so the test reads it through error like every other helper.
     */
    private Answer<ArrayList<Download2>> downloads(String contentId) {
        final Answer<ArrayList<Download2>> answer = new Answer<>();
        return sendExpectingAny(sdk.dataStore.fetchDownloads(activity, contentId, new Callbacks.DownloadsCallback() {
            @Override
            public void onDownloads(ArrayList<Download2> list) {
                answer.set(list);
            }

            @Override
            public void onDownloadError(String message) {
                answer.onError(new HerotalkiesError("download refused", message));
            }
        }, answer), answer);
    }

    @Test
    public void downloadsNeedAPlanAndEndWhenTheDeviceIsRemoved() {
        register("dl@example.com", "Dev", "secret99");
        assertEquals("Downloads need an active subscription", downloads("101").error.getDefaultMessage());

        server.markPaid("dl@example.com", "family-monthly");
        ArrayList<Download2> files = downloads("101").value;
        // This title has two files. The first one is the 480p file, and the backend reports its
        // size as 4096.
        assertEquals(2, files.size());
        assertTrue(files.get(0).url, files.get(0).url.endsWith("/downloads/101-480p.mp4"));
        assertEquals(4096, files.get(0).getSize());

        final Answer<ArrayList<Device>> devices = new Answer<>();
        send(sdk.dataStore.fetchDownloadDevices(new Callbacks.DownloadDevicesCallback() {
            @Override
            public void onDevices(ArrayList<Device> list) {
                devices.set(list);
            }
        }, devices), devices);
        // After the first download the account knows exactly one device, which is the one that
        // checkDeviceActive is then asked about.
        assertEquals(1, devices.value.size());

        final Answer<Boolean> removed = new Answer<>();
        send(sdk.dataStore.removeDownloadDevice(devices.value.get(0).getDeviceId(), new Callbacks.RemoveDeviceCallback() {
            @Override
            public void onDeviceRemoved() {
                removed.set(true);
            }
        }, removed), removed);
        final Answer<Boolean> active = new Answer<>();
        send(sdk.dataStore.checkDeviceActive(activity, new Callbacks.ActiveStatusCallback() {
            @Override
            public void onActiveStatus(boolean isActive) {
                active.set(isActive);
            }
        }, active), active);
        // Once the device is removed it reports inactive. A new download request, even for another
        // title, is then refused with the removal message.
        assertFalse(active.value);
        assertEquals("This device was removed from downloads", downloads("102").error.getDefaultMessage());
    }

    /**
     * Reads the account's playback quality when newOption is null, and sets it otherwise. Both
     * paths share one callback, so a set answers with the stored option, and a rejected option
     * lands in error.
     */
    private Answer<String> quality(String newOption) {
        final Answer<String> answer = new Answer<>();
        Callbacks.StringCallback callback = new Callbacks.StringCallback() {
            @Override
            public void onResult(String option) {
                answer.set(option);
            }
        };
        return sendExpectingAny(newOption == null ? sdk.dataStore.fetchDataUsage(callback, answer)
                : sdk.dataStore.updateDataUsage(callback, answer, newOption), answer);
    }

    @Test
    public void thePlaybackQualityIsKeptForTheAccount() {
        register("hq@example.com", "Hari", "secret99");
        // The default is auto. After high is stored, the rejected value huge leaves it untouched,
        // as the final read shows.
        assertEquals("auto", quality(null).value);
        assertEquals("high", quality("high").value);
        assertEquals("Unknown playback quality", quality("huge").error.getDefaultMessage());
        assertEquals("high", quality(null).value);
    }
}
