// Part of the stand-in monitoring server (MonitorServer): the paths of the Bluetooth lock, key and entrance guard screens.
package standin;

final class LockPaths {

    private LockPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
