package cn.obvarel.live.handwrite.mode;

public final class DrawMode {
    /** What a span's placeholder text is. */
    public static final class DrawKind {
        public static final int NULL_TEXT = 0;
        public static final int SVG = 1;
    }
}
