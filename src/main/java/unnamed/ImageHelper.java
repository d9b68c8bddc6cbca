package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageHelper {

    /**
     * Shows the default drawable, then the picture loaded from its address off the UI thread; a
     * failed load keeps the default.
     */
    public static void displayImage(Context context, final ImageView view, final String url, int defaultRes) {
        // The default is shown at once, so the view never keeps an earlier picture while this one
        // loads.
        view.setImageDrawable(context.getDrawable(defaultRes));
        Executors.getInstance().getExecutor().execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // Views may only change on the UI thread, hence post. A stream that does not
                    // decode gives a null bitmap and keeps the default.
                    view.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                // the default stays
            }
        });
    }
}
