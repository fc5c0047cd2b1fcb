/*
 * Checks the handwriting helpers: reading saved words from plain and gzip notes under a count
 * limit and with damaged records, the watermark bitmap with its title strip, drawable spans,
 * smoothed stroke drawing and timestamped file names. A note is built by writing strokes through
 * StrokeParser to a temporary file and taking back its bytes. read stores those bytes once plain
 * and once gzipped and returns both readers' results, and both() doubles the expected list, so
 * every read assertion checks the two readers together. Strokes are compared through ids made of
 * type, colour and first point array.
 */
package cn.obvarel.live.handwrite.util;

import static org.junit.Assert.*;

import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.AppTest;
import cn.obvarel.live.LocaleHolder;
import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.handwrite.mode.DrawMode.DrawKind;
import cn.obvarel.live.handwrite.model.*;
import cn.obvarel.live.util.TimestampUtil;
import cn.obvarel.live.widget.span.DrawableSpan;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.zip.GZIPOutputStream;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class HelpersTest extends AppTest {
    /**
     * Each test gets fresh folders and files, removed after the test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * All coordinates go into one float array, stored as a single entry of points.
     */
    private static Stroke word(String color, float... xy) {
        Stroke s = new Stroke(StrokeType.HANDWRITEWORD);
        s.color = color;
        s.strokeSize = 4;
        s.points.add(xy);
        return s;
    }

    private static final Stroke A = word("#FF0000", 0.1f, 0.5f, 0.9f, 0.5f);
    private static final Stroke B = word("#00FF00", 0.2f, 0.2f, 0.8f, 0.8f);

    /** The words as the app saves a note. */
    private ByteArrayOutputStream note(Stroke... words) throws IOException {
        // A new folder per call lets one test build several notes without the second n.bin
        // overwriting the first.
        File file = new File(tmp.newFolder(), "n.bin");
        StrokeParser.write(file, Arrays.asList(words));
        // The bytes come back in a stream so a test can append more bytes after the note.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Files.readAllBytes(file.toPath()));
        return out;
    }

    /** Words read from the note, plain and gzip-compressed. */
    private List<List<String>> read(byte[] note, int limit) throws IOException {
        File plain = tmp.newFile(), gz = tmp.newFile();
        Files.write(plain.toPath(), note);
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            out.write(note);
        }
        // The plain result comes first and the gzip result second, matching the two copies from
        // both().
        return Arrays.asList(ids(HandwriteUtils.readStrokes(plain, limit)),
                ids(HandwriteUtils.readGzipStrokes(gz, limit)));
    }

    private static List<String> ids(List<Stroke> words) {
        List<String> ids = new ArrayList<>();
        // For A this gives the type followed by #FF0000[0.1, 0.5, 0.9, 0.5].
        words.forEach(s -> ids.add(s.getType() + s.color + Arrays.toString(s.points.get(0))));
        return ids;
    }

    private static List<List<String>> both(Stroke... words) {
        return Collections.nCopies(2, ids(Arrays.asList(words)));
    }

    @Test
    public void readsHandwrittenWordsUpToLimitCountingOnlyThem() throws IOException {
        Stroke c = word("#0000FF", 0.5f, 0.1f, 0.5f, 0.9f);
        // A space, a picture and a line break sit between the words; the limit 2 gives A and B, so
        // those records are skipped and not counted.
        byte[] note = note(A, StrokeParser.create(StrokeType.SPACE), new PictureItem("p"), B,
                StrokeParser.create(StrokeType.BREAKLINE), c).toByteArray();
        assertEquals(both(A, B), read(note, 2));
        assertEquals(both(A, B, c), read(note, 10));
        assertEquals(both(), read(note, 0));
    }

    @Test
    public void oversizedRecordStopsTheReadWithTheWordsBefore() throws IOException {
        // Each length is written as a big-endian int after A's record, followed by a whole second
        // note holding B; only A may come back, so B is never reached.
        for (int length : new int[] {50000001, Integer.MAX_VALUE}) {
            ByteArrayOutputStream note = note(A);
            new DataOutputStream(note).writeInt(length);
            note(B).writeTo(note);
            assertEquals(both(A), read(note.toByteArray(), 10));
        }
    }

    @Test
    public void cutRecordStopsTheReadWithTheWordsBefore() throws IOException {
        byte[] note = note(A, B).toByteArray();
        // Dropping the last 3 bytes cuts B's record short.
        assertEquals(both(A), read(Arrays.copyOf(note, note.length - 3), 10));
    }

    @Test
    public void watermarkHasTheWordsAndTheTitleInA14dpStrip() {
        int w = 300, h = 100;
        // The spaces are trimmed and the title is cut to its first 19 chars plus an ellipsis, as
        // measured below.
        String title = "  A title longer than twenty chars ";
        Bitmap bmp = HandwriteUtils.renderWatermark(Collections.singletonList(A), title, w, h);
        // With density 2, for example, the bitmap is 100 + 28 = 128 px high.
        assertEquals(h + (int) (14 * AnotherWriter.density), bmp.getHeight());
        int line = Math.round(AnotherWriter.lineHeight);
        // A spans x 0.1 to 0.9 at y 0.5; its red is expected at half a line height on both axes.
        assertEquals(Color.RED, bmp.getPixel(line / 2, line / 2));
        Paint paint = new Paint();
        paint.setTextSize(12 * AnotherWriter.density);
        float gap = 4 + 2 * AnotherWriter.density;
        float left = w - gap - paint.measureText("A title longer than\u2026");
        int minX = w, maxX = -1;
        for (int i = 0; i < w * bmp.getHeight(); i++) {
            int x = i % w, p = bmp.getPixel(x, i / w);
            // The red word fails red < 128, so every counted pixel belongs to the title and must
            // lie in the strip below h.
            if (Color.alpha(p) > 0 && Color.red(p) < 128) { // the green label
                assertTrue(i / w >= h);
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
            }
        }
        // The label ends inside the right margin and starts within 8 px of where the measured text
        // would start, so it is right-aligned.
        assertTrue(minX + "-" + maxX, maxX >= w - gap && minX >= left && minX < left + 8);
    }

    @Test
    public void spanOfEachKindIsItsTextReplacedByTheDrawable() {
        ColorDrawable drawable = new ColorDrawable(Color.BLUE);
        drawable.setBounds(0, 0, 10, 8);
        Paint.FontMetricsInt metrics = new Paint.FontMetricsInt();
        metrics.ascent = -7;
        // These are regular expressions; the SVG kind yields svg- plus 17 digits and .svg.
        String[] texts = {"null", "svg-\\d{17}\\.svg", "p"};
        int[] kinds = {DrawKind.NULL_TEXT, DrawKind.SVG, 5};
        for (int k = 0; k < 3; k++) {
            SpannableString s = HandwriteUtils.createSpan(kinds[k], drawable, metrics);
            assertTrue(s.toString(), s.toString().matches(texts[k]));
            DrawableSpan span = s.getSpans(0, s.length(), DrawableSpan.class)[0];
            assertEquals(Arrays.asList(0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE),
                    Arrays.asList(s.getSpanStart(span), s.getSpanEnd(span), s.getSpanFlags(span)));
            Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
            // The size is the drawable's width, and the ascent is copied from the metrics given to
            // createSpan.
            assertEquals(10, span.getSize(new Paint(), s, 0, s.length(), fm));
            assertEquals(-7, fm.ascent);
            Bitmap bmp = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            span.draw(new Canvas(bmp), s, 0, s.length(), 5, 0, 20, 30, new Paint());
            // Blue at y 15, below the drawable's own 8 px, shows it is drawn up from the baseline
            // 20, not from top 0; y 22 under the baseline stays empty.
            assertEquals(Color.BLUE, bmp.getPixel(10, 15));
            assertEquals(0, bmp.getPixel(10, 22));
        }
    }

    /** Whether the word drawn at 10,10 is opaque at the points, in word heights. */
    private static void assertInked(Stroke word, boolean inked, float... xy) {
        Bitmap bmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        word.draw(new Canvas(bmp), 10, 10);
        for (int i = 0; i < xy.length; i += 2) {
            int a = Color.alpha(bmp.getPixel(Math.round(10 + xy[i] * word.getHeight()),
                    Math.round(10 + xy[i + 1] * word.getHeight())));
            // Only full alpha counts, so antialiased edge pixels are not inked.
            assertEquals(xy[i] + "," + xy[i + 1], inked, a == 255);
        }
    }

    @Test
    public void wordsDrawSmoothedStrokesThroughPathBuilder() {
        Stroke v = word("#000000", 0.1f, 0.1f, 0.5f, 0.9f, 0.9f, 0.1f);
        // ends, first midpoint, middle of the last curve, not the raw corner
        assertInked(v, true, 0.1f, 0.1f, 0.3f, 0.5f, 0.55f, 0.6f, 0.9f, 0.1f);
        // The raw corner 0.5,0.9 and 0.5,0.3 inside the V stay empty, so the path bends before the
        // corner.
        assertInked(v, false, 0.5f, 0.9f, 0.5f, 0.3f);
    }

    @Test
    public void strokeOfClosePointsStillDrawsADot() {
        // Points 0.02 of a height apart still leave an opaque mark.
        assertInked(word("#000000", 0.5f, 0.5f, 0.51f, 0.5f, 0.52f, 0.51f), true, 0.51f, 0.5f);
    }

    @Test
    public void timestampedNameIsPrefixNowAsFourteenDigitsSuffix() throws Exception {
        // The locale is restored in finally so later tests keep the original one.
        Locale old = LocaleHolder.locale;
        LocaleHolder.locale = Locale.US;
        try {
            // The name has whole seconds, so the lower bound is floored, e.g. 1234567 ms to
            // 1234000.
            long before = System.currentTimeMillis() / 1000 * 1000;
            String name = TimestampUtil.buildTimestampedName("img_", ".png");
            // Chars 4 to 18 are the 14 digits after img_.
            long t = new SimpleDateFormat("yyyyMMddHHmmss").parse(name.substring(4, 18)).getTime();
            assertTrue(name, name.matches("img_\\d{14}\\.png") && t >= before
                    && t <= System.currentTimeMillis());
            // A null prefix gives the digits and suffix alone.
            assertTrue(TimestampUtil.buildTimestampedName(null, ".bin").matches("\\d{14}\\.bin"));
        } finally {
            LocaleHolder.locale = old;
        }
    }
}
