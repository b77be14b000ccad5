// Stand-in for the GDPR SDK's settings (com.cs.bd.gdpr.core.GdprConfig): keeps what it is given.
package com.cs.bd.gdpr.core;

public class GdprConfig {

    private int cid;
    private boolean showDialog;
    private boolean enabled;
    private boolean useTestServer;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setUseTestServer(boolean useTestServer) {
        this.useTestServer = useTestServer;
    }

    @Override
    public String toString() {
        return "cid=" + cid + " showDialog=" + showDialog + " enabled=" + enabled + " testServer=" + useTestServer;
    }
}
