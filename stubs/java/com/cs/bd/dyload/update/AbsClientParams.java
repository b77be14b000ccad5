// Stand-in for the dynamic-update SDK's client params (com.cs.bd.dyload.update.AbsClientParams):
// keeps what it is given.
package com.cs.bd.dyload.update;

public abstract class AbsClientParams {

    private final String productId;
    private final int versionCode;
    private final boolean newUser;
    private volatile String buyChannel;
    private volatile String userFrom;

    protected AbsClientParams(String productId, int versionCode, boolean newUser) {
        this.productId = productId;
        this.versionCode = versionCode;
        this.newUser = newUser;
    }

    public void setUserFrom(String buyChannel, String userFrom) {
        this.buyChannel = buyChannel;
        this.userFrom = userFrom;
    }
}
