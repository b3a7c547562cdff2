/*
 * Shows a full-screen overlay above the series player with the chosen episode's details, playback
 * buttons, a seek bar and a horizontal list of episodes. The dialog reads and drives the player
 * held by the hosting SeriesPlayActivity, and reports button and list clicks through
 * SelectButtonClick and user activity through FocusedEvent. A FocusStatus value tracks which of
 * three rows the D-pad is on: seek bar, buttons or episode list. D-pad up and down move between
 * rows, and the third row enlarges the list area. One Handler runs two loops: a one-second refresh
 * of the time labels and seek bar, and a short tick that hides the rewind or forward overlay icon.
 */
package com.lantarel.series.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.DialogFragment;

import com.lantarel.series.R;
import com.lantarel.series.activity.SeriesPlayActivity;
import com.lantarel.series.adapter.EpisodeAdapter;
import com.lantarel.series.apps.FocusStatus;
import com.lantarel.series.models.Episode;
import com.lantarel.series.utils.Utils;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class ShowEpisodeInfoDlgFragment extends DialogFragment implements View.OnFocusChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    ConstraintLayout main_lay;
    HListView episode_list;
    ImageView series_image, rewind_image, forward_image;
    ImageButton image_previous, image_rewind, image_play, image_forward, image_next, image_audio, image_sub;
    TextView txt_name, txt_year, txt_duration, txt_rating, txt_cast, txt_director, txt_description;
    TextView txt_start_time, txt_end_time;
    public SeekBar seekBar;
    List<Episode> episodeList;
    /**
     * episode_pos is the index into episodeList shown first. hide_time counts the remaining hide
     * ticks; startTimer resets it and startHideTimer decrements it.
     */
    int episode_pos, hide_time;
    /**
     * is_center_click picks the starting row. is_playing caches the player's play-when-ready flag
     * and is read again before each use.
     */
    boolean is_center_click = false, is_item_click = false, is_playing = false;
    String image_url;
    Handler handler = new Handler();
    /**
     * Reassigned on each startTimer, so updateTimer must remove the pending one before a new one
     * is built.
     */
    Runnable hide_Ticker;
    /**
     * Both listeners are called without a null check from clicks, focus changes, keys and seek bar
     * changes. They must be set before the dialog shows its view, because requestFocus in
     * onCreateView can already fire onFocusChange.
     */
    SelectButtonClick selectButtonClick;
    FocusedEvent focusedEvent;
    EpisodeAdapter episodeAdapter;

    /**
     * Row the D-pad is on. The key listener changes it, and onItemSelected only updates the
     * details while it is third.
     */
    private FocusStatus focusStatus = FocusStatus.first;

    public FocusStatus getFocusStatus() {
        return focusStatus;
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        this.focusStatus = focusStatus;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    /**
     * Stores the arguments straight into fields, so they must be in place before onCreateView
     * reads them. episode_pos must be a valid index into episodeList, since setEpisodeInfo calls
     * get with it.
     */
    public static ShowEpisodeInfoDlgFragment newInstance(List<Episode> episodeList, int episode_pos, String image_url, boolean is_center_click) {
        ShowEpisodeInfoDlgFragment fragment = new ShowEpisodeInfoDlgFragment();
        fragment.episodeList = episodeList;
        fragment.episode_pos = episode_pos;
        fragment.is_center_click = is_center_click;
        fragment.image_url = image_url;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_series_info, container);
        initView(view);

        episodeAdapter = new EpisodeAdapter(getContext(), episodeList);
        episode_list.setAdapter(episodeAdapter);
        // A list click passes the item position with is_item true. Button clicks pass a view id
        // with is_item false, so the receiver must check the flag to read the first argument.
        episode_list.setOnItemClickListener((parent, itemView, position, id) -> {
            is_item_click = true;
            selectButtonClick.onButtonClick(position, true);
        });
        episode_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection can change while focus is on another row. Updating only in the third
                // row keeps the details tied to what the user is browsing.
                if (getFocusStatus() == FocusStatus.third) {
                    focusedEvent.onFocusedEvent();
                    setEpisodeInfo(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Fills the details before any selection event so the dialog opens on the chosen episode.
        setEpisodeInfo(episode_pos);

        // A center-key open starts on the play button (second row). Otherwise it starts on the
        // seek bar (first row), and the status is set to match the focused view.
        if (is_center_click) {
            setFocusStatus(FocusStatus.second);
            image_play.requestFocus();
        } else {
            setFocusStatus(FocusStatus.first);
            seekBar.requestFocus();
        }

        if (getActivity() != null) {
            try {
                // Any failure while reading the player is ignored and leaves is_playing false, so
                // the button then shows the play icon.
                is_playing = ((SeriesPlayActivity) getActivity()).player.getPlayWhenReady();
            } catch (Exception e) {
            }
        }

        // The icon shows the action a press would take: pause while playing, play while stopped.
        if (is_playing)
            image_play.setImageResource(R.drawable.exo_icon_pause);
        else
            image_play.setImageResource(R.drawable.exo_icon_play);

        // Removing first keeps a single refresh loop running; two posted copies would each repost
        // themselves every second.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {

            // Only key-down events are handled, so a press acts once and not again on release.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        // Fast-forward shows its overlay, restarts the hide tick and then seeks.
                        // Returning true consumes the key so no other handler sees it.
                        if (((SeriesPlayActivity) getActivity()).player != null) {
                            if (rewind_image.getVisibility() == View.VISIBLE)
                                rewind_image.setVisibility(View.GONE);
                            forward_image.setVisibility(View.VISIBLE);
                            updateTimer();
                            ((SeriesPlayActivity) getActivity()).seekForward();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        // Rewind seeks first and then swaps the overlay. Either way only one of
                        // the two overlay icons stays visible.
                        if (((SeriesPlayActivity) requireActivity()).player != null) {
                            ((SeriesPlayActivity) getActivity()).seekRewind();
                            if (forward_image.getVisibility() == View.VISIBLE)
                                forward_image.setVisibility(View.GONE);
                            rewind_image.setVisibility(View.VISIBLE);
                            updateTimer();
                        }
                        focusedEvent.onFocusedEvent();
                        return true;
                    // Up moves third to second (shrinking the list area) and second to first;
                    // first stays first. The break leads to return false, so normal focus movement
                    // still happens as well.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        switch (getFocusStatus()) {
                            case second:
                                setFocusStatus(FocusStatus.first);
                                break;
                            case third:
                                setFocusStatus(FocusStatus.second);
                                setFull(false);
                                break;
                        }
                        break;
                    // Down moves first to second and second to third (enlarging the list area);
                    // third stays third.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        switch (getFocusStatus()) {
                            case first:
                                setFocusStatus(FocusStatus.second);
                                break;
                            case second:
                                setFocusStatus(FocusStatus.third);
                                setFull(true);
                                break;
                        }
                        break;
                }
            }

            return false;
        });

        return view;
    }

    /**
     * Cancels a pending hide tick before starting a new count, so each seek press keeps the
     * overlay up for the full time again.
     */
    private void updateTimer() {
        handler.removeCallbacks(hide_Ticker);
        startTimer();
    }

    /**
     * The tick runs once at once and then once a second. Trace: hide_time 1 → 0 at once, 0 → -1
     * after one second, and after two seconds -1 < 0 hides both overlays and stops reposting. The
     * overlay therefore goes about two seconds after the last restart.
     */
    private void startTimer() {
        hide_time = 1;
        hide_Ticker = () -> {
            if (hide_time < 0) {
                if (rewind_image.getVisibility() == View.VISIBLE)
                    rewind_image.setVisibility(View.GONE);
                if (forward_image.getVisibility() == View.VISIBLE)
                    forward_image.setVisibility(View.GONE);
                return;
            }
            startHideTimer();
        };
        hide_Ticker.run();
    }

    /**
     * postAtTime with uptimeMillis + 1000 schedules the next tick one second after this one.
     */
    private void startHideTimer() {
        hide_time--;
        long next = SystemClock.uptimeMillis() + 1000;
        handler.postAtTime(hide_Ticker, next);
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first refresh comes 100 ms later; after that the task reposts itself every 1000 ms.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    /**
     * Refreshes the time labels and the seek bar once a second
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                // Skips the update while detached or while there is no player, but still reposts
                // so the loop keeps going.
                if (getActivity() != null) {
                    if (((SeriesPlayActivity) requireActivity()).player != null) {
                        long totalDuration = ((SeriesPlayActivity) getActivity()).player.getDuration();
                        long currentDuration = ((SeriesPlayActivity) getActivity()).player.getCurrentPosition();

                        txt_end_time.setText(" / " + Utils.milliSecondsToTimer(totalDuration));
                        txt_start_time.setText(Utils.milliSecondsToTimer(currentDuration));
                        // The bar's max is 100, set in initView.
                        int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
                        seekBar.setProgress(progress);
                        // Near the end the loop stops and does not repost. It runs again only when
                        // updateProgressBar is called, for example from a seek or onResume.
                        if (progress > 98) {
                            handler.removeCallbacks(mUpdateTimeTask);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                // On any failure the bar goes to 0 and the loop goes on to the next repost.
                seekBar.setProgress(0);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts again what onPause drops: the refresh loop, and the hide tick of a seek overlay.
        handler.removeCallbacks(mUpdateTimeTask);
        updateProgressBar();
        startTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops every pending refresh and hide tick so no runnable touches the views after the
        // fragment leaves the screen; onResume starts them again. The same is repeated in onStop
        // and onDestroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Also clears the hide tick, so an overlay icon that was showing stays visible until
        // onResume starts the tick again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clones the layout's current constraints so that only the guideline moves. 0.65 gives the
     * bottom area more height for the episode list, and 0.9 restores the smaller area.
     */
    private void setFull(boolean isShow) {
        ConstraintSet set = new ConstraintSet();
        set.clone(main_lay);

        if (isShow)
            set.setGuidelinePercent(R.id.guideline4, 0.65f);
        else
            set.setGuidelinePercent(R.id.guideline4, 0.9f);

        set.applyTo(main_lay);
    }

    private void initView(View view) {
        main_lay = view.findViewById(R.id.main_lay);
        episode_list = view.findViewById(R.id.episode_list);
        series_image = view.findViewById(R.id.series_image);
        image_previous = view.findViewById(R.id.image_previous);
        image_rewind = view.findViewById(R.id.image_rewind);
        image_play = view.findViewById(R.id.image_play);
        image_forward = view.findViewById(R.id.image_forward);
        image_next = view.findViewById(R.id.image_next);
        image_audio = view.findViewById(R.id.image_audio);
        image_sub = view.findViewById(R.id.image_sub);

        // All seven buttons share one focus listener and one click listener, which switch on the
        // view id.
        image_audio.setOnFocusChangeListener(this);
        image_sub.setOnFocusChangeListener(this);
        image_previous.setOnFocusChangeListener(this);
        image_rewind.setOnFocusChangeListener(this);
        image_play.setOnFocusChangeListener(this);
        image_forward.setOnFocusChangeListener(this);
        image_next.setOnFocusChangeListener(this);

        image_previous.setOnClickListener(this);
        image_rewind.setOnClickListener(this);
        image_play.setOnClickListener(this);
        image_forward.setOnClickListener(this);
        image_next.setOnClickListener(this);

        image_audio.setOnClickListener(this);
        image_sub.setOnClickListener(this);

        rewind_image = view.findViewById(R.id.rewind_image);
        forward_image = view.findViewById(R.id.forward_image);
        txt_name = view.findViewById(R.id.txt_name);
        txt_year = view.findViewById(R.id.txt_year);
        txt_duration = view.findViewById(R.id.txt_duration);
        txt_rating = view.findViewById(R.id.txt_rating);
        txt_cast = view.findViewById(R.id.txt_cast);
        txt_director = view.findViewById(R.id.txt_director);
        txt_description = view.findViewById(R.id.txt_description);

        txt_start_time = view.findViewById(R.id.txt_start_time);
        txt_end_time = view.findViewById(R.id.txt_end_time);
        seekBar = view.findViewById(R.id.seekBar);
        // With max 100, progress acts as a percentage, which onProgressChanged relies on when it
        // maps progress back to milliseconds.
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);


        // If the load throws, the default background is loaded in its place. Load errors reported
        // later are covered by error().
        try {
            Picasso.get().load(image_url)
                    .placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(series_image);
        } catch (Exception e) {
            Picasso.get().load(
                    R.drawable.default_bg).placeholder(R.drawable.default_bg)
                    .error(R.drawable.default_bg)
                    .into(series_image);
        }
    }

    /**
     * pos must be in range for episodeList. Only title, release date, rating and plot are filled;
     * the year, duration, cast and director views are left as inflated.
     */
    private void setEpisodeInfo(int pos) {
        Episode episode = episodeList.get(pos);

        txt_name.setText(episode.getTitle());
        // getInfo must not return null here, since the result is dereferenced with no check.
        txt_year.setText(episode.getInfo().getReleasedate());
        txt_rating.setText(episode.getInfo().getRating());
        txt_description.setText(episode.getInfo().getPlot());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_play:
                try {
                    // Reads the player again on each press so the toggle follows the player's real
                    // state, not the cached flag.
                    is_playing = ((SeriesPlayActivity) requireActivity()).player.getPlayWhenReady();
                } catch (Exception e) {
                }
                // Flips play-when-ready and sets the icon to the next action. If there is no
                // player, nothing changes.
                if (is_playing) {
                    if (((SeriesPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_play);
                        ((SeriesPlayActivity) requireActivity()).player.setPlayWhenReady(false);
                    }
                } else {
                    if (((SeriesPlayActivity) requireActivity()).player != null) {
                        image_play.setImageResource(R.drawable.exo_icon_pause);
                        ((SeriesPlayActivity) requireActivity()).player.setPlayWhenReady(true);
                    }
                }

                break;
            case R.id.image_rewind:
                // Shows the rewind overlay, hides the forward one and restarts both loops before
                // the host performs the rewind.
                if (forward_image.getVisibility() == View.VISIBLE)
                    forward_image.setVisibility(View.GONE);
                rewind_image.setVisibility(View.VISIBLE);
                updateTimer();

                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();

                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            case R.id.image_forward:
                if (rewind_image.getVisibility() == View.VISIBLE)
                    rewind_image.setVisibility(View.GONE);
                forward_image.setVisibility(View.VISIBLE);
                updateTimer();

                // Restarts the refresh so the labels catch up with the seek at once, not on the
                // next one-second tick.
                handler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();

                selectButtonClick.onButtonClick(v.getId(), false);
                break;
            // These four only pass the view id to the host with is_item false.
            case R.id.image_next:
            case R.id.image_previous:
            case R.id.image_audio:
            case R.id.image_sub:
                selectButtonClick.onButtonClick(v.getId(), false);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A focused button gets a white circle with a black icon and notifies the host. Losing
        // focus restores a clear background with a white icon.
        switch (v.getId()) {
            case R.id.image_play:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_play.setBackgroundResource(R.drawable.circle_white);
                    image_play.setColorFilter(Color.BLACK);
                } else {
                    image_play.setBackgroundResource(R.color.trans_parent);
                    image_play.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_rewind:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_rewind.setBackgroundResource(R.drawable.circle_white);
                    image_rewind.setColorFilter(Color.BLACK);
                } else {
                    image_rewind.setBackgroundResource(R.color.trans_parent);
                    image_rewind.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_forward:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_forward.setBackgroundResource(R.drawable.circle_white);
                    image_forward.setColorFilter(Color.BLACK);
                } else {
                    image_forward.setBackgroundResource(R.color.trans_parent);
                    image_forward.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_next:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_next.setBackgroundResource(R.drawable.circle_white);
                    image_next.setColorFilter(Color.BLACK);
                } else {
                    image_next.setBackgroundResource(R.color.trans_parent);
                    image_next.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_previous:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_previous.setBackgroundResource(R.drawable.circle_white);
                    image_previous.setColorFilter(Color.BLACK);
                } else {
                    image_previous.setBackgroundResource(R.color.trans_parent);
                    image_previous.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_audio:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_audio.setBackgroundResource(R.drawable.circle_white);
                    image_audio.setColorFilter(Color.BLACK);
                } else {
                    image_audio.setBackgroundResource(R.color.trans_parent);
                    image_audio.setColorFilter(Color.WHITE);
                }
                break;
            case R.id.image_sub:
                if (hasFocus) {
                    focusedEvent.onFocusedEvent();
                    image_sub.setBackgroundResource(R.drawable.circle_white);
                    image_sub.setColorFilter(Color.BLACK);
                } else {
                    image_sub.setBackgroundResource(R.color.trans_parent);
                    image_sub.setColorFilter(Color.WHITE);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for every change, including the refresh loop's own setProgress. The host is
        // therefore notified about once a second while the loop runs.
        focusedEvent.onFocusedEvent();
        if (getActivity() != null) {
            if (((SeriesPlayActivity) getActivity()).player != null) {
                if (fromUser) {
                    // Stops the refresh loop while the user drags so it does not pull the bar
                    // back, and starts it again once the player has seeked.
                    handler.removeCallbacks(mUpdateTimeTask);
                    seekBar.setProgress(progress);
                    // Maps the percentage to a position. Example: duration 3,600,000 ms at
                    // progress 25 gives 3,600,000 × 25 / 100 = 900,000 ms. The product is a long
                    // before the divide and is cast to int after it.
                    int seekPos = (int) (((SeriesPlayActivity) requireActivity()).player.getDuration() * progress / 100L);
                    ((SeriesPlayActivity) requireActivity()).player.seekTo(seekPos);
                    txt_start_time.setText(Utils.milliSecondsToTimer(seekPos));
                    updateProgressBar();
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getActivity() != null) {
            if (((SeriesPlayActivity) requireActivity()).player != null) {
                // Stops the loop so it does not overwrite the released position before the player
                // has seeked.
                handler.removeCallbacks(mUpdateTimeTask);
                long totalDuration = ((SeriesPlayActivity) requireActivity()).player.getDuration();
                // On release, the position is recomputed from the final progress and the player
                // seeks once more. The refresh loop then starts again.
                int currentPosition = Utils.progressToTimer(seekBar.getProgress(), totalDuration);

                ((SeriesPlayActivity) requireActivity()).player.seekTo(currentPosition);
                txt_start_time.setText(Utils.milliSecondsToTimer(currentPosition));
                updateProgressBar();
            }
        }

    }

    /**
     * action is a list position when is_item is true, and a button view id when it is false.
     */
    public interface SelectButtonClick {
        void onButtonClick(int action, boolean is_item);
    }

    public void setOnSelectButtonClick(SelectButtonClick selectButtonClick) {
        this.selectButtonClick = selectButtonClick;
    }

    /**
     * Called on focus gains, seek bar changes, media seek keys and list selection in the third
     * row.
     */
    public interface FocusedEvent {
        void onFocusedEvent();
    }

    public void setFocusedEventListener(FocusedEvent focusedEvent) {
        this.focusedEvent = focusedEvent;
    }
}
