/*
 * applyConfig turns a Config into a length filter, letter spacing and a minimum width, so the
 * typed digits sit over their slots. onDraw paints one underline per slot on top of the text,
 * coloured by the error flag, the focus and the count typed. A text watcher drives the error flag
 * and both listeners from the length before and after each change.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The input of a sign-in code of codeLength digits, one underlined slot each (the slot being typed in its focus
 * colour, all in the error colour after setErrorState until typing starts again). The start listener hears the first
 * digit typed into an empty input, the finish listener the code once all its digits are in.
 */
public class VerifyCodeEditText extends EditText {

    public interface OnTextFinishListener {
        void onTextFinish(String text);
    }

    public interface OnTextEditorStartListener {
        void onStart();
    }

    public static class Config {
        boolean cursorEnabled = true;
        boolean underlineEnabled = true;
        int cursorColor;
        /**
         * Slot width in dp; codeMargin is the extra dp gap per slot, split half on each side of
         * its underline.
         */
        int codeWidth = 30;
        int backgroundColor;
        int lineColor = 0xffcccccc;
        int focusLineColor = 0xff3377ff;
        /**
         * In sp; also the divisor for the letter spacing in applyConfig.
         */
        int textSize = 16;
        int codeLength = 4;
        int codeMargin;
        int lineHeight = 2;
        int errorColor = 0xffff4444;

        public Config setCursorEnabled(boolean enabled) { cursorEnabled = enabled; return this; }
        public Config setUnderlineEnabled(boolean enabled) { underlineEnabled = enabled; return this; }
        public Config setCursorColor(int color) { cursorColor = color; return this; }
        public Config setCodeWidth(int dp) { codeWidth = dp; return this; }
        public Config setBackgroundColor(int color) { backgroundColor = color; return this; }
        public Config setLineColor(int color) { lineColor = color; return this; }
        public Config setFocusLineColor(int color) { focusLineColor = color; return this; }
        public Config setTextSize(int sp) { textSize = sp; return this; }
        public Config setCodeLength(int length) { codeLength = length; return this; }
        public Config setCodeMargin(int dp) { codeMargin = dp; return this; }
        public Config setLineHeight(int dp) { lineHeight = dp; return this; }
        public Config setErrorColor(int color) { errorColor = color; return this; }
    }

    private Config config = new Config();
    private final Paint linePaint = new Paint();
    /**
     * Set only by setErrorState; cleared when text goes into an empty input, not by clearText.
     */
    private boolean error;
    private OnTextFinishListener finishListener;
    private OnTextEditorStartListener startListener;

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            private boolean wasEmpty;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captured before every change so afterTextChanged can tell the first input from
                // later ones.
                wasEmpty = s.length() == 0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (wasEmpty && s.length() > 0) {
                    error = false;
                    if (startListener != null) {
                        startListener.onStart();
                    }
                }
                // Fires every time the length lands on codeLength, so deleting the last digit and
                // retyping it reports the code again.
                if (s.length() == config.codeLength && finishListener != null) {
                    finishListener.onTextFinish(s.toString());
                }
            }
        });
        // Applying the default config here sets the length filter and spacing even when
        // applyConfig is never called.
        applyConfig(config);
    }

    private int px(int dp) {
        // Converts dp to whole pixels: at density 2, 30 dp becomes 60 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public void applyConfig(Config config) {
        this.config = config;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.codeLength)});
        setCursorVisible(config.cursorEnabled);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, config.textSize);
        setBackgroundColor(config.backgroundColor);
        // Letter spacing is in ems of the text size: with the defaults, (30 + 0) / 16 − 0.6 =
        // 1.275 em; max(1, …) avoids dividing by a zero text size.
        setLetterSpacing((float) (config.codeWidth + config.codeMargin) / Math.max(1, config.textSize) - 0.6f);
        // The defaults give (30 + 0) × 4 = 120 dp, room for all slots side by side.
        setMinWidth(px((config.codeWidth + config.codeMargin) * config.codeLength));
        linePaint.setStrokeWidth(px(config.lineHeight));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!config.underlineEnabled) {
            return;
        }
        // Slots split the actual width evenly, e.g. 480 px over 4 digits gives 120 px each,
        // whatever codeWidth says.
        float slot = (float) getWidth() / config.codeLength;
        float y = getHeight() - linePaint.getStrokeWidth();
        for (int i = 0; i < config.codeLength; i++) {
            // Error wins over everything; otherwise the slot at index length(), the next to be
            // filled, takes the focus colour while the view has focus. Once all digits are in,
            // length() equals codeLength and no slot is highlighted.
            linePaint.setColor(error ? config.errorColor : i == length() && hasFocus() ? config.focusLineColor : config.lineColor);
            // Each line is inset by half the margin on both sides, leaving a full margin between
            // neighbouring slots.
            canvas.drawLine(i * slot + px(config.codeMargin) / 2f, y, (i + 1) * slot - px(config.codeMargin) / 2f, y, linePaint);
        }
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        finishListener = listener;
    }

    public void setOnTextEditorStartListener(OnTextEditorStartListener listener) {
        startListener = listener;
    }

    public void requestInputFocus() {
        requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(this, 0);
        }
    }

    public void clearText() {
        // An empty text fires neither listener, and the error colour stays until something is
        // typed.
        setText("");
    }

    public void setErrorState() {
        error = true;
        invalidate();
    }
}
