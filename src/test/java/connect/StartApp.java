package connect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.pelnora.tunisiawebawards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// Starts the app in its host, Robolectric: the launcher activity, the end of its intro video as
// the device would play it, then each activity that the app opens; prints where it lands.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity screen = Robolectric.setupActivity(SplashActivity.class);
		VideoView video = (VideoView) screen.findViewById(R.id.videoView1);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			Class<? extends Activity> opened = Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class);
			screen = Robolectric.buildActivity(opened, next).setup().get();
		}
		System.out.println("The app landed on " + screen.getClass().getName());
	}
}
