/*
 * Drives the music picker the way the app reaches it: the Dart side calls the plugin, MainActivity
 * opens MusicActivity, and the picker's lists come from a MockWebServer that answers the catalogue
 * paths. The dispatcher builds each track from a JSON template that points at a track path, so a
 * test can send the download to a path that fails. The await helper idles the main looper and
 * sleeps until a condition holds, so network callbacks and posted UI work can finish. The tests
 * cover choosing a track, the host going away, cancelling, unliking after recreation, search
 * history and the playback bar.
 */
package org.daldazo.vision.fenriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenriro.sdk.core.data.TrackData;

import kotlin.Pair;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.daldazo.vision.fenriro.music.MusicActivity;
import org.daldazo.vision.fenriro.music.MusicApi;
import org.daldazo.vision.fenriro.music.MusicBean;
import org.daldazo.vision.fenriro.music.MusicFavoriteListFragment;
import org.daldazo.vision.fenriro.music.MusicFragment;
import org.daldazo.vision.fenriro.music.MusicPlayer;
import org.daldazo.vision.fenriro.music.MusicSearchResultFragment;
import org.daldazo.vision.fenriro.music.search.SearchFullBottomSheetFragment;
import org.daldazo.vision.fenriro.util.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obreza.DartSide;
import org.obreza.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The music picker as the program reaches it: the Dart side asks the plugin, MainActivity opens
 * MusicActivity, whose lists come from a catalogue server served here.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
  /**
   * The %s is filled with the track's download URL, and the duration of 65000 ms is shown as 1:05.
   */
  private static final String TRACK = "{\"musicId\":\"t1\",\"musicTitle\":\"Sea\",\"musicCoverUrl\":\"\","
      + "\"musicUrl\":\"%s\",\"musicAuthor\":\"Ann\",\"duration\":65000,\"isLiked\":false}";

  /**
   * JUnit makes a new instance for each test, so each test gets its own server.
   */
  private final MockWebServer server = new MockWebServer();
  /**
   * Read on every request, so changing it at the start of a test changes where the listed track
   * downloads from.
   */
  private String trackPath = "/tracks/t1.mp3";

  @Before
  public void serve() throws Exception {
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // Routing: favorites and search return one track, discover returns one list with that
        // track, and like, unlike and /tracks/t1.mp3 return a three-byte body. Any other path gets
        // 404, so /tracks/missing.mp3 fails.
        String path = request.getPath();
        String track = String.format(TRACK, server.url(trackPath));
        if (path.startsWith("/music/favorites") || path.startsWith("/music/search?")) {
          return new MockResponse().setBody("{\"items\":[" + track + "],\"hasMore\":false}");
        }
        if (path.startsWith("/music/discover")) {
          return new MockResponse().setBody("{\"items\":[{\"listId\":\"c1\",\"listTitle\":\"Calm\",\"listAuthor\":\"\","
              + "\"listRelease\":\"\",\"listTracks\":[" + track + "]}],\"playlists\":[],\"hasMore\":false}");
        }
        if (path.startsWith("/music/like") || path.startsWith("/music/unlike") || path.equals("/tracks/t1.mp3")) {
          return new MockResponse().setBody(new Buffer().write(new byte[] {1, 2, 3}));
        }
        return new MockResponse().setResponseCode(404);
      }
    });
    server.start();
    // MusicApi reads its base URL from this static field, so it must be set before any picker
    // starts loading.
    MusicApi.baseUrl = server.url("/").toString();
    // The shadow media player gives every source a length of 1000 ms and no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    // Clears the chosen music kept by the plugin, so a choice from an earlier test cannot leak
    // into this one.
    VisionFenriroPlugin.setMusicFilePair(null);
  }

  @After
  public void stop() throws Exception {
    server.shutdown();
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Up to 500 rounds of about 10 ms each, roughly 5 s in all. The sleep lets OkHttp's background
    // threads deliver before the looper runs their posted work.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(10);
    }
    // If the condition never becomes true, this final check fails the test instead of letting it
    // continue.
    assertTrue(condition.getAsBoolean());
  }

  /** The favorite tab's first row, once the served list shows. */
  static View favoriteRow(MusicActivity activity) throws InterruptedException {
    MusicFragment sheet = (MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.music_fragment);
    // A one-element array lets the lambda keep the list it finds, since a lambda can only capture
    // effectively final locals.
    RecyclerView[] list = new RecyclerView[1];
    await(() -> {
      for (Fragment page : sheet.getChildFragmentManager().getFragments()) {
        // The page only counts once its view exists, because the list lives inside that view.
        if (page instanceof MusicFavoriteListFragment && page.getView() != null) {
          list[0] = page.getView().findViewById(R.id.feed_list);
        }
      }
      if (list[0] == null) return false;
      // Robolectric does not lay out views by itself, so the list is measured and laid out at 1080
      // by 1920 to make the RecyclerView bind its rows.
      list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
      list[0].layout(0, 0, 1080, 1920);
      return list[0].getChildCount() > 0;
    });
    // Only called after await has passed, so list[0] is set and has at least one row.
    return list[0].getChildAt(0);
  }

  @Test
  public void choosingATrackAnswersTheDartSide() throws Exception {
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    DartSide.Answer answer = DartSide.call(main.getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openMusicPicker", null);
    // The call stays unanswered while the picker is open; it is answered when MainActivity gets
    // the result.
    assertFalse(answer.answered);
    ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
    assertEquals(MusicActivity.class.getName(), opened.intent.getComponent().getClassName());

    // Builds the picker from the same intent MainActivity started, so any extras it carries reach
    // the picker.
    MusicActivity picker = Robolectric.buildActivity(MusicActivity.class, opened.intent).setup().get();
    View row = favoriteRow(picker);
    assertEquals("Sea", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
    assertEquals("1:05", ((TextView) row.findViewById(R.id.time_text)).getText().toString());

    row.findViewById(R.id.favorite_icon).performClick();
    await(() -> row.findViewById(R.id.favorite_icon).isSelected());
    // The like request sends the track id as a form body.
    assertEquals("musicId=t1", likeBody());

    row.findViewById(R.id.root_layout).performClick();
    // Clicking the row reveals the use button, which the test waits for.
    await(() -> row.findViewById(R.id.use_music).getVisibility() == View.VISIBLE);

    row.findViewById(R.id.use_music).performClick();
    // Choosing the track finishes the picker after the download; the plugin then holds the chosen
    // track and its file as a pair.
    await(picker::isFinishing);
    assertTrue(MusicPlayer.INSTANCE.isPlaying(VisionFenriroPlugin.getMusicFilePair().getFirst()));
    ShadowActivity shadowPicker = Shadows.shadowOf(picker);
    assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
    TrackData track = shadowPicker.getResultIntent().getParcelableExtra(MusicActivity.EXTRA_RESULT_TRACK_DATA);
    assertEquals("Sea", track.getTitle());

    // Passes the picker's result back to MainActivity, which answers the Dart call with a map of
    // the track's title and path.
    Shadows.shadowOf(main).receiveResult(opened.intent, shadowPicker.getResultCode(), shadowPicker.getResultIntent());
    ShadowLooper.idleMainLooper();
    assertEquals("Sea", ((Map<?, ?>) answer.value).get("title"));
    // The path in the answer is the path of the file held in the plugin's pair.
    assertEquals(VisionFenriroPlugin.getMusicFilePair().getSecond().getPath(), ((Map<?, ?>) answer.value).get("path"));
  }

  /** When the host goes away with the picker open, the Dart call is answered with null. */
  @Test
  public void theHostGoingAwayAnswersAnOpenPicker() {
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    DartSide.Answer answer = DartSide.call(controller.get().getFlutterEngine(), VisionFenriroPlugin.CHANNEL, "openMusicPicker", null);
    assertFalse(answer.answered);
    // Destroying the host answers the call that is still open, with null.
    controller.pause().stop().destroy();
    assertTrue(answer.answered);
    assertNull(answer.value);
  }

  private String likeBody() throws InterruptedException {
    RecordedRequest request;
    // Waits up to 1 s for each recorded request and skips any that are not the like call, then
    // gives an empty string once no request arrives within 1 s.
    while ((request = server.takeRequest(1, TimeUnit.SECONDS)) != null) {
      if (request.getPath().equals("/music/like")) return request.getBody().readUtf8();
    }
    return "";
  }

  @Test
  public void closingWithoutAChoiceGivesNoResultAndAFailedDownloadSaysSo() throws Exception {
    // Pointing the track at a missing path makes the server answer the download with 404.
    trackPath = "/tracks/missing.mp3";
    ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
    MusicActivity picker = controller.get();
    View row = favoriteRow(picker);

    // The use button is clicked straight away; the failed download then shows the download_fail
    // text in the picker's toast view.
    row.findViewById(R.id.use_music).performClick();
    TextView toast = picker.findViewById(R.id.toast_text);
    await(() -> picker.getString(R.string.download_fail).contentEquals(toast.getText()));

    picker.findViewById(R.id.close).performClick();
    assertTrue(picker.isFinishing());
    // Closing without a choice gives RESULT_CANCELED and no result intent.
    assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(picker).getResultCode());
    assertNull(Shadows.shadowOf(picker).getResultIntent());
  }

  /** After the picker is recreated, unliking a track on the favorite tab still takes it off. */
  @Test
  public void unlikingAfterRecreationTakesTheTrackOff() throws Exception {
    ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
    favoriteRow(controller.get());
    // Recreating the activity builds new fragments, so the row is looked up again afterwards.
    controller.recreate();
    View row = favoriteRow(controller.get());
    View like = row.findViewById(R.id.favorite_icon);
    // The track is liked first if needed, so the next click is certain to be an unlike.
    if (!like.isSelected()) {
      like.performClick();
      await(like::isSelected);
    }
    like.performClick();
    // The row's parent is the favorite list, which should become empty once the unlike takes
    // effect.
    RecyclerView list = (RecyclerView) row.getParent();
    await(() -> list.getAdapter().getItemCount() == 0);
  }

  @Test
  public void searchKeepsItsHistory() throws Exception {
    MusicActivity picker = Robolectric.buildActivity(MusicActivity.class).setup().get();
    MusicFragment sheet = (MusicFragment) picker.getSupportFragmentManager().findFragmentById(R.id.music_fragment);
    sheet.binding.searchLl.performClick();
    ShadowLooper.idleMainLooper();
    SearchFullBottomSheetFragment search = (SearchFullBottomSheetFragment) sheet.getChildFragmentManager().findFragmentByTag("search");
    // The history is kept most recent first, with a trailing comma. Searching sea, rain and then
    // sea gives "sea,", then "rain,sea,", then "sea,rain,".
    for (String query : new String[] {"sea", "rain", "sea"}) {
      search.searchEditText.setText(query);
      search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
      ShadowLooper.idleMainLooper();
    }
    // A repeated query moves to the front.
    assertEquals("sea,rain,", new PreferenceStore(picker).getString(PreferenceStore.KEY_SEARCH_HISTORY));
    MusicSearchResultFragment result = (MusicSearchResultFragment) search.getChildFragmentManager().findFragmentByTag("result");
    // The search result list shows the one track that the server returns for any search.
    await(() -> result.getView() != null && ((RecyclerView) result.getView().findViewById(R.id.feed_list)).getAdapter().getItemCount() == 1);

    // Clearing the text brings back the history list, which holds the two distinct queries.
    search.searchEditText.setText("");
    assertEquals(2, search.adapter.getItemCount());
    // Deleting entry 0 removes "sea", leaving "rain," in the stored history.
    search.deleteHistoryItem(0);
    assertEquals("rain,", new PreferenceStore(picker).getString(PreferenceStore.KEY_SEARCH_HISTORY));
  }

  @Test
  public void theBarFollowsOnlyTheTrackItShows() throws Exception {
    MusicActivity picker = Robolectric.buildActivity(MusicActivity.class).setup().get();
    MusicFragment sheet = (MusicFragment) picker.getSupportFragmentManager().findFragmentById(R.id.music_fragment);
    File file = new File(picker.getCacheDir(), "a.mp3");
    MusicBean first = new MusicBean("a", "A", "", null, "Ann", 1000, null, false);
    // Sets two tracks one after the other, so the bar shows the second track, B.
    sheet.musicViewModel.musicFile.setValue(new Pair<>(first, file));
    sheet.musicViewModel.musicFile.setValue(new Pair<>(new MusicBean("b", "B", "", null, "Bo", 1000, null, false), file));
    // The first track plays; the bar shows the second, which is stopped.
    MusicPlayer.INSTANCE.play(first, file);
    ShadowLooper.idleMainLooper();
    // The play image shows because the bar's track, B, is not the one playing, even though the
    // player is playing A.
    assertEquals(View.VISIBLE, sheet.binding.currentMusic.playImage.getVisibility());
    // Stops the process-wide player so that the playback does not carry into other tests.
    MusicPlayer.INSTANCE.stop(0, true);
  }
}
