// Stand-in for pl.droidsonroids.gif.GifDrawable (the real one is native): shows the first frame,
// decoded with BitmapFactory, as a still bitmap.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    private boolean recycled;

    public GifDrawable(String filePath) throws IOException {
        super((Resources) null, decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        // A null path throws FileNotFoundException here, whereas the library's constructor throws
        // NullPointerException.
        if (filePath == null || !new File(filePath).isFile()) throw new FileNotFoundException(filePath);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) throw new IOException("cannot decode GIF: " + filePath);
        return bitmap;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        recycled = true;
        getBitmap().recycle();
    }
}
