package cn.obvarel.live.handwrite.parser.common;

/** How ink is parsed. */
public enum ParseMode {
    /** The points are kept as written, with no smoothing pass. */
    FATEST
}
