/*
 * A debug command dialog built on the first show(): an autocomplete field fed by the collected
 * entries, a clear button, and OK, which parses "instruction [integer]" and passes it to the
 * handler. The dialog closes only when execute returns true; otherwise a toast explains the
 * problem.
 */
package com.fenmetia.scramble.swipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Toast;

import com.fenmetia.scramble.swipe.network.ThemeConfig;

import java.util.ArrayList;

public class InstructionDialog {

    public interface InstructionHandler {
        boolean handleInstruction(Activity activity, String instruction, int argument);
    }

    private Activity activity;
    private InstructionHandler instructionHandler;
    private AlertDialog dialog;
    private AutoCompleteTextView inputField;
    private ArrayList<String> history = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public InstructionDialog(Activity activity, InstructionHandler instructionHandler) {
        this.activity = activity;
        this.instructionHandler = instructionHandler;
    }

    /**
     * Each entry gets a trailing space, so choosing a suggestion leaves room to type the argument.
     * Duplicates are skipped. Before the first show() only history grows; show() gives the
     * adapter its own copy of history, and later entries go to both.
     */
    public void addEntry(String instruction) {
        String entry = instruction + " ";
        // entry always ends in a space, so the empty check never rejects it. Duplicates are
        // compared with that space included.
        if (!TextUtils.isEmpty(entry) && !history.contains(entry)) {
            history.add(entry);
            if (adapter != null) {
                adapter.add(entry);
            }
        }
    }

    public void addEntries(String[] instructions) {
        for (int i = 0; i < instructions.length; i++) {
            addEntry(instructions[i]);
        }
    }

    /**
     * The first call inflates the layout and builds the dialog. Later calls show the same dialog
     * again, keeping the text already typed.
     */
    public void show() {
        if (dialog == null) {
            ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.gf, null);
            inputField = view.findViewById(R.id.gf_text);
            adapter = new ArrayAdapter<>(activity,
                    android.R.layout.simple_dropdown_item_1line, new ArrayList<>(history));
            inputField.setAdapter(adapter);

            Button clearButton = view.findViewById(R.id.gf_clear);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputField.setText("");
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeConfig.dialogTheme);
            builder.setView(view);
            builder.setNegativeButton("Cancel", null);
            // The null listener is replaced after show(), because getButton returns the button
            // only once the dialog is shown. A custom click listener also stops the automatic
            // dismiss, so a failed instruction leaves the dialog open.
            builder.setPositiveButton("OK", null);
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            Button executeButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            executeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (execute(inputField.getText().toString())) {
                        alertDialog.dismiss();
                    }
                }
            });

            dialog = alertDialog;
        } else {
            dialog.show();
        }
    }

    /**
     * Trims the text and splits it on whitespace: the first token is the instruction, the second
     * is parsed as an int, and any further tokens are ignored. For example, "switch_sound 1 x"
     * gives ("switch_sound", 1), while "switch_sound" alone gives -1 and is rejected. With no
     * handler set, any non-empty text returns true.
     */
    private boolean execute(String text) {
        text = text.trim();
        if (TextUtils.isEmpty(text)) return false;
        String instruction = text;
        int argument = -1;
        if (text.contains(" ")) {
            String[] result = text.split("\\s+");
            if (result.length > 0) {
                instruction = result[0];
            }
            if (result.length > 1) {
                try {
                    argument = Integer.parseInt(result[1]);
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, "Cannot parse \"" + result[1] + "\".", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        if (instruction.startsWith("switch_")) {
            if (argument != 0 && argument != 1) {
                Toast.makeText(activity, '"' + instruction + "\" needs argument 0 or 1 following.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        if (instructionHandler != null && !instructionHandler.handleInstruction(activity, instruction, argument)) {
            Toast.makeText(activity, "Cannot handle instruction \"" + instruction + "\".", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
