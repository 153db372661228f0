package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable (its Maven artifact is native code that cannot
 * load under Robolectric): the framework decodes the GIF resource, and the drawable shows its
 * image; start() and pause() switch the running state, and recycle() stops it and frees the image.
 */
public class GifDrawable extends BitmapDrawable {
    private boolean running;

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        super(res, decode(res, id));
    }

    private static android.graphics.Bitmap decode(Resources res, int id) throws IOException {
        InputStream in = res.openRawResource(id);
        try {
            // Only the first frame is kept, so nothing animates, unlike the library's drawable.
            android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("not an image: " + res.getResourceName(id));
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    public void start() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void recycle() {
        running = false;
        getBitmap().recycle();
    }

    public boolean isRunning() {
        return running;
    }
}
