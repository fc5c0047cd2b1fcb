package cn.obvarel.live.browser;

/**
 * The editor's modes. TYPING shows the writer and the word keys, HANDWRITE hides the writer so
 * the finger draws the scrawl, NONE changes nothing.
 */
final class EditorMode {
    static final int NONE = 0;
    static final int TYPING = 1;
    static final int HANDWRITE = 2;
}
