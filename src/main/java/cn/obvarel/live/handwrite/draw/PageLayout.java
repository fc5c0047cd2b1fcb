package cn.obvarel.live.handwrite.draw;

import cn.obvarel.live.handwrite.model.Stroke;

import java.util.ArrayList;
import java.util.List;

/** The lines of the page in view, for finding the word under a tap. */
public final class PageLayout {
    public List<LineInfo> lines = new ArrayList<>();
    public float scrollX;
    public float scrollY;
    /** Where the page's words end. */
    public int endIndex;
    /** The bottom of the last line. */
    public float contentHeight;
    /** Where the words of the last line end. */
    public int itemCount;
    public List<Stroke> words = new ArrayList<>();
    public int maxWordWidth;
}
