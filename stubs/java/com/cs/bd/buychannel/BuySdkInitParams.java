// Stand-in for the attribution SDK's start parameters (com.cs.bd.buychannel.BuySdkInitParams):
// keeps what the Builder is given.
package com.cs.bd.buychannel;

public class BuySdkInitParams {

    /** Uploads the app's basic info (protocol 19) once the SDK has run. */
    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    public final String channel;
    public final Integer productId;
    public final String cid;
    public final IProtocal19Handler protocal19Handler;
    public final boolean testServer;
    public final String productKey;
    public final String accessKey;
    public final boolean oldUserWithoutSdk;
    public final String oldBuyChannel;

    private BuySdkInitParams(Builder b) {
        channel = b.channel;
        productId = b.productId;
        cid = b.cid;
        protocal19Handler = b.handler;
        testServer = b.testServer;
        productKey = b.productKey;
        accessKey = b.accessKey;
        oldUserWithoutSdk = b.oldUserWithoutSdk;
        oldBuyChannel = b.oldBuyChannel;
    }

    public static class Builder {
        private final String channel;
        private final Integer productId;
        private final String cid;
        private final IProtocal19Handler handler;
        private final boolean testServer;
        private final String productKey;
        private final String accessKey;
        private boolean oldUserWithoutSdk;
        private String oldBuyChannel;

        public Builder(String channel, Integer productId, String cid, IProtocal19Handler handler,
                       boolean testServer, String productKey, String accessKey) {
            this.channel = channel;
            this.productId = productId;
            this.cid = cid;
            this.handler = handler;
            this.testServer = testServer;
            this.productKey = productKey;
            this.accessKey = accessKey;
        }

        public Builder isOldUserWithoutSdk(boolean old) {
            oldUserWithoutSdk = old;
            return this;
        }

        public Builder oldBuyChannel(String channel) {
            oldBuyChannel = channel;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
