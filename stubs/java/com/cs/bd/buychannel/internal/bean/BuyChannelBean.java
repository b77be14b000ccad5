// Stand-in for the attribution SDK's result (com.cs.bd.buychannel.internal.bean.BuyChannelBean):
// the buy channel, its numeric id and whether the user was bought or organic.
package com.cs.bd.buychannel.internal.bean;

public class BuyChannelBean {

    public static final String ORGANIC = "200";

    private final String buyChannel;

    public BuyChannelBean(String buyChannel) {
        this.buyChannel = buyChannel;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    /** The channel as a number; -1 for a channel that is not numeric (or still unknown). */
    public Integer getId() {
        try {
            return Integer.parseInt(buyChannel);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The user type: 0 organic (or unknown), 1 bought. */
    public Integer a() {
        return buyChannel.equals(ORGANIC) || buyChannel.equals("unknown_buychannel") ? 0 : 1;
    }
}
