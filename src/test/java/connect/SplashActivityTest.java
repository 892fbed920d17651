/*
 * With a profile saved, the splash screen plays its intro video from the app's resources, then
 * starts the main screen when the video ends and finishes itself.
 */
package connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.pelnora.tunisiawebawards.MainActivity;
import com.pelnora.tunisiawebawards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void aSavedProfileOpensTheMainScreenWhenTheVideoEnds() {
		// The saved value holds an empty profile array, which is all this test puts in "UserData".
		RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit()
				.putString("detailprofil", "{\"profile\":[]}").commit();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		VideoView video = (VideoView) splash.findViewById(R.id.videoView1);
		// The expected URI is the android.resource scheme, then the app package, then the video's
		// numeric resource id.
		assertEquals("android.resource://com.pelnora.tunisiawebawards/2130968576",
				shadowOf(video).getVideoURIString());
		// The shadow VideoView does not play, so the completion listener is called by hand.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// back from there does not come back to the video
		assertTrue(splash.isFinishing());
	}
}
