/*
 * Stand-in for html-textview (org.sufficientlysecure:html-textview), which no registry here
 * serves: only the members the plug-ins call. Shows the HTML as styled text (android.text.Html),
 * with links clickable and <img> drawn by the given image getter.
 */
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that shows HTML. */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Parses the HTML (null shows nothing) and shows it; images come from imageGetter. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        setText(html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
