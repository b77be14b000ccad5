// Stand-in for the keep-alive SDK's settings (com.cs.bd.daemon.DaemonConfig): the main and the
// worker process, each with its service and receiver.
package com.cs.bd.daemon;

public class DaemonConfig {

    public final DaemonProcessParams main;
    public final DaemonProcessParams worker;

    public DaemonConfig(DaemonProcessParams main, DaemonProcessParams worker) {
        this.main = main;
        this.worker = worker;
    }

    public static class DaemonProcessParams {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonProcessParams(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }
}
