/*
 * Lists the instruction texts the debug console offers, as a fixed array.
 */
package com.fenmetia.scramble.swipe.config;

/**
 * The debug console's instructions that reach the handlers as message 15.
 */
public class Instructions {
    public static final String[] ALL = {
            "switch_ad_toast",
            "enable_sdk_log:Ad_SDK"
    };
}
