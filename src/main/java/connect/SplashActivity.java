/*
 * Shows a full-screen intro video from the app's raw resources, then opens MainActivity when a
 * saved profile exists or ConnectScreen when none does. onCreate sets up the window, and onStart
 * starts playback. jump() runs either when the video completes or when setting it up throws, and
 * it finishes this activity so that back does not return here.
 */
package connect;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.R;

public class SplashActivity extends Activity {
	private RelativeLayout splashview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why the layout is set
		// last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		splashview = (RelativeLayout) findViewById(R.id.splash_activity);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
	}

	protected void jump() {
		String detailprofil = getSharedPreferences("UserData", MODE_PRIVATE).getString(
				"detailprofil", "");
		// The empty default means no saved profile. Any stored string of two or more characters,
		// such as "{}", counts as a saved profile.
		if (detailprofil.length() > 1) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ConnectScreen.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		splashview = null;

		System.gc();
	}

	@Override
	public void onStart() {
		super.onStart();
		try {

			VideoView videoHolder = (VideoView) findViewById(R.id.videoView1);
			Uri video = Uri.parse("android.resource://" + getPackageName()
					+ "/" + R.raw.intro);
			videoHolder.setVideoURI(video);
			videoHolder
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {

							jump();
						}
					});

			videoHolder.start();
		} catch (Exception e) {

			jump();
		}
	}
}
