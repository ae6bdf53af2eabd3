/*
 * Wraps one shared MediaPlayer that streams audio from a URL, drives an optional AudioPlayerView
 * and shows a playback notification. loadURL resets the player and starts asynchronous
 * preparation. onPrepared then marks the player prepared, reports the duration to the view, starts
 * playback and fires the one-shot starting callback. A Handler runnable started in the constructor
 * sends the current position to the view every second while a view is attached. setContext must
 * run before play, pause or completion, because the notification builder and manager are created
 * there.
 */
package de.renvivex.andachtsapp.managers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import de.renvivex.andachtsapp.R;
import de.renvivex.andachtsapp.activities.ActivityMain;
import de.renvivex.andachtsapp.helpers.TrackingHelper;
import de.renvivex.andachtsapp.views.AudioPlayerView;

import java.io.IOException;

public class MediaPlayerManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Created lazily by getInstance, but the constructor is public, so separate instances can also
     * be built.
     */
    private static MediaPlayerManager instance;
    public final static String TAG = MediaPlayerManager.class.getSimpleName();
    public final static int NOTIFICATION_ID = 1;

    private MediaPlayer mMediaPlayer;
    private AudioPlayerView mPlayerView;

    /**
     * -1 means no item has been assigned through setItemID.
     */
    private int mItemID;
    private  String mTitle;
    /**
     * True when no item is in progress: set at construction, on near-end completion and by
     * cancelledByUser; cleared by loadURL, seekTo and play.
     */
    private boolean mFinished;
    private boolean mPrepared;
    private boolean mPreparing;

    private MediaPlayerStartingCallback mCallback;
    private MediaPlayerFinishedCallback mFinishedCallback;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private Context mContext;
    private Handler mHandler;
    private Runnable mRunnable;

    public interface IPlayerUpdate {
        void onLoadingStarted();
        void onLoadingFinished();
        void onPlaybackCompleted();
        void setProgress(int value);
        void setDuration(int value);
    }

    public interface MediaPlayerStartingCallback {
        void startingNow();
    }

    public interface MediaPlayerFinishedCallback {
        void onFinished();
    }

    /**
     * Returns the shared instance, creating it on first call, so the progress loop and player are
     * shared by every caller.
     */
    public static MediaPlayerManager getInstance(){
        if(instance == null){
            instance = new MediaPlayerManager();
        }
        return instance;
    }

    public MediaPlayerManager(){
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayerView = null;
        // Starts as finished so nothing counts as in progress before the first loadURL.
        mFinished = true;
        mItemID = -1;
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        initUpdateHandler();
    }

    private void initUpdateHandler(){
        // Handler() binds to the looper of the thread that builds the manager, so the first
        // instance must be created on a thread that has one, such as the main thread.
        mHandler = new Handler();
        mRunnable = new Runnable (){
            @Override
            public void run() {
                if (mPlayerView != null){
                    updateProgress();
                }
                // Reschedules itself whether or not a view is attached; no method in this class
                // removes the runnable, so the loop runs as long as its looper does.
                mHandler.postDelayed(this, 1000);
            }
        };
        // The first tick runs synchronously inside the constructor; later ticks come from
        // postDelayed.
        mRunnable.run();
    }

    public void loadURL(String url) {

        // reset returns the player to the idle state, which setDataSource requires when a previous
        // source was loaded.
        mMediaPlayer.reset();

        try {
            // Flags are set before prepareAsync so isPreparing stays true until onPrepared. If
            // setDataSource throws, the error is logged and the player is no longer preparing.
            mFinished = false;
            mPrepared = false;
            mPreparing = true;
            mMediaPlayer.setDataSource(url);
            mMediaPlayer.prepareAsync();

            if (mPlayerView != null) {
                mPlayerView.onLoadingStarted();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while loading media.", e);
            mPreparing = false;
        }
    }

    /**
     * Dereferences mPlayerView without a check; the timer runnable only calls it when a view is
     * set.
     */
    public void updateProgress(){
        mPlayerView.setProgress(mMediaPlayer.getCurrentPosition());
    }

    public int getProgress(){
        return mMediaPlayer.getCurrentPosition();
    }

    public void updateDuration(){
        if (mPlayerView != null) {
            mPlayerView.setDuration(getDuration());
        }
    }

    public int getDuration(){
        // Returns 1 rather than 0 before preparation so getRelativeProgress divides by a non-zero
        // value and onCompletion's comparison has a defined duration.
        return isPrepared() ? mMediaPlayer.getDuration() : 1;
    }

    public int getRelativeProgress(){
        return (mMediaPlayer.getCurrentPosition()) / getDuration();
    }

    /**
     * The seek is skipped when not prepared, but mFinished is cleared either way, so seeking marks
     * a finished item as active again.
     */
    public void seekTo(int value){
        if(isPrepared()){
            mMediaPlayer.seekTo(value);
        }
        mFinished = false;
    }

    private void prepareNotification(){
        Intent intent = new Intent(mContext, ActivityMain.class);

        // Built once per setContext call and reused for every showNotification; the channel id is
        // ALARM and a tap opens ActivityMain.
        mBuilder =
                new NotificationCompat.Builder(mContext, "ALARM")
                        .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(),
                                R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.ic_notify_small)
                        .setContentTitle(mContext.getString(R.string.app_name))
                        .setContentText(mContext.getString(R.string.mediaplayer_notification));

        // FLAG_UPDATE_CURRENT with request code 0 updates any existing matching PendingIntent
        // instead of creating another.
        PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pIntent);
    }

    private void showNotification(){
        // Uses the same NOTIFICATION_ID as cancelNotification, so a cancel removes exactly this
        // notification.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void  cancelNotification(){
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public void pause(){
        // Only a playing player is paused, so the notification is cancelled only when playback
        // actually stopped here.
        if(isPlaying()){
            mMediaPlayer.pause();
            cancelNotification();
        }
    }

    /**
     * Simulates a tap on the view with id button in the player view's parent instead of calling
     * pause directly; with no player view nothing happens.
     */
    public void requestPause(){
        if(mPlayerView != null){
            ((View)mPlayerView.getParent()).findViewById(R.id.button).performClick();
        }
    }

    public void play(){
        // Requires both that the player is not playing and that onPrepared has run; onPrepared
        // calls this to start playback automatically.
        if(isPaused() && mPrepared){
            mMediaPlayer.start();
            showNotification();
            mFinished = false;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (mPlayerView != null) {
            mPlayerView.onPlaybackCompleted();
            // Counts as a full listen when the position reached the duration or is under 1000 ms
            // short of it, e.g. duration 300000 and position 299500 give 500 < 1000. Earlier
            // completions only notify the view and leave mFinished unchanged.
            if (getDuration() <= getProgress() || getDuration() - getProgress() < 1000) {

                // track completed
                TrackingHelper.trackEvent(TrackingHelper.CATEGORY.Andacht, "Komplett angehoert", mTitle, null);

                mPlayerView.setVisibility(View.GONE);
                mFinished = true;

                // Resets the icon of the sibling button to the audio icon after a full listen.
                View v = (View) mPlayerView.getParent();
                if (v != null && v.findViewById(R.id.button) != null) {
                    ((ImageView) v.findViewById(R.id.button)).setImageResource(R.drawable.ico_audio);
                }

                if (mFinishedCallback != null) {
                    mFinishedCallback.onFinished();
                }
            }
        }

        // Runs on every completion, even without a view or a full listen.
        cancelNotification();
    }

    /**
     * Only marks the item finished and removes the notification; the MediaPlayer itself is not
     * stopped here.
     */
    public void cancelledByUser(){
        mFinished = true;
        cancelNotification();

        if (mFinishedCallback != null) {
            mFinishedCallback.onFinished();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Flags are set before play() because play checks mPrepared.
        mPrepared = true;
        mPreparing = false;
        if(mPlayerView != null) {
            mPlayerView.onLoadingFinished();
        }
        updateDuration();
        play();
        if(mCallback != null){
            mCallback.startingNow();
            // Cleared after firing so each setCallback call yields at most one startingNow.
            mCallback = null;
        }
    }

    public boolean isPaused(){
        // True for every non-playing state, including idle, preparing and completed, not only for
        // an explicit pause.
        return !mMediaPlayer.isPlaying();
    }

    public boolean isPlaying(){
        return mMediaPlayer.isPlaying();
    }

    public boolean isPreparing(){
        return mPreparing;
    }

    public boolean isPrepared(){
        return mPrepared;
    }

    public boolean isFinished(){
        return mFinished;
    }

    /**
     * Must come before play, pause or completion, since those use the notification manager and
     * builder created here.
     */
    public void setContext(Context context){
        mContext = context;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        prepareNotification();
    }

    /**
     * Passing null detaches the view; the timer and callbacks then skip all view updates.
     */
    public void setPlayerView(AudioPlayerView playerView){
        mPlayerView = playerView;
    }

    public int getItemID(){
        return mItemID;
    }

    public void setItemID(int id){
        mItemID = id;
    }

    public String getTitle(){
        return mTitle;
    }

    public void setTitle(String title){
        mTitle = title;
    }

    public void setCallback(MediaPlayerStartingCallback callback){
        mCallback = callback;
    }

    public void setFinishedCallback(MediaPlayerFinishedCallback callback){
        mFinishedCallback = callback;
    }
}
