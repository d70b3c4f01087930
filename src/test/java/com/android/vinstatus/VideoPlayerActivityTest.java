/*
 * Robolectric tests that drive VideoPlayerActivity against one MockWebServer acting both as the
 * related-videos API and as the video host. setUp builds the default related answer and a
 * dispatcher that records each path and routes /related, /v.mp4 and everything else, then points
 * the vinstatus.api property at the server, so it must run before any activity is opened. Tests
 * open the player through open(), which sends the extras a player expects, and poll with
 * awaitHidden() until background work ends. The fields related and cutVideo change what the server
 * answers and must be set before open().
 */
package com.android.vinstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * A fixed, varied byte pattern, so a byte-for-byte compare of a saved file catches truncation;
     * 5000 bytes span five 1024-byte chunks when the body is cut.
     */
    private static final byte[] VIDEO = new byte[5000];

    static {
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) (i * 31);
        }
    }

    private final MockWebServer server = new MockWebServer();
    /**
     * Copy-on-write because the dispatcher adds paths on the server's thread while the test reads
     * them on the main thread.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * The dispatcher reads this at request time, so a test can replace it before open() to change
     * the related answer.
     */
    private MockResponse related;
    /**
     * When true, /v.mp4 is sent chunked and the connection drops partway through the body.
     */
    private boolean cutVideo;

    @Before
    public void setUp() throws Exception {
        // Two related videos, ids 2 and 3, whose path and thumb URLs point back at this server, so
        // a tapped row's extras can be compared with server URLs.
        related = new MockResponse().setBody("{\"success\":1,\"data\":["
                + "{\"id\":2,\"title\":\"Waves\",\"path\":\"" + server.url("/w.mp4") + "\",\"thumb\":\"" + server.url("/t.png") + "\"},"
                + "{\"id\":3,\"title\":\"City\",\"path\":\"" + server.url("/c.mp4") + "\",\"thumb\":\"" + server.url("/t.png") + "\"}]}");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request.getPath());
                if (request.getPath().startsWith("/related")) {
                    return related;
                }
                // Every path other than /related and /v.mp4, such as /t.png, gets 404, so only the
                // video yields bytes.
                if (!request.getPath().equals("/v.mp4")) {
                    return new MockResponse().setResponseCode(404);
                }
                // A cut-off video comes chunked and drops the connection halfway through the body.
                return cutVideo
                        ? new MockResponse().setChunkedBody(new Buffer().write(VIDEO), 1024).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY)
                        : new MockResponse().setBody(new Buffer().write(VIDEO));
            }
        });
        // ApiClient.getClient() reads this property each time it builds a client, so it has to be
        // set before open() creates the activity.
        System.setProperty("vinstatus.api", server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Id 7 makes the expected related request /related?id=7; setup() runs the activity through
     * create, start and resume, so the related request is already under way on return.
     */
    private VideoPlayerActivity open(String title) {
        Intent intent = new Intent()
                .putExtra("id", 7)
                .putExtra("path", server.url("/v.mp4").toString())
                .putExtra("title", title)
                .putExtra("thumb", server.url("/t.png").toString());
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
    }

    /** Lets the main looper run until the view hides, as it does when its background work ends. */
    private static void awaitHidden(View view) throws InterruptedException {
        // Gives up after 200 rounds of 25 ms, about 5 seconds, without failing, leaving the
        // caller's next assertion to report a timeout; idle() runs the tasks background threads
        // posted to the main looper.
        for (int i = 0; i < 200 && view.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static File saved(String name) {
        // Saved videos live in a VINStatus folder under the external storage root; saved("") names
        // that folder itself.
        return new File(Environment.getExternalStorageDirectory(), "VINStatus/" + name);
    }

    @Test
    public void opensWithTitleThumbnailUpArrowAndVideoSpinner() {
        VideoPlayerActivity activity = open("Sunset");

        assertEquals("Sunset", ((TextView) activity.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPlaceHolder).getVisibility());
        // Checked by mask because other display options may be set at the same time.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressVideo).getVisibility());
        // The video URI is already set on open, before play is tapped.
        assertEquals(server.url("/v.mp4").toString(), shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
    }

    @Test
    public void playStartsVideoAndAttachesControlsOnceSized() {
        VideoPlayerActivity activity = open("Sunset");
        VideoView videoView = activity.findViewById(R.id.videoView);
        View play = activity.findViewById(R.id.btnPlay);

        // Play starts the VideoView and hides both the button and the placeholder image at once,
        // before the video is prepared.
        play.performClick();
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertEquals(View.GONE, play.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.imgPlaceHolder).getVisibility());

        // This MediaPlayer goes to the activity's captured onPrepared listener, which is expected
        // to hide the spinner and register a size-change listener on it rather than attach
        // controls straight away.
        MediaPlayer mediaPlayer = new MediaPlayer();
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(View.GONE, activity.findViewById(R.id.progressVideo).getVisibility());
        assertNull(ReflectionHelpers.getField(videoView, "mMediaController"));
        MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(mediaPlayer, "mOnVideoSizeChangedListener");
        // Only once a size is reported, here 640 by 360, does the VideoView get its
        // MediaController.
        sizeListener.onVideoSizeChanged(mediaPlayer, 640, 360);
        assertNotNull(ReflectionHelpers.getField(videoView, "mMediaController"));
    }

    @Test
    public void downloadCopiesVideoUnderTitleOnceThenToasts() throws Exception {
        // The slash in Cats/Dogs would otherwise make a subfolder, so the file is expected as
        // Cats_Dogs.mp4.
        VideoPlayerActivity activity = open("Cats/Dogs");
        ProgressBar progress = activity.findViewById(R.id.downloadProgress);

        activity.findViewById(R.id.btnDownload).performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        awaitHidden(progress);
        assertEquals(View.GONE, progress.getVisibility());
        // The bar reaches 100 once all 5000 bytes have arrived, even though it is hidden by then.
        assertEquals(100, progress.getProgress());
        assertArrayEquals(VIDEO, Files.readAllBytes(saved("Cats_Dogs.mp4").toPath()));
        assertEquals("Video Downloaded", ShadowToast.getTextOfLatestToast());

        // Reset so the assertion below can only pass on a toast from the second tap.
        ShadowToast.reset();
        activity.findViewById(R.id.btnDownload).performClick();
        // The file now exists, so the second tap shows no progress and only repeats the toast,
        // without downloading again.
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("Video Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCutOffPartwayKeepsNoFileAndSharesNothing() throws Exception {
        // Both a plain download and the download before a WhatsApp share must now fail partway.
        cutVideo = true;
        VideoPlayerActivity activity = open("Sunset");
        View progress = activity.findViewById(R.id.downloadProgress);

        for (int button : new int[] {R.id.btnDownload, R.id.btnWhatsapp}) {
            activity.findViewById(button).performClick();
            awaitHidden(progress);
            // A partly written file must not remain, or a later share would send a broken video.
            assertFalse(saved("Sunset.mp4").exists());
            assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        }
        // The failed download before sharing must start no share activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * The order matches the package list in the share test and the toast list in the missing-app
     * test; btnShare comes last.
     */
    private static final int[] SHARE_BUTTONS = {R.id.btnWhatsapp, R.id.btnInstagram, R.id.btnFB, R.id.btnHike, R.id.btnShare};

    @Test
    public void shareSendsFileToEachAppDownloadingItFirstWhenAbsent() throws Exception {
        // null for btnShare, whose share intent names no package and lets the user pick an app.
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.orca", "com.bsb.hike", null};
        VideoPlayerActivity activity = open("Sunset");
        File file = saved("Sunset.mp4");

        View progress = activity.findViewById(R.id.downloadProgress);

        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            // Deleted before each button so that button's first tap has to download again.
            file.delete();
            // The first tap downloads the absent file before sharing it; the second shares it at once.
            for (int tap = 0; tap < 2; tap++) {
                activity.findViewById(SHARE_BUTTONS[i]).performClick();
                // After the first tap the download runs in the background, so the bar is still
                // visible; on the second tap the file exists and the bar stays gone.
                assertEquals(tap == 0 ? View.VISIBLE : View.GONE, progress.getVisibility());
                awaitHidden(progress);
                Intent intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, intent.getAction());
                assertEquals(packages[i], intent.getPackage());
                assertEquals(Uri.fromFile(file), intent.getParcelableExtra(Intent.EXTRA_STREAM));
            }
            assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void shareToMissingAppToastsItsName() throws Exception {
        String[] toasts = {"WhatsApp Not Installed", "Instagram Not Installed", "Facebook Messanger Not Installed",
                "Hike Not Installed", "Something Wrong"};
        // With checkActivities on, starting an intent that no activity resolves throws, which
        // drives each button into its not-installed branch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        VideoPlayerActivity activity = open("Sunset");
        // Writing the file first lets every share button skip the download and go straight to
        // starting the intent.
        saved("").mkdirs();
        Files.write(saved("Sunset.mp4").toPath(), VIDEO);

        for (int i = 0; i < SHARE_BUTTONS.length; i++) {
            activity.findViewById(SHARE_BUTTONS[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void endOfVideoShowsInterstitialWhoseClosingLeavesPlayer() {
        VideoPlayerActivity activity = open("Sunset");

        // Completion shows the interstitial; the ads stub's show() calls onAdOpened then
        // onAdClosed at once, and closing must finish the activity. The null MediaPlayer means the
        // handler may not use its argument.
        shadowOf((VideoView) activity.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowLeavesPlayerOtherItemsAreNotConsumed() {
        VideoPlayerActivity activity = open("Sunset");

        // An id no menu item has must not be consumed and must leave the activity open.
        assertFalse(shadowOf(activity).clickMenuItem(12345));
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void relatedVideosForIdShowSideBySide() throws Exception {
        // Delaying the answer 500 ms keeps the spinner visible long enough for the first assertion
        // to see it.
        related.setHeadersDelay(500, TimeUnit.MILLISECONDS);
        VideoPlayerActivity activity = open("Sunset");
        View spinner = activity.findViewById(R.id.progressRelated);
        RecyclerView list = activity.findViewById(R.id.recyclerRelated);

        assertEquals(View.VISIBLE, spinner.getVisibility());
        awaitHidden(spinner);
        assertEquals(View.GONE, spinner.getVisibility());
        // The intent's id extra 7 must reach the server as the query parameter.
        assertTrue(requests.contains("/related?id=7"));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows follow the JSON order: Waves at 0, City at 1.
        assertEquals("Waves", ((TextView) list.getChildAt(0).findViewById(R.id.lblVideoTitle)).getText().toString());
        assertEquals("City", ((TextView) list.getChildAt(1).findViewById(R.id.lblVideoTitle)).getText().toString());
    }

    @Test
    public void noListForSuccessZeroEmptyBodyOrFailedRequest() throws Exception {
        // Three ways to end with no list: success 0, a 204 whose body Retrofit gives as null, and
        // a connection dropped at once, which reaches onFailure. Each must still hide the spinner
        // and leave the list without an adapter.
        MockResponse[] answers = {new MockResponse().setBody("{\"success\":0}"), new MockResponse().setResponseCode(204),
                new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)};
        for (MockResponse answer : answers) {
            // Set before open() because the request starts while the activity is being set up.
            related = answer;
            VideoPlayerActivity activity = open("Sunset");
            View spinner = activity.findViewById(R.id.progressRelated);
            awaitHidden(spinner);
            assertNull(((RecyclerView) activity.findViewById(R.id.recyclerRelated)).getAdapter());
            assertEquals(View.GONE, spinner.getVisibility());
        }
    }

    @Test
    public void tappingRelatedVideoOpensItInNewPlayer() throws Exception {
        VideoPlayerActivity activity = open("Sunset");
        RecyclerView list = activity.findViewById(R.id.recyclerRelated);
        awaitHidden(activity.findViewById(R.id.progressRelated));

        // Taps the second row, City with id 3, so the new player must get that row's extras, not
        // the first row's.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("id", 0));
        assertEquals(server.url("/c.mp4").toString(), intent.getStringExtra("path"));
        assertEquals("City", intent.getStringExtra("title"));
        assertEquals(server.url("/t.png").toString(), intent.getStringExtra("thumb"));
    }
}
