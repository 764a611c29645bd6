/*
 * Stand-in for html-textview (org.sufficientlysecure:html-textview), which no registry here
 * serves: only the members the plug-ins call. Fetches each <img> of the HTML over HTTP on a
 * background thread and draws it in the TextView once it has arrived.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

/** Loads the images of the HTML a TextView shows, from absolute URLs or URLs under baseUrl. */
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
        UrlDrawable drawable = new UrlDrawable();
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = (baseUrl == null ? new URL(source) : new URL(new URL(baseUrl), source)).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap == null) {
                return;
            }
            Bitmap loaded = bitmap;
            container.post(() -> {
                BitmapDrawable image = new BitmapDrawable(container.getResources(), loaded);
                int width = loaded.getWidth();
                int height = loaded.getHeight();
                int available = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                if ((matchParentWidth || width > available) && available > 0) {
                    height = height * available / width;
                    width = available;
                }
                image.setBounds(0, 0, width, height);
                drawable.image = image;
                drawable.setBounds(0, 0, width, height);
                // 重新设置文字，让 TextView 按图片的新尺寸重新排版
                container.setText(container.getText());
            });
        }).start();
        return drawable;
    }

    /** Empty until its image has loaded. */
    private static class UrlDrawable extends BitmapDrawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
