/*
 * decode returns its argument unchanged, null included.
 */
package com.zaltanex.gamesdk.util;

/**
 * The SDK's hidden strings stay hidden in this project: nothing is decoded, the
 * text comes back as it was given. ServerApi only asks for it when cfg_commerce_is_new_url is false.
 */
public class StringDecoder {

    public static String decode(String text) {
        return text;
    }
}
