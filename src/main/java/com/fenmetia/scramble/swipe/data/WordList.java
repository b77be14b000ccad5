/*
 * Stores the store catalogue as one flat string array, read in groups of five.
 */
package com.fenmetia.scramble.swipe.data;

/**
 * The product catalogue, five strings a product: sku (package name + "_" + name), consumable flag ("1" consumed
 * after each buy, "0" kept), price in US dollars, level (the game level it is offered from) and score (the amount it
 * gives). Index 11 is the diamond subscription.
 */
public class WordList {
    /**
     * Product n occupies indices 5n to 5n+4. For example, hints_10 is product 5, so its sku is at
     * index 25 and its score "10" at index 29. The trailing comma adds no element, which leaves
     * twelve products and sixty strings.
     */
    public static final String[] ENTRIES = {
            "com.fenmetia.scramble.swipe_coins_100", "1", "0.99", "1", "100",
            "com.fenmetia.scramble.swipe_coins_550", "1", "4.99", "1", "550",
            "com.fenmetia.scramble.swipe_coins_1200", "1", "9.99", "1", "1200",
            "com.fenmetia.scramble.swipe_coins_2500", "1", "19.99", "1", "2500",
            "com.fenmetia.scramble.swipe_coins_6500", "1", "49.99", "1", "6500",
            "com.fenmetia.scramble.swipe_hints_10", "1", "1.99", "1", "10",
            "com.fenmetia.scramble.swipe_hints_50", "1", "6.99", "1", "50",
            "com.fenmetia.scramble.swipe_starter_pack", "0", "1.99", "1", "1",
            "com.fenmetia.scramble.swipe_remove_ads", "0", "2.99", "1", "1",
            "com.fenmetia.scramble.swipe_themes", "0", "3.99", "5", "1",
            "com.fenmetia.scramble.swipe_unlock_all", "0", "9.99", "10", "1",
            "com.fenmetia.scramble.swipe_diamond_weekly", "0", "4.99", "1", "1",
    };
}
