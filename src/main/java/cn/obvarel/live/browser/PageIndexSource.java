/*
 * Reports the zero-based current page, or -1 before BrowserFragment's view exists.
 */
package cn.obvarel.live.browser;

public interface PageIndexSource {
    /**
     * @return 当前页序号，第一页为 0
     */
    int getCurrentPageIndex();
}
