package de.renvivex.andachtsapp.activities;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import de.renvivex.andachtsapp.R;

/**
 * Plays the video at the intent's data Uri: the stored file of a downloaded item, else its
 * content URL.
 */
public class ActivityVideoRefactored extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
