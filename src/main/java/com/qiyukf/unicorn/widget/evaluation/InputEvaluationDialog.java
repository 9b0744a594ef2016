/*
 * Shows a modal dialog with a text field, a close control and a submit button, and reports the
 * outcome through a Callback. Input is read trimmed everywhere, and the submit button is enabled
 * only while the trimmed text is non-empty. setTextAndHint records the starting text so that
 * closing can tell whether anything was edited. If it was, the dialog hides and a confirmation
 * chooses between discarding and reopening it. cancel always hides the soft keyboard before
 * dismissing.
 */
package com.qiyukf.unicorn.widget.evaluation;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.customization.ConfigManager;
import com.qiyukf.unicorn.customization.DrawableHelper;
import com.qiyukf.unicorn.util.KeyboardUtils;

public final class InputEvaluationDialog extends Dialog implements View.OnClickListener {

    private View closeButton;
    private EditText editText;
    private Button submitButton;

    private Callback listener;
    /**
     * The starting text from setTextAndHint, stored as "" rather than null. If setTextAndHint is
     * never called, it stays null, equals never matches, and every close asks for confirmation.
     */
    private String originalText;

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Checks the trimmed length, so input made only of spaces keeps submit disabled. This
            // also runs when setTextAndHint calls setText, so the button state matches any preset
            // text.
            submitButton.setEnabled(getInputText().length() > 0);
        }
    };

    public InputEvaluationDialog(Context context) {
        super(context, R.style.ysf_dialog_default_style);
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ysf_dialog_input_evaluation, new LinearLayout(context), false);
        setContentView(view);
        // The back key and outside taps do not close the dialog, so it leaves only through the
        // close control or a submit.
        setCancelable(false);
        closeButton = view.findViewById(R.id.ysf_dialog_input_close);
        editText = view.findViewById(R.id.ysf_dialog_input_edit);
        submitButton = view.findViewById(R.id.ysf_dialog_input_submit);
        // The theme colour is applied only when a customization is active; otherwise the layout's
        // own button background stays.
        if (ConfigManager.getInstance().isCustomized()) {
            submitButton.setBackgroundDrawable(DrawableHelper.createButtonBackground(
                    ConfigManager.getInstance().getCustomization().getThemeColor()));
        }
        submitButton.setGravity(Gravity.CENTER);
        // On each touch, this makes the field focusable, focuses it and asks for the keyboard.
        // Returning false lets the EditText still handle the touch itself, for example to place
        // the cursor.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                InputMethodManager imm = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, 0);
                return false;
            }
        });
        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // Added last, after submitButton is assigned, because the watcher reads that field.
        editText.addTextChangedListener(textWatcher);
    }

    public InputEvaluationDialog setListener(Callback listener) {
        this.listener = listener;
        return this;
    }

    public InputEvaluationDialog setTextAndHint(String text, String hint) {
        if (text == null) {
            text = "";
        }
        originalText = text;
        editText.setText(text);
        editText.setHint(hint);
        // Puts the cursor after the preset text.
        editText.setSelection(editText.length());
        return this;
    }

    @Override
    public void cancel() {
        // Hides the keyboard before dismissal, while the field is still attached to a window.
        KeyboardUtils.hideSoftInput(editText);
        super.cancel();
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Dismisses first. If the confirmation returns 1, show() brings back this same
            // instance with its text intact.
            cancel();
            // Compares the trimmed input with the untrimmed original. An original of " hi" left
            // unchanged reads as "hi", does not match, and still prompts.
            if (!getInputText().equals(originalText)) {
                // 0 confirms discarding, 1 reopens this dialog
                ConfirmDialog.showDialog(getContext(), "确定放弃编辑吗？", false, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onResult(int result) {
                        if (result == 0 && listener != null) {
                            listener.onDiscard();
                        }
                        if (result == 1) {
                            show();
                        }
                    }
                });
            } else if (listener != null) {
                listener.onDiscard();
            }
        } else if (v == submitButton) {
            // With no listener set, submit does nothing and the dialog stays open.
            if (listener != null) {
                listener.onSubmit(getInputText());
                cancel();
            }
        }
    }

    private String getInputText() {
        return editText.getText().toString().trim();
    }


    /**
     * onDiscard runs when the user leaves without submitting; onSubmit receives the trimmed text.
     */
    public interface Callback {

        void onDiscard();

        void onSubmit(String text);
    }
}
