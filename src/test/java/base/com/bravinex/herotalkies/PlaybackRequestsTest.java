package base.com.bravinex.herotalkies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.Movie;
import base.com.bravinex.herotalkies.model.Video2;

/** Playback as the player asks for it: the video, its heartbeat, the watch log and continue watching. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackRequestsTest extends BackendTestBase {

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

    @Test
    @SuppressWarnings("unchecked")
    public void aWatchLogMovesTheTitleIntoContinueWatchingOnceThePlanAllowsIt() {
        register("watch@example.com", "Wes", "secret99");

        Answer<Video2> refused = video("101");
        assertNotNull("a title without a subscription is refused", refused.error);
        assertEquals("An active subscription is needed to watch this title", refused.error.getDefaultMessage());

        server.markPaid("watch@example.com", "standard-monthly");
        Answer<Video2> playing = video("101");
        assertNull(playing.error);
        Video2 video = playing.value;
        assertNotNull("the heartbeat's key is kept on the video", video.genre);

        final Answer<String> logged = new Answer<>();
        send(sdk.dataStore.updateWatchLog(video, "600", new Callbacks.LogUpdateCallback() {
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
        assertEquals("600", logged.value);

        ArrayList<Movie> watching = (ArrayList<Movie>) rowContent(row(homeRows(), "Continue Watching"))[0];
        assertEquals(1, watching.size());
        assertEquals("The River Road", watching.get(0).getName());
        assertEquals("600", watching.get(0).getResumePosition());
    }
}
