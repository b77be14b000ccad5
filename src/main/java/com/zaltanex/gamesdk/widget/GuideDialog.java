/*
 * Builds and shows a new AlertDialog on the given activity each time show is called. The positive
 * button records isRated in PrefsStore, then sends a market: view intent for the app's own
 * package. The negative button only dismisses the dialog.
 */
package com.zaltanex.gamesdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zaltanex.gamesdk.util.PrefsStore;

/**
 * The rating guide: the game's text, a button that opens the app's store page and remembers
 * that the player rated (showRatingGuide then asks no more), and one that closes it.
 */
public class GuideDialog {

    private final Activity activity;
    private final String text;

    public GuideDialog(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the intent is sent, so it stays set even if
                        // startActivity throws because no app handles market: links.
                        PrefsStore.getInstance(activity).putBoolean("isRated", true);
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Close", null)
                .show();
    }
}
