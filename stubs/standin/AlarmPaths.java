// Part of the stand-in monitoring server (MonitorServer): the paths of the alarm screens.
package standin;

final class AlarmPaths {

    private AlarmPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
