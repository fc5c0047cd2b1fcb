package cn.obvarel.live.handwrite.model;

import android.graphics.BitmapFactory;

import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.handwrite.parser.common.ParseMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The .bin note format: one record per word, a 4-byte big-endian length and that many bytes of
 * the word (its type as a byte, then the word's own fields).
 */
public final class StrokeParser {
    /** Records longer than this are taken for a broken file. */
    static final int MAX_RECORD = 50000000;

    /** A new word without ink of the given type. */
    public static Stroke create(StrokeType type) {
        return type == StrokeType.PICTURE ? new PictureItem("") : new Stroke(type);
    }

    /** The word of one record; pictures decode with the given options. */
    public static Stroke parse(byte[] bytes, ParseMode mode, BitmapFactory.Options options)
            throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        Stroke stroke = create(StrokeType.values()[in.readByte()]);
        stroke.read(in);
        if (stroke instanceof PictureItem) {
            ((PictureItem) stroke).options = options;
        }
        return stroke;
    }

    public static byte[] toBytes(Stroke stroke) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(stroke.getType().ordinal());
        stroke.write(out);
        out.flush();
        return bytes.toByteArray();
    }

    public static void write(File file, List<Stroke> words) throws IOException {
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
        try {
            for (Stroke word : words) {
                byte[] record = toBytes(word);
                out.writeInt(record.length);
                out.write(record);
            }
        } finally {
            out.close();
        }
    }

    /** Every word of a note; a missing file gives none, a cut or broken one the words before. */
    public static List<Stroke> read(File file, BitmapFactory.Options options) {
        List<Stroke> words = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (in.available() > 0) {
                int length = in.readInt();
                if (length < 0 || length > MAX_RECORD) {
                    break;
                }
                byte[] record = new byte[length];
                in.readFully(record);
                words.add(parse(record, ParseMode.FATEST, options));
            }
        } catch (Exception e) {
            // keep what was read
        }
        return words;
    }
}
