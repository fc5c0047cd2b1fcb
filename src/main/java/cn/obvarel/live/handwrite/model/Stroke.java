package cn.obvarel.live.handwrite.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.handwrite.util.PathBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One word on a page. A handwritten word keeps its ink lines as x,y pairs measured in word
 * heights, so it is drawn at any line height; spaces and line breaks are words without ink.
 */
public class Stroke {
    private final StrokeType type;
    /** Ink lines, each a run of x,y pairs; 1.0 is the word's height. */
    public List<float[]> points = new ArrayList<>();
    /** Width of the word in word heights. */
    public float aspect = 1.0f;
    /** "#RRGGBB". */
    public String color = "#000000";
    public int strokeSize = 1;
    /** Size against the line height. */
    public float scale = 1.0f;

    public Stroke(StrokeType type) {
        this.type = type;
    }

    public final StrokeType getType() {
        return type;
    }

    public int getHeight() {
        return Math.round(AnotherWriter.lineHeight * scale);
    }

    /** The drawn width: half a height for a space, nothing for a line break. */
    public int getWidth() {
        if (type == StrokeType.SPACE) {
            return getHeight() / 2;
        }
        return type == StrokeType.BREAKLINE ? 0 : Math.round(aspect * getHeight());
    }

    /** Draws the word with its top left corner at left, top. */
    public void draw(Canvas canvas, float left, float top) {
        if (points.isEmpty()) {
            return;
        }
        float size = getHeight();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Color.parseColor(color));
        paint.setStrokeWidth(strokeSize * AnotherWriter.strokeWidth * scale);
        for (float[] line : points) {
            float[] xy = new float[line.length];
            for (int i = 0; i < line.length; i += 2) {
                xy[i] = left + line[i] * size;
                xy[i + 1] = top + line[i + 1] * size;
            }
            canvas.drawPath(PathBuilder.toPath(xy), paint);
        }
    }

    /** A tap on the word in the editor; a plain word does nothing. */
    public void onTapped(Context context) {
    }

    /** The fields of the .bin record after the type. */
    protected void write(DataOutputStream out) throws IOException {
        out.writeUTF(color);
        out.writeInt(strokeSize);
        out.writeFloat(scale);
        out.writeFloat(aspect);
        out.writeInt(points.size());
        for (float[] line : points) {
            out.writeInt(line.length);
            for (float v : line) {
                out.writeFloat(v);
            }
        }
    }

    protected void read(DataInputStream in) throws IOException {
        color = in.readUTF();
        strokeSize = in.readInt();
        scale = in.readFloat();
        aspect = in.readFloat();
        int lines = in.readInt();
        for (int i = 0; i < lines; i++) {
            float[] line = new float[in.readInt()];
            for (int j = 0; j < line.length; j++) {
                line[j] = in.readFloat();
            }
            points.add(line);
        }
    }
}
