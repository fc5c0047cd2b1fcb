/*
 * Utility code for handwriting strokes. It renders a stroke list into a bitmap with a label strip
 * under it, and wraps a drawable in a SpannableString chosen by draw kind. It also reads stroke
 * records from a plain or a gzip file. Both readers expect a sequence of records, each a 4-byte
 * big-endian length followed by that many bytes. They parse each record and keep only
 * handwriting-word types, up to a limit. On any read or parse error they return the strokes
 * collected so far.
 */
package cn.obvarel.live.handwrite.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.handwrite.draw.PageRenderer;
import cn.obvarel.live.handwrite.exception.ParseException;
import cn.obvarel.live.handwrite.mode.DrawMode;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.model.StrokeType;
import cn.obvarel.live.handwrite.parser.common.ParseMode;
import cn.obvarel.live.utils.BitmapUtils;
import cn.obvarel.live.utils.TextUtils2;
import cn.obvarel.live.widget.span.DrawableSpan;

import java.io.File;
import java.io.FileInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.io.IOUtils;

public final class HandwriteUtils {
    public static Bitmap renderWatermark(List<Stroke> strokes, String title, int w, int h) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(12.0f * AnotherWriter.density );
        paint.setColor(Color.parseColor("#992E7D32"));
        // The bitmap is 14 × density pixels taller than the stroke area, which leaves a strip for
        // the label. At density 2 that is 28 extra rows.
        Bitmap bitmap = Bitmap.createBitmap(w, h + Float.valueOf(14.0f *AnotherWriter.density).intValue(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        PageRenderer renderer = new PageRenderer(strokes, null, canvas, w, h, -1, -1.0f);
        renderer.showCursor = false;
        renderer.startX = 0;
        renderer.startY = 0;
        renderer.scrollY = 0.0f;
        // Renders every stroke from index 0, with no selection, no cursor and no ruled lines,
        // starting from the top-left corner unscrolled.
        renderer.setRange(0, strokes.size(), -1);
        renderer.selectedIndex = -1;
        renderer.showLines = false;
        renderer.run();
        canvas.restore();
        String text = TextUtils2.formatLabel(title);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // The label is right-aligned 2 × density pixels from the right edge. Its baseline sits the
        // text's own height below the stroke area, inside the extra strip.
        canvas.drawText(text, w - bounds.width() - 2 * AnotherWriter.density.intValue(), h + bounds.height(), paint);
        BitmapUtils.postProcess(bitmap);
        return bitmap;
    }

    /**
     * Every branch spans the whole placeholder text with a DrawableSpan, so the drawable replaces
     * it when shown. Only the text differs: "null", a time-stamped SVG file name, or "p".
     */
    public static SpannableString createSpan(int drawKind, Drawable drawable, Paint.FontMetricsInt fm) {
        SpannableString spannableString;
        String str;
        if (drawKind == DrawMode.DrawKind.NULL_TEXT) {
            spannableString = new SpannableString("null");
            spannableString.setSpan(new DrawableSpan(drawable, fm), 0, spannableString.length(), 33);
        } else if (drawKind == DrawMode.DrawKind.SVG) {
            // The pattern gives a 17-digit local timestamp down to milliseconds. Names made in
            // different milliseconds therefore differ.
            str = "svg-" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".svg";
            spannableString = new SpannableString(str);
            spannableString.setSpan(new DrawableSpan(drawable, fm), 0, spannableString.length(), 33);
        } else {
            spannableString = new SpannableString("p");
            spannableString.setSpan(new DrawableSpan(drawable, fm), 0, spannableString.length(), 33);
        }
        return spannableString;
    }

    public static List<Stroke> readStrokes(File file, int limit) {
        List<Stroke> list = new ArrayList();
        FileInputStream fileInputStream = null;
        FileChannel fileChannel;
        int i;
        long position;
        try {
            fileInputStream = new FileInputStream(file);
            fileChannel = fileInputStream.getChannel();
            long size = fileChannel.size();
            MappedByteBuffer map = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            ((Buffer) map).flip();
            ((Buffer) map).limit(map.capacity());
            i = -1;
            position = (long) map.position();
            // each record is a 4-byte length followed by the serialized stroke
            while (position < size) {
                // The ByteBuffer is big-endian by default, so the length prefix is read
                // most-significant byte first. If fewer than 4 bytes remain, the read throws, and
                // the catch returns what was collected.
                int length = map.getInt();
                // implausible record length: stop reading
                if (length > 50000000) {
                    break;
                }
                // i counts only handwriting-word strokes that were kept, because other types are
                // undone with i-- below. With limit 2 and records word, other, word, word, the
                // result holds the first two words, and the loop breaks at the fourth record.
                i++;
                if (i < 0) {
                    ((Buffer) map).position((int) (((long) length) + position));
                } else if (i >= limit) {
                    break;
                } else {
                    byte[] record = new byte[length];
                    map.get(record);
                    Stroke stroke = StrokeParser.parse(record, ParseMode.FATEST, AnotherWriter.parserOptions);
                    if (stroke.getType() == StrokeType.HANDWRITEWORD || stroke.getType() == StrokeType.HANDWRITEWORD_A4 || stroke.getType() == StrokeType.HANDWRITEWORD_A5 || stroke.getType() == StrokeType.HANDWRITEWORD_A6) {
                        list.add(stroke);
                    } else {
                        i--;
                    }
                }
                position = (long) map.position();
            }
            // Every path closes the stream quietly, and only a non-Exception Throwable is
            // rethrown. A bad record therefore ends the read with a partial list rather than an
            // error.
            IOUtils.closeQuietly(fileInputStream);
        } catch (Exception e) {
            IOUtils.closeQuietly(fileInputStream);
        } catch (Throwable th) {
            IOUtils.closeQuietly(fileInputStream);
            throw th;
        }
        return list;
    }
    
    public static List<Stroke> readGzipStrokes(File file, int limit) {
        int i;
        GzipCompressorInputStream gzipCompressorInputStream = null;
        List<Stroke> list = new ArrayList();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The same record format as readStrokes, but read as a stream through gzip
            // decompression instead of from a memory map.
            gzipCompressorInputStream = new GzipCompressorInputStream(Channels.newInputStream(fileInputStream.getChannel()));
            byte[] lengthBytes = new byte[4];
            i = -1;
            // Each length is read whole; a cut one at the end stops the read.
            while (IOUtils.read(gzipCompressorInputStream, lengthBytes) == lengthBytes.length) {
                int length = ByteBuffer.wrap(lengthBytes).getInt();
                // Here an oversized length throws ParseException. The catch below swallows it, so
                // the strokes read before it are returned.
                if (length > 50000000) {
                    throw new ParseException();
                }
                byte[] record = new byte[length];
                // IOUtils.read keeps reading until the buffer is full or the stream ends. A record
                // cut short at the end is skipped without being counted, and the next length read
                // then comes back short, which ends the loop.
                if (IOUtils.read(gzipCompressorInputStream, record) == length) {
                    i++;
                    if (i >= 0 && i < limit) {
                        Stroke stroke = StrokeParser.parse(record, ParseMode.FATEST, AnotherWriter.parserOptions);
                        if (stroke.getType() == StrokeType.HANDWRITEWORD || stroke.getType() == StrokeType.HANDWRITEWORD_A4 || stroke.getType() == StrokeType.HANDWRITEWORD_A5 || stroke.getType() == StrokeType.HANDWRITEWORD_A6) {
                            list.add(stroke);
                        } else {
                            i--;
                        }
                    } else if (i >= limit) {
                        break;
                    }
                }
            }
            IOUtils.closeQuietly(gzipCompressorInputStream);
            IOUtils.closeQuietly(fileInputStream);
        } catch (Exception e) {
            IOUtils.closeQuietly(gzipCompressorInputStream);
            IOUtils.closeQuietly(fileInputStream);
        } catch (Throwable th) {
            IOUtils.closeQuietly(gzipCompressorInputStream);
            IOUtils.closeQuietly(fileInputStream);
            throw th;
        }
        return list;
    }
}
