/*
 * Feeds the shadow ActivityManager a process list and checks what LaunchDetector reports. When one
 * process is marked foreground, the detector reports it as an APP with that package. When there
 * are no processes, it reports NONE.
 */
package net.solrotra.auto_settings.detector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchDetectorTest {

	@Test
	public void reportsTheForegroundProcessOrNone() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		processes.add(new ActivityManager.RunningAppProcessInfo("com.example.back", 1, null));
		processes.add(new ActivityManager.RunningAppProcessInfo("com.example.front", 2, null));
		// The background process is listed first, so the detector must pick by importance rather
		// than by list order.
		processes.get(0).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		processes.get(1).importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am).setProcesses(processes);
		LaunchDetector detector = new LaunchDetector(context);

		LaunchedApp app = detector.getRecentLaunchedActivity();
		assertEquals(LaunchedApp.AppType.APP, app.getType());
		assertEquals("com.example.front", app.getPackageName());

		// The same detector instance sees the empty list, which shows it reads the processes on
		// each call rather than at construction.
		shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		assertEquals(LaunchedApp.AppType.NONE, detector.getRecentLaunchedActivity().getType());
	}
}
