package cn.obvarel.live.handwrite.model;

import java.util.ArrayList;
import java.util.List;

/** Words laid out in pages. */
public final class StrokeResult {
    public int pageCount;
    /** For each page, the index of the last word of the page before it; 0 for the first page. */
    public List<Integer> pageBreaks = new ArrayList<>();
    /** Where the words end: their count. */
    public int lastIndex;
}
