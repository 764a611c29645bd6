/*
 * Stand-in for the html-textview library (org.sufficientlysecure:html-textview), which no registry
 * here serves: only the members the plug-ins call. Fetches the images of <img> tags over HTTP.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/**
 * Gives each <img> an empty drawable at once, fetches the image on a worker thread and then shows
 * it in the TextView, scaled to the view's width when matchParentWidth is set. A relative source
 * is resolved against baseUrl; an image that cannot be fetched stays empty.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView container;
    private final String baseUrl;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.container = textView;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        LevelListDrawable holder = new LevelListDrawable();
        holder.setBounds(0, 0, 0, 0);
        new Thread(() -> {
            Bitmap bitmap;
            try (InputStream in = (baseUrl == null ? new URL(source) : new URL(new URL(baseUrl), source)).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return;
            }
            if (bitmap == null) {
                return;
            }
            container.post(() -> {
                Drawable image = new BitmapDrawable(container.getResources(), bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if (matchParentWidth && available > 0) {
                    height = height * available / width;
                    width = available;
                }
                holder.addLevel(1, 1, image);
                holder.setBounds(0, 0, width, height);
                image.setBounds(0, 0, width, height);
                holder.setLevel(1);
                // the text is laid out again so the line makes room for the image
                container.setText(container.getText());
            });
        }).start();
        return holder;
    }
}
