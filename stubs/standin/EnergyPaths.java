// Part of the stand-in monitoring server (MonitorServer): the paths of the energy screens (the web server).
package standin;

final class EnergyPaths {

    private EnergyPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
