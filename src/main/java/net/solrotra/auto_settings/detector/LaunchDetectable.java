/*
 * Common contract: report the recent foreground app, check availability, prepare detection.
 */
package net.solrotra.auto_settings.detector;

public interface LaunchDetectable {

    LaunchedApp getRecentLaunchedActivity();

    boolean isDetectable();

    void setupDetection();

}
