// Part of the stand-in monitoring server (MonitorServer): the paths of the work order, task and photo upload screens.
package standin;

final class TaskPaths {

    private TaskPaths() {
    }

    /** Adds this part's paths to the server's handlers. */
    static void register(MonitorServer server) {
    }
}
