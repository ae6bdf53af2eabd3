/*
 * Shows an audio track's position as a seek bar with elapsed and total time labels, and sends the
 * user's drags back to the shared MediaPlayerManager instance. Updates arrive through the
 * player-update interface: setDuration sets the bar's range and total label, and setProgress moves
 * the thumb and the elapsed label. Both take milliseconds, so a seek bar position is also a player
 * position. The loading and completion callbacks do nothing here.
 */
package de.renvivex.andachtsapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.managers.MediaPlayerManager;

public class AudioPlayerView extends RelativeLayout implements MediaPlayerManager.IPlayerUpdate {

    public static final String TAG = AudioPlayerView.class.getSimpleName();

    private SeekBar mSeekBar;
    private TextView mProgressView;
    private TextView mDurationView;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.view_audioplayer, this);

        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mProgressView = (TextView) findViewById(R.id.progress);
        mDurationView = (TextView) findViewById(R.id.duration);

        initSeekListener();
    }

    private void initSeekListener() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar also calls this listener with fromUser false when setProgress is called
                // from code, so without this check every progress update would seek the player
                // back to where it already is.
                if (fromUser) {
                    MediaPlayerManager.getInstance().seekTo(progress);
                }
            }
        });
    }

    @Override
    public void setDuration(int milis){
        // The milliseconds become the bar's maximum, so each bar step is one millisecond.
        mSeekBar.setMax(milis);
        mDurationView.setText(getTimeString(milis));
    }

    @Override
    public void setProgress(int progress){
        mSeekBar.setProgress(progress);
        mProgressView.setText(getTimeString(progress));
    }

    @SuppressWarnings("boxing")
    private String getTimeString(int milliSec) {
        // Integer division drops the remainder: 125999 ms gives 125 s, which is 2 minutes and 5
        // seconds, shown as 02:05. Minutes are never wrapped into hours, so 3725000 ms shows as
        // 62:05.
        int seconds = milliSec / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onPlaybackCompleted() {
    }
}
