package cn.obvarel.live.handwrite.model;

/**
 * The kinds of words in a note. The order is the one stored in .bin files.
 */
public enum StrokeType {
    SPACE,
    BREAKLINE,
    HANDWRITEWORD,
    HANDWRITEWORD_A4,
    HANDWRITEWORD_A5,
    HANDWRITEWORD_A6,
    /** A picture; see PictureItem. */
    PICTURE
}
