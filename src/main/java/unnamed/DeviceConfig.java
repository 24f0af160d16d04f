package unnamed;

/**
 * Build-wide switches read by AppMonitorService.
 */
public class DeviceConfig {
    // Hide the lock service's foreground notification through InnerService.
    public static boolean hideForegroundNotification = true;
}
