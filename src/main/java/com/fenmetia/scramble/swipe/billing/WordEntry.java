/*
 * Builds a word lookup from WordList.ENTRIES, a flat array in which each record takes five
 * strings: word, flag, meaning, level and score. The static block parses the array once into a map
 * keyed by word, and the static methods answer queries from that map or by indexing the array
 * directly.
 */
package com.fenmetia.scramble.swipe.billing;

import com.fenmetia.scramble.swipe.data.WordList;

import java.util.HashMap;

public class WordEntry {
    private static final int COUNT = WordList.ENTRIES.length / 5;
    private static final HashMap<String, WordEntry> byWord = new HashMap<String, WordEntry>();

    static {
        // 每条记录占5个字段
        for (int i = 0, j = 0; i < WordList.ENTRIES.length; ) {

            // If the array length is not a multiple of 5, the last record runs past the end of the
            // array; a non-numeric level or score fails parseInt. Either error stops the class
            // from loading.
            WordEntry entry = new WordEntry();

            entry.index = j++;

            entry.word = WordList.ENTRIES[i++];
            // Only the exact string "1" flags a word.
            entry.flagged = WordList.ENTRIES[i++].equals("1");
            entry.meaning = WordList.ENTRIES[i++];
            entry.level = Integer.parseInt(WordList.ENTRIES[i++]);
            entry.score = Integer.parseInt(WordList.ENTRIES[i++]);

            // A repeated word replaces the earlier entry, so indexOf returns the later record's
            // index.
            byWord.put(entry.word, entry);
        }
    }

    int index;      // 在词典里的序号
    String word;
    boolean flagged;
    String meaning;
    int level;
    int score;

    public static int count()
    {
        return COUNT;
    }

    public static String getWord(int index)
    {
        // Reads the array directly: index 2 gives ENTRIES[10], and an index not below count() runs
        // past the end.
        return WordList.ENTRIES[index * 5];
    }

    public static int indexOf(String word)
    {
        // Unknown words give -1 here, false from isFlagged and "" from getMeaning.
        WordEntry entry = byWord.get(word);
        return entry == null ? -1 : entry.index;
    }

    public static boolean isFlagged(String word)
    {
        WordEntry entry = byWord.get(word);
        return entry == null ? false : entry.flagged;
    }

    public static boolean contains(String word)
    {
        WordEntry entry = byWord.get(word);
        return entry != null;
    }

    public static String getMeaning(String word)
    {
        WordEntry entry = byWord.get(word);
        return entry == null ? "" : entry.meaning;
    }

}
