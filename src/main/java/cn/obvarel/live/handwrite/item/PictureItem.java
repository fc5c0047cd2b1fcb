/*
 * Shows an image file as a word whose width comes from thumbWidth in dp and whose height keeps the
 * image's aspect. The image is decoded on first need with the options field and kept for later
 * sizing and drawing. write and read store only the path and thumbWidth.
 */
package cn.obvarel.live.handwrite.item;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.handwrite.model.StrokeType;
import cn.obvarel.live.handwrite.settings.ThumbSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A picture in the words: the image file at path, drawn thumbWidth dp wide with its own aspect.
 */
public class PictureItem extends ThumbSettings {
    public String path;
    public BitmapFactory.Options options;
    private Bitmap image;

    public PictureItem(String path) {
        super(StrokeType.PICTURE);
        this.path = path;
    }

    private Bitmap image() {
        if (image == null) {
            // A failed decode leaves image null, so each later call tries again.
            image = BitmapFactory.decodeFile(path, options);
        }
        return image;
    }

    @Override
    public int getWidth() {
        // E.g. thumbWidth 100 at density 2 gives 200 pixels.
        return Math.round(thumbWidth * AnotherWriter.density);
    }

    @Override
    public int getHeight() {
        Bitmap bitmap = image();
        // Integer math: a 200 wide, 300 high image at width 100 gives 150; with no image the
        // picture is square.
        return bitmap == null ? getWidth() : getWidth() * bitmap.getHeight() / bitmap.getWidth();
    }

    @Override
    public void draw(Canvas canvas, float left, float top) {
        Bitmap bitmap = image();
        if (bitmap != null) {
            // The whole image is scaled into this rect.
            canvas.drawBitmap(bitmap, null, new Rect((int) left, (int) top,
                    (int) left + getWidth(), (int) top + getHeight()), null);
        }
    }

    @Override
    protected void write(DataOutputStream out) throws IOException {
        out.writeUTF(path);
        out.writeInt(thumbWidth);
    }

    @Override
    protected void read(DataInputStream in) throws IOException {
        path = in.readUTF();
        thumbWidth = in.readInt();
    }
}
