package cn.obvarel.live.handwrite;

/**
 * Told by the editor surface about its words and pages.
 */
public interface EditCallback {
    /** After every layout: the word count, the page count and the page in view from 1. */
    void onPageChanged(int wordCount, int pageCount, int currentPage);

    /** After every change of the scrawl by the finger. */
    void onEdit();
}
