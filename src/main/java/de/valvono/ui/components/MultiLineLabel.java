/*
 * A Label that allows several lines by turning single-line mode back off after Label's styling,
 * and that can show text parsed from HTML.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;

public class MultiLineLabel extends Label {

    public MultiLineLabel(Context context) {
        super(context);
        initStyle();
    }

    public MultiLineLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public MultiLineLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    @Override
    protected void initStyle() {
        super.initStyle();
        setSingleLine(false);
    }

    @SuppressWarnings("deprecation")
    public void setHTMLText(String htmlSourceString) {
        // A null source becomes an empty string, so the label then shows no text.
        if (htmlSourceString == null) {
            htmlSourceString = "";
        }
        setText(Html.fromHtml(htmlSourceString));
    }
}
