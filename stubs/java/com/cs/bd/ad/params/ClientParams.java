// Stand-in for the ad mediation SDK's client parameters (channel, install time, new user, use-from).
package com.cs.bd.ad.params;

public class ClientParams {
    final String channel;
    final long installTime;
    final boolean newUser;
    String useFrom;

    public ClientParams(String channel, long installTime, boolean newUser) {
        this.channel = channel;
        this.installTime = installTime;
        this.newUser = newUser;
    }

    public void setUseFrom(String useFrom) {
        this.useFrom = useFrom;
    }

    @Override
    public String toString() {
        return "channel=" + channel + " installTime=" + installTime + " newUser=" + newUser + " useFrom=" + useFrom;
    }
}
