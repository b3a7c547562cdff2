/*
 * Plays one live stream inside a fragment with ExoPlayer and keeps reconnecting to it. The stream
 * URL is built from the host, username and password held by SharedPreferenceHelper plus the stream
 * id. It is wrapped in a single MediaItem, checked (and pointed at downloaded content when a
 * download matches) by createMediaItems, and handed to a freshly built player in play. Each
 * connect releases the previous player first. PlayerEventListener reconnects when the stream ends
 * or fails, and shows the offline image after repeated errors that never reach READY. Lifecycle
 * callbacks release the player on pause and rebuild it on resume, while the stream id, volume and
 * track parameters survive recreation through the saved state.
 */
package com.lantarel.series.player;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantarel.series.R;
import com.lantarel.series.helper.SharedPreferenceHelper;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ExoPlayerFragment3 extends Fragment {

    PlayerView simpleExoPlayerView;
    SimpleExoPlayer player;
    ImageView image_offline;

    /**
     * Rebuilt as a one-item list on every connect in playChannel.
     */
    List<MediaItem> InitMediaItems = new ArrayList<>();

    View view;

    int onFailed_count = 0;

    SharedPreferenceHelper sharedPreferenceHelper;

    /**
     * Last URL assembled by getLiveStreamUrl, overwritten on each reconnect.
     */
    String content_url = "";

    /**
     * Stream id used by every reconnect; set by newInstance or restored from the saved state.
     */
    int mStream_id = 0;
    /**
     * Consecutive errors, other than falling behind the live window, since the player last reached
     * READY; drives the retry limit in onPlayerError.
     */
    int error_count = 0;

    /**
     * Last value given to newInstance or setVolume, reapplied to each new player in play.
     */
    int volume = 0;
    /**
     * Applied to each new track selector in play, and the same object is written to the saved
     * state.
     */
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Result of the last createMediaItems call; empty when a check failed.
     */
    private List<MediaItem> mediaItems;
    private DefaultTrackSelector trackSelector;
    /**
     * Built once in onCreateView and shared by every player created in play, so play must not run
     * before it is set.
     */
    DataSource.Factory dataSourceFactory;

    /**
     * These keys are shared by onSaveInstanceState and the restore branch of onCreateView; a
     * change must be made in both.
     */
    private static final String KEY_TRACK_SELECTOR_PARAMETERS = "track_selector_parameters";
    private static final String KEY_STREAM_ID = "stream_id";
    private static final String KEY_VOLUME = "volume";

    /**
     * Fields are set directly with no arguments Bundle; a fragment the system recreates gets them
     * back from its saved state (onSaveInstanceState).
     */
    public static ExoPlayerFragment3 newInstance(int stream_id, int volume) {
        ExoPlayerFragment3 play_channel = new ExoPlayerFragment3();
        play_channel.mStream_id = stream_id;
        play_channel.volume = volume;

        return play_channel;
    }

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {

        view = inflate.inflate(R.layout.fragment_exo_player, container, false);


        simpleExoPlayerView = view.findViewById(R.id.player_view);

        image_offline = view.findViewById(R.id.def_lay);


        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);


        dataSourceFactory = DemoUtil.getDataSourceFactory(/* context= */ getContext());
        // The process-wide default cookie handler is replaced by this class's shared
        // CookieManager; the reference check means the swap happens only when a different handler,
        // or none, is installed.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        // On a fresh start, track parameters come from defaults with the text renderer enabled;
        // a recreated fragment reads them, the stream id and the volume from its saved state.
        if (savedInstanceState != null) {
            trackSelectorParameters = savedInstanceState.getParcelable(KEY_TRACK_SELECTOR_PARAMETERS);
            mStream_id = savedInstanceState.getInt(KEY_STREAM_ID);
            volume = savedInstanceState.getInt(KEY_VOLUME);
        } else {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder(/* context= */ getContext()).setRendererDisabled(C.TRACK_TYPE_TEXT, false).build();
        }


        // The helper must exist before getLiveStreamUrl reads the host and credentials, so the
        // first connect happens here, during view creation.
        sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
        getLiveStreamUrl(mStream_id);


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_TRACK_SELECTOR_PARAMETERS, trackSelectorParameters);
        outState.putInt(KEY_STREAM_ID, mStream_id);
        outState.putInt(KEY_VOLUME, volume);
    }

    /**
     * Shared by all instances, created once when the class loads, and set to keep cookies only
     * from the server that sent them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }


    /**
     * Builds host + "/live/" + username + "/" + password + "/" + id + ".ts"; for stream 42 the
     * path ends in /live/<username>/<password>/42.ts. It connects at once, so every call replaces
     * the current player.
     */
    private void getLiveStreamUrl(int stream_id) {

        content_url = sharedPreferenceHelper.getSharedPreferenceHostUrl() + "/live/" + sharedPreferenceHelper.getSharedPreferenceUsername() + "/"
                + sharedPreferenceHelper.getSharedPreferencePassword() + "/" + stream_id + ".ts";

        playChannel(content_url, stream_id);
    }


    /**
     * Only content_url shapes the item; the stream id argument is not read here.
     */
    private void playChannel(String content_url, int stream_id) {


        InitMediaItems = new ArrayList<>();
        // getAdaptiveMimeTypeForContentType gives a MIME type only for DASH, HLS and
        // SmoothStreaming and null otherwise, in which case the media source factory works out the
        // format itself.
        String content_type = Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(content_url), ""));

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();

        mediaItemBuilder.setUri(Uri.parse(content_url)).setMediaMetadata(new MediaMetadata.Builder().setTitle("title").build())
                .setMimeType(content_type);

        InitMediaItems.add(mediaItemBuilder.build());

        play(InitMediaItems);


    }

    /**
     * Tears down any current player and, if the items pass createMediaItems, builds a new one,
     * wires it to the view and listener, and starts playback.
     */
    private void play(List<MediaItem> mediaItems) {


        // An offline image left by a give-up in onPlayerError is hidden at the start of every new
        // attempt.
        if ((image_offline != null) && (image_offline.getVisibility() == View.VISIBLE))
            image_offline.setVisibility(View.GONE);

        try {

            // An earlier player is released and its reference cleared, so an empty item list
            // leaves no released player behind.
            releasePlayer();
            this.mediaItems = createMediaItems(mediaItems);
            if (this.mediaItems.isEmpty()) {
                return;
            }

            RenderersFactory renderersFactory = DemoUtil.buildRenderersFactory(/* context= */ requireContext(), /* preferExtensionDecoders= */ true);
            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
            // A new selector per player, seeded with the kept parameters so track choices carry
            // over across reconnects.
            trackSelector = new DefaultTrackSelector(requireContext());
            trackSelector.setParameters(trackSelectorParameters);
            player = new SimpleExoPlayer.Builder(/* context= */ requireContext(), renderersFactory)
                    .setMediaSourceFactory(mediaSourceFactory)
                    .setTrackSelector(trackSelector)
                    .build();
            // The listener is attached before prepare, so no state change or error of this player
            // is missed.
            player.addListener(new PlayerEventListener());
            simpleExoPlayerView.setPlayer(player);
            // The playback controls stay hidden until the user touches the view.
            simpleExoPlayerView.setControllerAutoShow(false);
            simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                simpleExoPlayerView.setTransitionName("");
            }

            boolean haveStartPosition = false;
            // Playback begins by itself once prepare has buffered enough.
            player.setPlayWhenReady(true);

            player.setMediaItems(this.mediaItems, haveStartPosition);

            player.prepare();

            // The volume goes through setVolume. The int is passed as the player's float gain, so 0
            // is mute and 1 is full.
            this.setVolume(volume);

        } catch (Exception e) {

            Log.e("error", "player_error");

            e.printStackTrace();
        }
    }


    /**
     * Stop, then release, then clear the field: repeated calls from onPause, onStop and onDestroy
     * do nothing, and onResume can tell that a rebuild is needed.
     */
    public void releasePlayer() {
        if (player != null) {

            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * True only for a source error whose cause chain, walked down from the source exception, holds
     * a BehindLiveWindowException, meaning playback fell behind the live window.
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

    /**
     * Reacts to the player built in play; every reconnect or give-up releases that player first.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlaybackStateChanged(@Player.State int playbackState) {


            if (playbackState == Player.STATE_ENDED) {

                // The live stream ended; reconnect to it.
                releasePlayer();
                getLiveStreamUrl(mStream_id);

            } else if (playbackState == Player.STATE_READY) {

                // Reaching READY resets the retry budget, so only errors in a row without
                // successful playback count toward the limit.
                error_count = 0;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // Falling behind the live window always reconnects and uses up no retry.
            if (isBehindLiveWindow(e)) {

                Log.e("bindError", "bind_error");
                releasePlayer();
                getLiveStreamUrl(mStream_id);

            } else {
                // Counts 0 to 3 each retry and increment, giving four retries; the fifth error in
                // a row sees 4 and shows the offline image without reconnecting.
                if (error_count > 3) {
                    releasePlayer();
                    image_offline.setVisibility(View.VISIBLE);
                } else {
                    error_count++;
                    releasePlayer();
                    getLiveStreamUrl(mStream_id);
                }
            }
        }
    }


    /**
     * Looks up a download by each item's URI; a match rebuilds the item to play the downloaded
     * content with its id, URI, cache key, MIME type, stream keys and DRM key set, and other items
     * pass through unchanged. checkNotNull throws for an item without playback properties, which
     * items built with a URI always have.
     */
    private static List<MediaItem> createMediaItems(List<MediaItem> mediaItems, DownloadTracker downloadTracker) {
        List<MediaItem> createdMediaItems = new ArrayList<>();
        for (MediaItem mediaItem : mediaItems) {
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(Assertions.checkNotNull(mediaItem.playbackProperties).uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = mediaItem.buildUpon();
                builder
                        .setMediaId(downloadRequest.id)
                        .setUri(downloadRequest.uri)
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId)
                        .setDrmLicenseRequestHeaders(getDrmRequestHeaders(mediaItem));
                // The license headers were read from the original item in the chain above, before
                // this reassignment.
                mediaItem = builder.build();
                createdMediaItems.add(mediaItem);
            } else {
                createdMediaItems.add(mediaItem);
            }
        }
        return createdMediaItems;
    }

    /**
     * Runs the download lookup, then checks the items in order; the first failing check returns an
     * empty list for the whole batch, and play then returns without a player.
     */
    private List<MediaItem> createMediaItems(List<MediaItem> mediaItems) {
        List<MediaItem> createdMediaItems = createMediaItems(mediaItems, DemoUtil.getDownloadTracker(/* context= */ getContext()));
        for (int i = 0; i < createdMediaItems.size(); i++) {
            MediaItem mediaItem = createdMediaItems.get(i);

            // Fails for an http URI when the app's network security policy forbids cleartext
            // traffic.
            if (!Util.checkCleartextTrafficPermitted(mediaItem)) {
                showToast(R.string.error_cleartext_not_permitted);
                return Collections.emptyList();
            }
            // True when reading the item needs storage permission and a request was just started;
            // this path drops playback without a toast.
            if (Util.maybeRequestReadExternalStoragePermission(/* activity= */ getActivity(), mediaItem)) {
                return Collections.emptyList();
            }

            MediaItem.DrmConfiguration drmConfiguration = Assertions.checkNotNull(mediaItem.playbackProperties).drmConfiguration;
            if (drmConfiguration != null) {
                // DRM needs API 18 or later, and the device must also support the item's scheme
                // UUID.
                if (Util.SDK_INT < 18) {
                    showToast(R.string.error_drm_unsupported_before_api_18);
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(R.string.error_drm_unsupported_scheme);
                    return Collections.emptyList();
                }
            }
        }
        return createdMediaItems;
    }

    /**
     * Null when the item carries no DRM configuration.
     */
    private static Map<String, String> getDrmRequestHeaders(MediaItem mediaItem) {
        return mediaItem.playbackProperties.drmConfiguration != null ? mediaItem.playbackProperties.drmConfiguration.requestHeaders : null;
    }

    /**
     * Resolves a string resource, which needs the fragment attached to a context.
     */
    private void showToast(int messageId) {
        showToast(getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }


    /**
     * Called from play after prepare, so a player rebuilt on reconnect or resume gets the last
     * level.
     */
    public void setVolume(int volume) {
        // With no player the value is only stored, and the next player built starts with it.
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Does nothing when onPause has already released the player.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Does nothing when an earlier callback has already released the player.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback stops whenever the fragment leaves the foreground; onResume starts it again.
        releasePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume the player built in onCreateView still exists, so this rebuilds only
        // after onPause released it or an earlier attempt ended with no player.
        if (player == null)
            getLiveStreamUrl(mStream_id);
    }

    /**
     * Only VISIBLE and GONE are applied; INVISIBLE or any other value, or a call before the view
     * exists, changes nothing.
     */
    public void setViewVisibility(int visibility) {
        if (simpleExoPlayerView != null) {
            switch (visibility) {
                case View.VISIBLE:
                    simpleExoPlayerView.setVisibility(View.VISIBLE);
                    break;

                case View.GONE:
                    simpleExoPlayerView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
