// Part of the stand-in monitoring server (MonitorServer): the paths of the FSU maintenance screens and the bind server.
package standin;

final class FsuPaths {

    private FsuPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
