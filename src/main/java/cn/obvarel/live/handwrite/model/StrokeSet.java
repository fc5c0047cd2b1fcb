package cn.obvarel.live.handwrite.model;

import cn.obvarel.live.AnotherWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of a note with the page size they are laid out in.
 */
public class StrokeSet {
    public float pageWidth;
    public float pageHeight;
    /** The page breaks of the last layout, one per page. */
    public List<Integer> pages = new ArrayList<>();
    /** The page shown, from 0. */
    public int currentPage;
    protected List<Stroke> strokes = new ArrayList<>();

    /** The line height that words are laid out with. */
    public static float getLayoutStyle() {
        return AnotherWriter.lineHeight;
    }

    public List<Stroke> getStrokes() {
        return strokes;
    }

    public void setStrokes(List<Stroke> list) {
        strokes = new ArrayList<>(list);
    }

    /** Lays the words out in pages of the page size and goes to the given page. */
    public void setPage(int page) {
        pages = StrokeLayout.paginate(strokes, pageWidth, pageHeight, getLayoutStyle(), false).pageBreaks;
        currentPage = Math.max(0, Math.min(page, pages.size() - 1));
    }

    /** The first word of a page, by the rule the renderers read page breaks with. */
    public int pageStart(int page) {
        int pageBreak = pages.get(page);
        return pageBreak > 0 ? pageBreak + 1 : 0;
    }
}
