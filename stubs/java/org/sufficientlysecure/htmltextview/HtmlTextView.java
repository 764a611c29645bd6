/*
 * Stand-in for the html-textview library (org.sufficientlysecure:html-textview), which no registry
 * here serves: only the members the plug-ins call. It shows HTML as styled text through
 * androidx.core's HtmlCompat (android.text.Html), the images of <img> tags coming from the given
 * ImageGetter.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

/** A TextView that shows HTML as styled text, inflated from a layout; links can be tapped. */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHtml(@NonNull String html, @Nullable Html.ImageGetter imageGetter) {
        CharSequence text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, imageGetter, null);
        // the blank lines a closing block tag leaves at the end are dropped, as the library does
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        setText(text.subSequence(0, end));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
