// Part of the stand-in monitoring server (MonitorServer): the paths of the site, FSU, device and video screens.
package standin;

final class SitePaths {

    private SitePaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
