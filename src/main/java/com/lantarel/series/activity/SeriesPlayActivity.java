/*
 * Plays a series' episodes full screen with ExoPlayer and keeps resume positions per episode in
 * shared preferences. onCreate loads the episode list and start index, getEpisodeUrl builds the
 * stream URL, playEpisode wraps it in a MediaItem, and playVideo builds a new player;
 * seekToPosition then either offers to resume or prepares at once. Every change of episode goes
 * through releaseMediaPlayer first, which saves the position when it lies well inside the episode.
 * Key presses open an overlay panel that changes episode, seeks, or picks audio and subtitle
 * tracks; a countdown on the shared Handler hides it, and the end of playback moves to the next
 * episode.
 */
package com.lantarel.series.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lantarel.series.R;
import com.lantarel.series.dialog.PositionDlg;
import com.lantarel.series.dialogfragment.ExitDlgFragment;
import com.lantarel.series.dialogfragment.ShowEpisodeInfoDlgFragment;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.lantarel.series.models.Episode;
import com.lantarel.series.models.PositionModel;
import com.lantarel.series.player.DemoUtil;
import com.lantarel.series.player.DownloadTracker;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SeriesPlayActivity extends AppCompatActivity {

    /**
     * Null whenever no episode is loaded: releaseMediaPlayer nulls it, and playVideo builds a new
     * instance for each episode.
     */
    public SimpleExoPlayer player;
    StyledPlayerView playerView;
    private List<MediaItem> mediaItems;


    /**
     * Rebuilt with each player and nulled on release, so the track dialogs do nothing while no
     * player exists.
     */
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    /**
     * Last track groups seen by onTracksChanged; compared by reference so each new set of groups
     * raises the unsupported-track toasts once.
     */
    private TrackGroupArray lastSeenTrackGroupArray;

    private DataSource.Factory dataSourceFactory;

    AspectRatioFrameLayout video_surface_frame;
    LinearLayout def_lay;
    ProgressBar progressBar;

    /**
     * Drives the overlay countdown; onUserLeaveHint clears everything posted to it.
     */
    Handler handler = new Handler();
    Runnable mTicker;
    String cont_url;
    /**
     * The single-item list from the latest playEpisode call; onPlayerError replays it when a live
     * stream falls behind its window.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();
    /**
     * Index into episodeList; list.get throws IndexOutOfBoundsException if it ever leaves
     * 0..size-1.
     */
    int episode_pos = 0;
    /**
     * Title and id joined with no separator; used as the key for saving and finding resume
     * positions.
     */
    String episode_name;

    /**
     * Seconds left before the overlay is dismissed; set by startTimer and lowered once per tick.
     */
    int maxTime;
    /**
     * Seek step in seconds; each seek method sets it to 10 and resets it to 0, so each call moves
     * by 10,000 ms.
     */
    int duration;

    List<Episode> episodeList;

    SharedPreferenceHelper sharedPreferenceHelper;


    // Activity lifecycle.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cont_url = "";
        setContentView(R.layout.activity_series_play);
        // Full screen is set here and set again through toggleFullscreen each time playVideo runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sharedPreferenceHelper = new SharedPreferenceHelper(this);
        episodeList = sharedPreferenceHelper.getSharedPreferenceEpisodeModels();
        // Defaults to the first episode when the intent carries no index.
        episode_pos = getIntent().getIntExtra("episode_pos", 0);
        image_url = getIntent().getStringExtra("image_url");

        video_surface_frame = findViewById(R.id.video_surface_frame);
        playerView = findViewById(R.id.player_view);
        def_lay = findViewById(R.id.def_lay);
        progressBar = findViewById(R.id.progress_bar);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The built-in controller is off; all control goes through dispatchKeyEvent and the
        // episode info panel.
        playerView.setUseController(false);
        playerView.getSubtitleView().setApplyEmbeddedStyles(false);
        // Subtitles are drawn yellow with no background, window or edge, and embedded styles are
        // ignored, so every stream looks the same.
        CaptionStyleCompat captionStyleCompat = new CaptionStyleCompat(Color.YELLOW, Color.TRANSPARENT,
                Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, null);
        playerView.getSubtitleView().setStyle(captionStyleCompat);

        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        dataSourceFactory = DemoUtil.getDataSourceFactory(this);

        // Installs the process-wide cookie handler only when a different one is current, so
        // recreating the activity keeps the same manager.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // On recreation the earlier selector parameters come back from the bundle under
        // KEY_TRACK_SELECTOR_PARAMETERS, saved by onSaveInstanceState; a first start builds
        // defaults with the renderer at index 3 disabled.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            // The overlay and the exit dialog get their episodes and listeners from this screen,
            // not from saved state, so the restored ones are dropped; playback opens a new overlay.
            FragmentTransaction restored = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                restored.remove(fragment);
            }
            restored.commitNow();
        } else {
            DefaultTrackSelector.ParametersBuilder builder =
                    new DefaultTrackSelector.ParametersBuilder(this);
            trackSelectorParameters = builder.setRendererDisabled(3, true).build();
        }


        // Starts playback at once; everything after this runs from player callbacks, the overlay
        // and key events.
        getEpisodeUrl(episode_pos);

    }

    /**
     * Builds the stream URL from the saved host, username and password plus episode id and
     * extension. For host H, user U, password P, id 42 and extension mkv the result is
     * H/series/U/P/42.mkv.
     */
    private void getEpisodeUrl(int episode_pos) {
        // Releasing before episode_name changes saves the old episode's position under its own
        // name.
        releaseMediaPlayer();
        Episode episodeModel = episodeList.get(episode_pos);
        episode_name = episodeModel.getTitle() + episodeModel.getId();
        cont_url = sharedPreferenceHelper.getSharedPreferenceHostUrl()
                + "/series/" + sharedPreferenceHelper.getSharedPreferenceUsername()
                + "/" + sharedPreferenceHelper.getSharedPreferencePassword()
                + "/"+ episodeModel.getId() + "."+episodeModel.getContainer_extension();

        playEpisode(cont_url);
    }


    /**
     * An empty or null URL shows the fallback layout instead of a player.
     */
    private void playEpisode(String url) {

        if (url == null || url.isEmpty()) {
            releaseMediaPlayer();
            progressBar.setVisibility(View.GONE);
            def_lay.setVisibility(View.VISIBLE);
            return;
        }
        releaseMediaPlayer();
        InitMediaItems = new ArrayList<>();
        // With an empty extension override the type comes from the URL path: an adaptive stream
        // such as .m3u8 gets its MIME type, while a plain file gets none and is left to the media
        // source factory.
        String mimeType = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(url), ""));
        MediaItem.Builder builder = new MediaItem.Builder();
        builder.setUri(Uri.parse(url)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(mimeType);
        InitMediaItems.add(builder.build());

        playVideo(InitMediaItems);
    }

    /**
     * Returns false when the item checks in createMediaItems fail; then no player is built and the
     * activity may already be finishing.
     */
    protected boolean playVideo(List<MediaItem> initMediaItems) {

        if (def_lay.getVisibility() == View.VISIBLE) {
            def_lay.setVisibility(View.GONE);
        }

        toggleFullscreen(true);


        // releaseMediaPlayer has just nulled the player, so the block below always builds a fresh
        // player, selector and listeners.
        releaseMediaPlayer();
        if (player == null) {
            mediaItems = createMediaItems(initMediaItems);
            if (mediaItems.isEmpty()) {
                return false;
            }
            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(this, true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            trackSelector = new DefaultTrackSelector(this);
            trackSelector.setParameters(trackSelectorParameters);
            // Cleared so the unsupported-track toasts can fire again for the new player.
            lastSeenTrackGroupArray = null;

            player = new SimpleExoPlayer.Builder(this, renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();

            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector));
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height,
                                               int unappliedRotationDegrees, float pixelWidthHeightRatio) {

                }
            });


            // The true flag lets the player handle audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);

            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        }
        // The true flag resets the position to the start of the item; seekToPosition then decides
        // whether to jump to a saved point.
        player.setMediaItems(mediaItems, true);
        seekToPosition();


        return true;
    }

    /**
     * Nothing plays until this runs player.prepare(); with a saved position, preparing waits for
     * the user's answer in the dialog. Only the paths without a resume open the info panel.
     */
    private void seekToPosition() {
        if (getCurrentPosition(episode_name) != -1) {
            PositionDlg dialog = new PositionDlg(this, getCurrentPosition(episode_name), new PositionDlg.PositionDlgListener() {
                @Override
                public void OnYesClick(Dialog dialog1) {
                    // Seeking before prepare makes playback begin at the saved millisecond offset.
                    player.seekTo(getCurrentPosition(episode_name));
                    player.prepare();
                }

                @Override
                public void OnNoClick(Dialog dialog1) {
                    player.prepare();
                    showEpisodeInfoFragment(false);
                }
            });
            dialog.show();
        }
        else {
            player.prepare();
            showEpisodeInfoFragment(false);
        }
    }

    /**
     * Reads the saved list on every call and returns the time of the first case-insensitive name
     * match, or -1 if none. New entries go to the front of the list, so the newest saved position
     * wins.
     */
    private long getCurrentPosition(String name) {
        long position = -1;

        // Positions are stored per user: the key is the user id followed by media_position.
        String preference_key = sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position";
        List<PositionModel> preModelList = sharedPreferenceHelper.getSharedPreferencePositionModel(preference_key);

        for (PositionModel model : preModelList) {
            if (model.getName().equalsIgnoreCase(name)) {
                position = model.getTime();
                break;
            }
        }

        return position;
    }


    /**
     * Toggles the full-screen flag through the window attributes; setAttributes must be called
     * again for the change to apply.
     */
    private void toggleFullscreen(boolean isFullScreen) {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (isFullScreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        getWindow().setAttributes(attrs);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped screen holds no player; its position is saved as on leaving.
        releaseMediaPlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back plays the episode again, offering the position saved on leaving.
        if (player == null) {
            getEpisodeUrl(episode_pos);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving through the home button releases the player, saving its position, and stops the
        // overlay countdown.
        releaseMediaPlayer();
        handler.removeCallbacksAndMessages(null);
        super.onUserLeaveHint();
    }

    private void releaseMediaPlayer() {


        if (player == null) {
            return;
        }

        // Saves only when past 5 minutes and more than 1 minute from the end. For 1,200,000 ms of
        // 2,400,000 ms it stores time 1,200,000 and percentage 50; at 200,000 ms, or 30 seconds
        // from the end, nothing is written.
        if (player.getCurrentPosition() > 300000 && player.getCurrentPosition() + 60000 < player.getDuration()) {
            PositionModel model = new PositionModel();
            model.setName(episode_name);
            model.setPro((int) (player.getCurrentPosition() * 100 / player.getDuration()));
            model.setTime(player.getCurrentPosition());

            checkAddedRecent(model);
            List<PositionModel> models;
            String preference_key = sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position";
            models = sharedPreferenceHelper.getSharedPreferencePositionModel(preference_key);
            // The newest entry goes first, which is the one getCurrentPosition finds.
            models.add(0, model);
            sharedPreferenceHelper.setSharedPreferencePositionModel(preference_key, models);
        }

        // After release the player cannot be reused, so the field is nulled and every later play
        // builds a new one.
        player.release();
        player = null;
        trackSelector = null;


    }

    private void checkAddedRecent(PositionModel showModel) {

        List<PositionModel> preModelList = sharedPreferenceHelper.getSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position");

        Iterator<PositionModel> positionModelIterator = preModelList.iterator();
        while (positionModelIterator.hasNext()) {
            if (positionModelIterator.next().getName().equals(showModel.getName())) {
                positionModelIterator.remove();
            }
        }
        sharedPreferenceHelper.setSharedPreferencePositionModel(sharedPreferenceHelper.getSharedPreferenceUserId() + "media_position", preModelList);
    }

    /**
     * True only for a source error whose cause chain holds BehindLiveWindowException at some
     * depth; the loop ends at a null cause.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    ExitDlgFragment exitDlgFragment;
    ShowEpisodeInfoDlgFragment episodeInfoDlgFragment;

    String image_url;

    /**
     * Restarts the countdown from full, so each focus change on the panel keeps it open for
     * another full period.
     */
    private void updateTimer() {
        handler.removeCallbacks(mTicker);
        startTimer();
    }

    private void startTimer() {
        // Saved OSD setting 0 gives 5 seconds, 1 gives 10, 2 gives 15.
        maxTime = (sharedPreferenceHelper.getSharedPreferenceOsdPosition()+1)* 5;
        // Each run either dismisses the panel once the count drops below 1 or lowers it and posts
        // itself one second later. From 5 it runs at 0 through 4 seconds, counting down to 0, and
        // dismisses at 5 seconds.
        mTicker = () -> {
            if (maxTime < 1) {
                if ( episodeInfoDlgFragment != null )  {
                    if ( episodeInfoDlgFragment.isAdded() )  {
                        episodeInfoDlgFragment.dismiss();
                    }
                }
                return;
            } else {
                runNextTicker();
            }
        };
        // The first tick runs at once on the calling thread; the rest run from the Handler.
        mTicker.run();
    }


    public void seekForward() {
        if (player != null) {
            long position = player.getCurrentPosition();
            long length = player.getDuration();
            duration += 10;
            // Compares the time left with the 10,000 ms step; when less is left it seeks to 10 ms
            // before the end, otherwise 10,000 ms past the current position.
            if (length - position < duration * 1000) {
                player.seekTo(length - 10);
            } else {

                player.seekTo(position + duration * 1000L);
            }
            duration = 0;
        }
    }

    public void seekRewind() {
        if (player != null) {
            long position = player.getCurrentPosition();
            duration += 10;
            // Near the start it goes to 1 ms instead of a negative position: at 7,000 ms it seeks
            // to 1, and at 25,000 ms it seeks to 15,000.
            if (position < duration * 1000) {
                player.seekTo(1);
            } else {
                player.seekTo(position - duration * 1000L);
            }
            duration = 0;
        }
    }

    /**
     * postAtTime uses the uptime clock, so the delay ignores changes to wall-clock time.
     */
    private void runNextTicker() {
        maxTime--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(mTicker, next);
    }


    /**
     * Swaps each item for its downloaded copy when the tracker holds a request for its URI, taking
     * over id, URI, cache key, MIME type, stream keys and DRM key set; other items pass through
     * unchanged. checkNotNull throws if an item has no playback properties.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems,
                                                    DownloadTracker downloadTracker) {
        List<MediaItem> mediaItemList = new ArrayList<>();
        for (MediaItem item : mediaItems) {
            DownloadRequest downloadRequest =
                    downloadTracker.getDownloadRequest(Assertions.checkNotNull(item.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(item));
                mediaItemList.add(builder.build());
            } else {
                mediaItemList.add(item);
            }
        }
        return mediaItemList;
    }

    /**
     * Checks items in order and stops at the first failure, returning an empty list so playVideo
     * builds no player.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> initMediaItems) {
        List<MediaItem> mediaItems = createMediaItems(initMediaItems, DemoUtil.getDownloadTracker(this));
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);

            // A plain-HTTP URL blocked by the app's network policy ends the activity with a toast.
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                finish();
                return Collections.emptyList();
            }
            // True when storage permission had to be requested for a local file; playback is not
            // started here.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ this, mediaItem)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                // DRM needs API 18 and a crypto scheme the device supports; otherwise the activity
                // finishes.
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    finish();
                    return Collections.emptyList();
                }
            }
        }
        return mediaItems;
    }

    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
    }

    /**
     * Returns null for an item without DRM, which leaves the builder without license headers.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem item) {
        MediaItem.DrmConfiguration drmConfiguration = item.playbackProperties.drmConfiguration;
        return drmConfiguration != null ? drmConfiguration.requestHeaders : null;
    }

    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // Cookies are kept only from the server that set them.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the episode info panel under the tag fragment_alert; if one is already registered
     * under that tag, no new panel is made and the timer is not restarted. The flag tells the
     * panel whether the centre key opened it.
     */
    private void showEpisodeInfoFragment(boolean is_center_click) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_alert");
        if (prev != null) {

            ft.remove(prev);
            ft.addToBackStack(null);

        } else {
            episodeInfoDlgFragment = ShowEpisodeInfoDlgFragment.newInstance(episodeList, episode_pos, image_url, is_center_click);
            // Any focus change inside the panel restarts the countdown.
            episodeInfoDlgFragment.setFocusedEventListener(() -> {
                updateTimer();
            });

            // When is_item is true, id is an index into episodeList; otherwise it is the view id
            // of the pressed button.
            episodeInfoDlgFragment.setOnSelectButtonClick((id, is_item) -> {

                if (is_item) {

                    // Dismissing before switching keeps the old panel from outliving its episode.
                    episodeInfoDlgFragment.dismiss();

                    episode_pos = id;
                    getEpisodeUrl(episode_pos);

                } else {
                    switch (id) {

                        case R.id.image_audio:
                            showAudioTracksList();
                            break;
                        case R.id.image_sub:
                            showSubTracksList();
                            break;
                        case R.id.image_previous: {
                                if (episodeInfoDlgFragment.seekBar != null) {
                                    episodeInfoDlgFragment.seekBar.setProgress(0);
                                }
                                episodeInfoDlgFragment.dismiss();
                                // Previous and next here stop at the ends of the list, unlike
                                // playNext and playPrevious, which wrap around.
                                if (episode_pos > 0) {
                                    episode_pos--;
                                }
                                getEpisodeUrl(episode_pos);
                            }
                            break;
                        case R.id.image_rewind:
                            seekRewind();
                            break;
                        case R.id.image_forward:
                            seekForward();
                            break;
                        case R.id.image_next:
                            if (episodeInfoDlgFragment.seekBar != null) {
                                episodeInfoDlgFragment.seekBar.setProgress(0);
                            }
                            episodeInfoDlgFragment.dismiss();
                            if (episode_pos < episodeList.size() - 1) {
                                episode_pos++;
                            }
                            getEpisodeUrl(episode_pos);
                            break;
                    }
                }

            });

            episodeInfoDlgFragment.show(fm, "fragment_alert");
            // Starts the auto-hide countdown for the panel just shown.
            updateTimer();
        }
    }

    /**
     * Wraps around: after the last episode comes the first. The panel is dismissed only if it is
     * attached, since dismissing a detached fragment would throw.
     */
    private void playNext() {
        if (episode_pos < episodeList.size() - 1) {
            episode_pos++;
        } else {
            episode_pos = 0;
        }
        if ( episodeInfoDlgFragment != null ) {
            if ( episodeInfoDlgFragment.isAdded() )  {
                if (episodeInfoDlgFragment.seekBar != null) {
                    episodeInfoDlgFragment.seekBar.setProgress(0);
                }
                episodeInfoDlgFragment.dismiss();
            }
        }
        getEpisodeUrl(episode_pos);
    }

    /**
     * Wraps around: before the first episode comes the last.
     */
    private void playPrevious() {
        if (episode_pos > 0) {
            episode_pos--;
        } else {
            episode_pos = episodeList.size() - 1;
        }
        if ( episodeInfoDlgFragment != null ) {
            if ( episodeInfoDlgFragment.isAdded() )  {
                if (episodeInfoDlgFragment.seekBar != null) {
                    episodeInfoDlgFragment.seekBar.setProgress(0);
                }
                episodeInfoDlgFragment.dismiss();
            }
        }
        getEpisodeUrl(episode_pos);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        playNext();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        playPrevious();
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        showEpisodeInfoFragment(false);

                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    {
                        // With no player this throws; the catch below logs it and the key falls
                        // through to the default dispatch.
                        player.setPlayWhenReady(!player.getPlayWhenReady());
                        showEpisodeInfoFragment(true);
                        return true;
                    }
                    // Back is always consumed here, so only the exit dialog's OK button closes the
                    // activity.
                    case KeyEvent.KEYCODE_BACK:
                        showExitDlgFragment();
                        return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows the exit confirmation under the tag fragment_exit, creating it only if none is
     * registered under that tag.
     */
    private void showExitDlgFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("fragment_exit");
        if (prev != null) {
            ft.remove(prev);
            ft.addToBackStack(null);
        } else {
            exitDlgFragment = new ExitDlgFragment();
            exitDlgFragment.setSelectButtonListener(btn_id -> {
                switch (btn_id) {
                    case R.id.btn_ok:
                        exitDlgFragment.dismiss();
                        // Releasing before finish saves the resume position while the player still
                        // holds it.
                        releaseMediaPlayer();
                        finish();
                        break;
                    case R.id.btn_cancel:
                        exitDlgFragment.dismiss();
                        break;
                }
            });
            exitDlgFragment.show(fm, "fragment_exit");
        }
    }

    /**
     * The track dialogs take the index of the renderer of their track type, which depends on the
     * renderers' order.
     */
    private static int rendererIndexOf(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int trackType) {
        int rendererIndex = 0;
        while (mappedTrackInfo.getRendererType(rendererIndex) != trackType) {
            rendererIndex++;
        }
        return rendererIndex;
    }

    /**
     * Invoked when the user touches the Audio buttons, shows a dialog to select an audio track.
     */
    private void showAudioTracksList() {
        // A null selector means no player exists yet, so there are no tracks to list.
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {

            int rendererIndex = rendererIndexOf(mappedTrackInfo, C.TRACK_TYPE_AUDIO);
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);

            // Video renderer might not exist (e.g., for audio only streams) or might need to adapt between different video formats.
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO
                    ||
                    (rendererType == C.TRACK_TYPE_AUDIO
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            // The dialog writes the chosen audio track straight into the selector's parameters.
            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, "Audio Track", trackSelector, rendererIndex);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            builder.build().show();

        }
    }

    /**
     * Invoked when the user touches the Subtitle buttons, shows a dialog to select a subtitle track.
     */
    private void showSubTracksList() {
        // A null selector means no player exists yet, so there are no tracks to list.
        if (trackSelector == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {

            int rendererIndex = rendererIndexOf(mappedTrackInfo, C.TRACK_TYPE_TEXT);
            int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
            boolean allowAdaptiveSelections = rendererType == C.TRACK_TYPE_VIDEO
                    ||
                    (rendererType == C.TRACK_TYPE_TEXT
                            && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);

            // The dialog writes the chosen subtitle track straight into the selector's parameters.
            TrackSelectionDialogBuilder builder = new TrackSelectionDialogBuilder(this, "Subtitle Track", trackSelector, rendererIndex);
            builder.setAllowAdaptiveSelections(allowAdaptiveSelections);
            builder.build().show();

        }
    }


    /**
     * Listens to the current player; each player gets its own instance in playVideo, and it reads
     * and changes the activity's episode fields directly.
     */
    private class PlayerEventListener implements Player.EventListener {



        public PlayerEventListener() {
        }


        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {
            // When an episode ends, release saves nothing because it is within a minute of the
            // end. It then moves to the next episode; at the last one the index stays and the same
            // episode is loaded again.
            if (playbackState == Player.STATE_ENDED) {
                releaseMediaPlayer();
                if (episode_pos < episodeList.size() -1) {
                    episode_pos++;
                }
                getEpisodeUrl(episode_pos);
            } else if (playbackState == Player.STATE_READY) {
                // The spinner shows only while buffering and hides once the player is ready.
                progressBar.setVisibility(View.GONE);
            } else if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }



        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A live stream that fell behind its window is rebuilt from InitMediaItems; any other
            // error drops the player and shows the fallback layout.
            if (isBehindLiveWindow(e)) {
                Log.e("behind_error", "behind_error");
                releaseMediaPlayer();
                playVideo(InitMediaItems);
            } else {
                releaseMediaPlayer();
                progressBar.setVisibility(View.GONE);
                def_lay.setVisibility(View.VISIBLE);
            }

        }



        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(
                TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibility();
            // Reference comparison: the same groups reported again skip the checks, so each toast
            // appears once per new set of groups.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo =
                        trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // Each track type whose tracks all exist but none can be played gets its own
                    // toast.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_TEXT)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_text);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }

    private void updateButtonVisibility() {
    }

    /**
     * Turns player errors into the text the player view shows, falling back to the generic message
     * for everything but decoder setup failures.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = getString(R.string.error_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    // No codec info means no usable decoder was found: the query failed, a secure
                    // decoder was needed, or none handles the MIME type. With codec info, the
                    // named decoder existed but failed to start.
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString =
                                    getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.codecInfo.name);
                    }
                }
            }
            // The first element of the pair is always 0; only the string varies.
            return Pair.create(0, errorString);
        }
    }
}
