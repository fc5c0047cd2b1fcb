package cn.obvarel.live;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * The application. It keeps itself and the drawing values taken from the screen in static fields,
 * so the editor, the renderers and the parsers read one set of values.
 */
public class AnotherWriter extends Application {

    public enum Mode {
        /** The shared words are handed over once and dropped after the editor takes them. */
        WORDS
    }

    public static AnotherWriter instance;
    /** Screen density, 1 dp in pixels. */
    public static Float density = 1.0f;
    /** Height of a line of words in pixels. */
    public static float lineHeight = 48.0f;
    /** Width of a pen line in pixels. */
    public static float strokeWidth = 1.0f;
    /** Scale of the words the writer makes. */
    public static float scale = 1.0f;
    /** Decoding options of the pictures in a note. */
    public static BitmapFactory.Options parserOptions = new BitmapFactory.Options();
    public static Mode mode = Mode.WORDS;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        lineHeight = 48.0f * metrics.density;
        strokeWidth = metrics.density;
    }
}
