package com.ixsavio.goekawasaki.qrscan;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixsavio.goekawasaki.BaseActivity;

/**
 * Plays the audio or video link in the "videourl" extra, titled with the "name" extra. The
 * VideoView is the whole screen, with the standard media controls anchored to it.
 */
public class PlayVideo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		setTitle(b.getString("name"));

		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(b.getString("videourl")));
		videoView.requestFocus();
		videoView.start();
	}
}
