/*
 * Runs the debug instructions typed into InstructionDialog. registerInstructions sorts
 * Instructions.ALL and seeds the dialog with it. handleInstruction turns "cancel_iap:<name>" into
 * EventHub message 4012, and any instruction in that list into posted message 15 carrying the
 * typed argument. Returning false makes the dialog show an error and stay open.
 */
package com.fenmetia.scramble.swipe;

import android.app.Activity;
import android.widget.Toast;

import com.fenmetia.scramble.swipe.config.Instructions;
import com.fenmetia.scramble.swipe.network.EventHub;

import java.util.Arrays;

public class GoldenFingerHandler implements InstructionDialog.InstructionHandler {

    public void registerInstructions(InstructionDialog instructionDialog) {
        // Sorts the shared array in place. The binarySearch in handleInstruction needs this sort
        // to have run first.
        Arrays.sort(Instructions.ALL);
        instructionDialog.addEntries(Instructions.ALL);
    }

    @Override
    public boolean handleInstruction(Activity activity, String instruction, int argument) {
        EventHub eventHub = EventHub.getInstance(activity);
        if (eventHub == null) {
            Toast.makeText(activity, "GolderFinger: No handler!", Toast.LENGTH_SHORT).show();
            // Returns true even without a hub, so the dialog closes after the toast.
            return true;
        }
        String packageName = activity.getPackageName();

        if (instruction.indexOf("cancel_iap:") == 0) {
            String[] result = instruction.split(":");
            // For example, "cancel_iap:gems" in package p gives product id "p_gems".
            String productId = packageName + "_" + result[1];
            eventHub.sendMessage(4012, productId);
            return true;
        }

        if (Arrays.binarySearch(Instructions.ALL, instruction) >= 0) {
            // The argument is -1 when no number was typed.
            EventHub.postMessage(15, argument, 0, instruction);
            return true;
        }

        return false;
    }

}
