/*
 * Detects the latest app moved to the foreground by reading UsageStatsManager events, which needs
 * usage access granted in system settings. Each getRecentLaunchedActivity call queries from one
 * second before the previous query time up to now, then advances that stored time, so successive
 * calls scan overlapping windows. isDetectable checks the app-op on every call, and setupDetection
 * opens the settings screen where the user can grant it.
 */
package net.solrotra.auto_settings.detector;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import net.solrotra.auto_settings.util.Util;

public class LaunchDetectorUsageStatus implements LaunchDetectable {

    private long mPrevTime = 0;
    private Context mContext;

    public LaunchDetectorUsageStatus(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context should not be null");
        }
        // Keeps the application context, which outlives any single activity.
        init(context.getApplicationContext(), System.currentTimeMillis());
    }

    private void init(Context context, long prevTime) {
        // The first query therefore starts one second before construction time.
        mPrevTime = System.currentTimeMillis();
        mContext = context;
    }

    @Override
    public LaunchedApp getRecentLaunchedActivity() {
        LaunchedApp app;

        // Without usage access, returns the NONE default instead of querying.
        if (!isDetectable()) {
            app = new LaunchedApp();
        } else {
            UsageStatsManager stats = (UsageStatsManager) mContext
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTime = System.currentTimeMillis();
            // Starting 1000 ms before the previous end overlaps consecutive windows; for example,
            // a previous call at 10000 and now at 15000 queries 9000 to 15000.
            UsageEvents usageEvents = stats.queryEvents(mPrevTime - 1000, currentTime);
            mPrevTime = currentTime;

            List<UsageEvents.Event> events = new ArrayList<UsageEvents.Event>();

            while (usageEvents.hasNextEvent()) {
                // A new Event is needed on each pass because getNextEvent fills the passed
                // instance and every kept one is stored in the list.
                UsageEvents.Event event = new UsageEvents.Event();
                usageEvents.getNextEvent(event);


                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    Util.Log("LAUNCH: " + event.getPackageName() + "@" + event.getTimeStamp());
                    events.add(event);
                }
            }

            if(events.isEmpty()) {
                app = new LaunchedApp();
            } else {
                // The last collected event counts as the most recent; because windows overlap, an
                // app already reported can be returned again.
                UsageEvents.Event eventLast = events.get(events.size() - 1);
                String packageName = eventLast.getPackageName();
                app = new LaunchedApp(LaunchedApp.AppType.APP, packageName);
            }

        }

        return app;
    }

    @Override
    public boolean isDetectable() {
        return isUsageStatsAllowed(mContext);
    }

    @Override
    public void setupDetection() {
        openPreferenceUsageStatus(mContext);
    }

    private static void openPreferenceUsageStatus(Context context) {
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isUsageStatsAllowed(Context context) {
        boolean isAllowed = false;

        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int uid = Process.myUid();
        // checkOpNoThrow returns a mode instead of throwing; only MODE_ALLOWED counts, so default
        // or denied modes mean not allowed.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                uid, context.getPackageName());

        if (mode == AppOpsManager.MODE_ALLOWED) {
            isAllowed = true;
        }
        return isAllowed;
    }


}
