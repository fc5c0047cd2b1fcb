// Stand-in for the repackaged harism page-curl view (curl.CurlView): a plain framework View that
// draws the current page bitmap and turns pages on a horizontal swipe, instead of the OpenGL renderer.
package curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CurlView extends View {
    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    private PageProvider provider;
    private CurlPage page;
    private int index;
    private int viewMode = 1;
    private boolean allowLastPageCurl = true;
    private float downX;
    private final Rect dst = new Rect();

    public CurlView(Context context) {
        super(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The mode is only stored and never read; the real CurlView shows one page or two side by side
     * depending on it.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    public void setAllowLastPageCurl(boolean allow) {
        allowLastPageCurl = allow;
    }

    public void setPageProvider(PageProvider pageProvider) {
        provider = pageProvider;
        index = 0;
        requestPage();
    }

    public void setCurrentIndex(int newIndex) {
        index = clamp(newIndex);
        requestPage();
    }

    public int getCurrentIndex() {
        return index;
    }

    public void requestRender() {
        postInvalidate();
    }

    private int clamp(int i) {
        int count = provider == null ? 0 : provider.getPageCount();
        int max = allowLastPageCurl ? count : count - 1;
        return Math.max(0, Math.min(i, max));
    }

    // A new page each time, so late textures from an older request land on an orphan page.
    private void requestPage() {
        page = null;
        if (getWidth() > 0 && getHeight() > 0 && provider != null
                && index >= 0 && index < provider.getPageCount()) {
            page = new CurlPage();
            provider.updatePage(page, getWidth(), getHeight(), index);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestPage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable bg = getBackground();
        if (bg instanceof ColorDrawable) {
            canvas.drawColor(((ColorDrawable) bg).getColor());
        }
        Bitmap texture = page == null ? null : page.getTexture();
        if (texture != null && !texture.isRecycled()) {
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(texture, null, dst, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                // A release after a swipe wider than an eighth of the width jumps straight to the
                // next or previous page; the real view curls the page under the finger as it
                // moves.
                if (Math.abs(dx) > getWidth() / 8f) {
                    // swipe left = next page, swipe right = previous page
                    setCurrentIndex(dx < 0 ? index + 1 : index - 1);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
