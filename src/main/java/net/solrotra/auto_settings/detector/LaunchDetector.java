/*
 * Reports the foreground app's package without special access and wraps it in a LaunchedApp.
 * getRecentLaunchedActivity calls the private lookup, which picks a strategy by API level and
 * throws RuntimeException when any step yields null or nothing. The public method logs that
 * message and falls back to an empty NONE result. The two system managers are fetched once in the
 * constructor and reused on every call.
 */
package net.solrotra.auto_settings.detector;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

import net.solrotra.auto_settings.util.Util;
import net.solrotra.auto_settings_free.R;

/**
 * Finds the foreground app without special access. On API level 19 and below it reads the recent
 * task list. Above that, it takes the first running app process in the foreground.
 */
public class LaunchDetector implements LaunchDetectable {
    ActivityManager aManager;
    PackageManager pManager;
    private String[] ignoredPackages;

    public LaunchDetector(Context context) {
        aManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        pManager = context.getPackageManager();
        ignoredPackages = context.getResources().getStringArray(R.array.ignored_packages);
    }

    @Override
    public LaunchedApp getRecentLaunchedActivity() {
        String packageName = null;
        // Any failure in the lookup is logged, and packageName stays null.
        try {
            packageName = getCurrentAppPackageName();
        } catch (RuntimeException re) {
            Util.Log(re.getMessage());
        }

        //APPのハンドリング
        LaunchedApp app = null;
        // A null name yields the default LaunchedApp, type NONE with package "none", so callers
        // never receive null.
        if (packageName == null) {
            app = new LaunchedApp();
        } else {
            Util.Log("match(APP):" + packageName);

            app = new LaunchedApp(LaunchedApp.AppType.APP, packageName);
        }

        return app;
    }

    @Override
    public boolean isDetectable() {
        return true;
    }

    @Override
    public void setupDetection() {}

    private String getCurrentAppPackageName() throws RuntimeException {
        String packageName = null;
        if (Build.VERSION.SDK_INT <= 19) {
            // If the list is empty, get(0) throws IndexOutOfBoundsException, which is a
            // RuntimeException, so the caller's catch handles it like the explicit null checks
            // below.
            final List<ActivityManager.RecentTaskInfo> tasks = aManager.getRecentTasks(1, 1);
            final ActivityManager.RecentTaskInfo taskInfo = tasks.get(0);
            if (taskInfo == null) throw new RuntimeException("Failed: get taskInfo, its null");

            final Intent i = taskInfo.baseIntent;
            if (i == null) throw new RuntimeException("Failed: get intent, its null");

            // Resolves the task's base intent to the activity that would handle it, which leads to
            // its owning application's package.
            final ActivityInfo actInfo = i.resolveActivityInfo(pManager, 0);
            if (actInfo == null) throw new RuntimeException("Failed: get actInfo, its null");

            final ApplicationInfo appInfo = actInfo.applicationInfo;
            if (appInfo == null) throw new RuntimeException("Failed: get appInfo, its null");

            if (appInfo.packageName == null)
                throw new RuntimeException("Failed: get appInfo.packageName, its null");

            packageName = appInfo.packageName;
        } else {
            List<ActivityManager.RunningAppProcessInfo> runs = aManager
                    .getRunningAppProcesses();
            if (runs.isEmpty())
                throw new RuntimeException("Failed: getRunningAppProcesses() is empty");

            // The first foreground entry's processName is used as the package name.
            for (ActivityManager.RunningAppProcessInfo run : runs) {
                // Stops at the first IMPORTANCE_FOREGROUND entry in list order; for example, with
                // [svc (not foreground), com.a (foreground), com.b (foreground)] the result is
                // com.a.
                if (run.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    packageName = run.processName;
                    break;
                }
            }

            // If no entry is in the foreground, the name stays null and is reported as a failure,
            // like in the other branch.
            if (packageName == null) throw new RuntimeException("Failed: packageName is null");
        }

        return packageName;
    }


}
