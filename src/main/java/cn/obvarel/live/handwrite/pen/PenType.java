package cn.obvarel.live.handwrite.pen;

/**
 * How the scrawl pen draws a line.
 */
public enum PenType {
    /** A line of one fixed width. */
    PENCIL,
    /** A line whose width varies with the speed of the pen. */
    PEN
}
