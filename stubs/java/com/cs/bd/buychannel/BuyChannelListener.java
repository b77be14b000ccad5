// Stand-in for the attribution SDK's listener (com.cs.bd.buychannel.BuyChannelListener): told the
// user's buy channel once the SDK knows it.
package com.cs.bd.buychannel;

public interface BuyChannelListener {

    void onBuyChannelUpdate(String buyChannel);
}
