/*
 * Text input field styled from configuration, with two helpers for watching and rewriting its
 * text. addTextChangeListener reports the full text after each edit. setTextFormatter builds on it
 * to replace the text with a formatted version, and it uses the shared ignoreTextChange flag to
 * keep its own rewrite from being reported again.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class DSTextInputEditText extends TextInputEditText {
    /**
     * True only while setTextFormatter writes formatted text. While it is true, every watcher
     * added through addTextChangeListener on this view skips the change, including watchers added
     * for other purposes.
     */
    private boolean ignoreTextChange = false;

    public DSTextInputEditText(Context context) {
        super(context);
        applyTextStyle();
   }

    public DSTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle();
    }

    public DSTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextStyle();
    }

    protected void applyTextStyle() {
        int textColor;
        // In the layout editor preview, configuration is not read and only black text is set; the
        // size and typeface keep their defaults.
        if (isInEditMode()) {
            textColor = ResourceUtils.getColor2(R.color.black);
            setTextColor(textColor);
        } else {
            textColor = DSConfigurationUtils.commonViewTextColor();
            setTextColor(textColor);
            Font font = DSConfigurationUtils.appFontMainWithBigSize();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            Typeface typeface = ResourceUtils.loadTypeface(font.getName());
            setTypeface(typeface);
        }
    }

    /**
     * Only afterTextChanged forwards anything, and it passes the whole current text rather than
     * the edited range.
     */
    public void addTextChangeListener(final TextChangeListener textChangeListener) {
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!ignoreTextChange) {
                    textChangeListener.onTextChanged(editable.toString());
                }
            }
        });
    }

    public void setTextFormatter(final TextFormatter textFormatter) {
        addTextChangeListener(new TextChangeListener() {
            @Override
            public void onTextChanged(String newValue) {
                try {
                    ignoreTextChange = true;
                    // setText runs the watchers synchronously, so the flag stops this listener
                    // from formatting its own output again. The finally block clears the flag even
                    // if format throws.
                    setText(textFormatter.format(newValue));
                } finally {
                    ignoreTextChange = false;
                }
                // Moves the cursor after the last character, so typing continues at the end of the
                // reformatted text.
                setSelection(getText().length());
            }
        });
    }

    public String getString() {
        return getText().toString();
    }

    public interface TextChangeListener {
        void onTextChanged(String textChanged);
    }

    public interface TextFormatter {
        String format(String input);
    }
}
