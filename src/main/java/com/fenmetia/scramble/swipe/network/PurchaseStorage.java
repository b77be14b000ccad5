/*
 * Keeps a purchased flag per sku in a Properties map that is loaded from disk once, at
 * construction. Changes stay in memory until save writes the whole map back. The methods share one
 * lock, so a save never interleaves with a change.
 */
package com.fenmetia.scramble.swipe.network;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The purchased state of each sku, kept in a file of the app's files dir as "keyPrefix + sku=true|false" lines.
 */
public class PurchaseStorage {
    private final Context context;
    private final String fileName;
    private final String keyPrefix;
    private final int fileMode;
    private final Properties state = new Properties();

    public PurchaseStorage(Context context, EventHub hub, String fileName, String keyPrefix, int fileMode) {
        this.context = context;
        this.fileName = fileName;
        this.keyPrefix = keyPrefix;
        this.fileMode = fileMode;
        File file = context.getFileStreamPath(fileName);
        // A missing file means nothing has been bought yet. A read error is only printed, and the
        // constructor still completes.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized boolean isPurchased(String sku) {
        // An unknown sku reads as false, as does any stored value other than "true" in any letter
        // case.
        return Boolean.parseBoolean(state.getProperty(keyPrefix + sku));
    }

    public synchronized void setPurchased(String sku, boolean purchased) {
        state.setProperty(keyPrefix + sku, String.valueOf(purchased));
    }

    public synchronized void save() {
        // The whole map is rewritten into the app's files dir with the given mode on every call. A
        // write failure is only printed, so callers are not told of it.
        try (OutputStream out = context.openFileOutput(fileName, fileMode)) {
            state.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
