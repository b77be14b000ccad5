/*
 * Hosts the game and routes app-wide messages through its handlers. onCreate registers with
 * EventHub and attaches the billing and ad handlers; onDestroy detaches them and then unregisters.
 * handleMessage offers each hub message to the handlers in array order and stops at the first that
 * claims it. Activity results are posted back to the hub so that the handlers see them too.
 */
package com.fenmetia.scramble.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

import com.fenmetia.scramble.swipe.ad.AdMessageHandler;
import com.fenmetia.scramble.swipe.billing.BillingManager;
import com.fenmetia.scramble.swipe.network.BillingHelper;
import com.fenmetia.scramble.swipe.network.EventHub;

/**
 * The launcher activity. It registers with EventHub and hands each message to its handlers in
 * turn; messages none of them handles go on to GameApplication.
 */
public class GameActivity extends UnityPlayerActivity implements Handler.Callback {

    /**
     * Array order is the order of handling, so BillingManager sees each message before
     * AdMessageHandler does.
     */
    private final BillingHelper[] handlers = {new BillingManager(), new AdMessageHandler()};
    private InstructionDialog instructionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventHub.register(this, this);
        for (BillingHelper handler : handlers) {
            handler.attach(this);
        }
        GoldenFingerHandler goldenFingerHandler = new GoldenFingerHandler();
        instructionDialog = new InstructionDialog(this, goldenFingerHandler);
        // The dialog and GoldenFingerHandler refer to each other, so the dialog is built first and
        // then registered back on the handler.
        goldenFingerHandler.registerInstructions(instructionDialog);
    }

    @Override
    protected void onDestroy() {
        for (BillingHelper handler : handlers) {
            handler.detach();
        }
        // Unregistering the last callback drops the hub, so posts made after this point are
        // discarded.
        EventHub.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is posted as message 14 with requestCode in arg1, resultCode in arg2 and the
        // Intent as obj. The hub delivers it later on the main looper.
        EventHub.postMessage(14, requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        for (BillingHelper handler : handlers) {
            if (handler.handleMessage(this, msg)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the debug console. */
    @Keep
    public void showGoldenFinger() {
        instructionDialog.show();
    }
}
