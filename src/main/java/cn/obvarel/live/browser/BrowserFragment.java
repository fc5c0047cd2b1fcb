/*
 * Shows a loaded handwriting file as pages that can be flipped with a page-curl animation.
 * loadInitialData reads the file and folder id from the arguments and starts a FileLoadTask. Its
 * FileLoadCallback fills pageModel and posts showPages to the curl view, which splits the strokes
 * into pages sized to the view and installs a CurlPageProvider. The provider shows a placeholder
 * at once, draws each page on a background task, caches the bitmap and redraws the view. The seek
 * bar jumps between pages, the edit button passes the strokes through StrokeHub to the editor
 * activity, and the export menu item writes pageModel to cacheFile.
 */
package cn.obvarel.live.browser;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextPaint;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.LocaleHolder;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.draw.PageRenderer;
import cn.obvarel.live.handwrite.loader.PageCallback;
import cn.obvarel.live.handwrite.loader.PageLoader;
import cn.obvarel.live.handwrite.model.StrokeLayout;
import cn.obvarel.live.handwrite.model.StrokeResult;
import cn.obvarel.live.handwrite.model.StrokeSet;
import cn.obvarel.live.handwrite.task.FileLoadTask;
import cn.obvarel.live.handwrite.util.Exporter;
import cn.obvarel.live.util.TimestampUtil;
import cn.obvarel.live.utils.BitmapUtils;
import cn.obvarel.live.utils.ExecutorUtil;
import cn.obvarel.live.utils.StrokeHub;

import curl.CurlPage;
import curl.CurlView;

import java.io.File;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * 翻页浏览笔迹
 */

public class BrowserFragment extends StatefulFragment implements PageIndexSource {


    /**
     * 根视图
     */
    private ViewGroup rootView;
    /**
     * 编辑按钮
     */
    private FloatingActionButton editButton;
    /**
     * 翻页控件
     */
    CurlView curlView;
    /**
     * 页面进度控件
     */
    DiscreteSeekBar pageSeekBar;

    /**
     * 文本绘制工具
     */
    private TextPaint textPaint;
    /**
     * 文本矩形边框
     */
    private Rect textBounds = new Rect();

    /**
     * 页面加载使用的位图缓存
     */
    private LruCache<String, Bitmap> bitmapCache;
    /**
     * 要加载的文件
     */
    private File loadFile;
    /**
     * 当前文件夹ID
     */
    private String fileDirId;
    /**
     * 当前文件
     */
    File cacheFile;

    /**
     * 当前加载任务
     */
    FileLoadTask loadTask;

    /**
     * Shared stroke model. FileLoadCallback and CacheObserver fill it; showPages, export and the
     * edit button read it.
     */
    StrokeSet pageModel = new StrokeSet();
    private Exporter exporter = new Exporter();

    /**
     * 创建实例
     *
     * @return 新的 BrowserFragment
     */
    public static BrowserFragment newInstance() {
        return new BrowserFragment();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps loadTask, pageModel and cacheFile across configuration
        // changes, so onResume can link a still-running task to the recreated dialog.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        //文本绘制
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(android.R.color.darker_gray));
        textPaint.setStyle(Paint.Style.FILL);
        // Page numbers drawn by renderPage use two fifths of the line height as their text size.
        textPaint.setTextSize(AnotherWriter.lineHeight * 2.0F / 5.0F);
        textPaint.setStrokeWidth(AnotherWriter.strokeWidth);

        // First, set up a cache for bitmaps as they are expensive to create.
        final int cacheSize = Math.round(((ActivityManager) getActivity().getSystemService(
                Context.ACTIVITY_SERVICE)).getMemoryClass() * 0.03f);
        // The size is 3% of the memory class in megabytes, e.g. 128 MB gives round(3.84) = 4 MB of
        // bitmaps. This cache is handed to each page provider's loader.
        bitmapCache = BitmapUtils.newCache(cacheSize);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_browser, null);
        //编辑按钮
        editButton = (FloatingActionButton) rootView.findViewById(R.id.edit);
        //翻页控件
        curlView = (CurlView) rootView.findViewById(R.id.curl);

        // The listener checks the view id, so clicks from any other view are ignored.
        editButton.setOnClickListener(editClickListener);

        // Set up the render mode for the CurlView, single page
        curlView.setViewMode(1);
        curlView.setBackgroundColor(LocaleHolder.backgroundColor);
        curlView.setViewMode(1);
        // The last page cannot be curled away, so flipping stops at the final page.
        curlView.setAllowLastPageCurl(false);

        pageSeekBar = (DiscreteSeekBar) rootView.findViewById(R.id.pageSeekBar);

        return rootView;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.browser, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case R.id.broswerExport:
                // Before a file has loaded, cacheFile is a new timestamped name. After loading it
                // is the loaded file.
                ensureCacheFile();
                // The export uses the curl view's current size and starts from page 0, whatever
                // page is showing.
                pageModel.pageWidth = curlView.getWidth();
                pageModel.pageHeight = curlView.getHeight();
                pageModel.setPage(0);
                exporter.export(getActivity(), pageModel, cacheFile);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public final void onResume() {
        super.onResume();

        // After the activity is recreated, the retained task still points at the old dialog.
        // Finding the new dialog by its tag and relinking both the cancel listener and the task's
        // dialog keeps cancelling and progress working.
        final LoadingDialog dialog = (LoadingDialog) getActivity().getFragmentManager().findFragmentByTag("showLoad");

        if (loadTask != null && dialog != null) {
            dialog.cancelListener = cancelListener;
            loadTask.dialog = dialog;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        //移除笔迹观察者
        StrokeHub.getInstance().deleteObservers();
    }


    /**
     * 编辑按钮点击事件
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.edit:
                    Intent intent = new Intent(getActivity(), BrowseOrEditActivity.class);
                    // 笔迹缓冲
                    StrokeHub.getInstance().setStrokes(pageModel.getStrokes());
                    // 通过 intent 传递要加载的文件
                    intent.putExtra("sf_load_file", loadFile);
                    // 使用文字缓存
                    intent.putExtra("use_words_cache", true);
                    // 文件夹 id
                    intent.putExtra("file_dir_id", fileDirId);
                    // 笔记编辑器类型
                    intent.putExtra("editor_type", 5);
                    BrowserFragment.this.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * dialog cancel listener
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            dialog.dismiss();
            // cancel task
            if (loadTask != null) {
                // cancel(true) may interrupt the background load. Clearing loadTask lets the next
                // loadInitialData build a new task.
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    };

    /**
     * 初始化数据
     */
    @Override
    protected final void loadInitialData() {
        super.loadInitialData();
        // The arguments must be set. StatefulFragment calls this only when no saved view state was
        // found.
        Bundle bundle = getArguments();
        loadFile = (File) bundle.getSerializable("sf_load_file");
        fileDirId = bundle.getString("file_dir_id");
        if (loadFile != null) {
            File file = loadFile;
            // A task that is pending or running is reused. A new task and dialog are built only
            // when none exists or the last one has finished.
            if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
                final LoadingDialog dialog =
                        LoadingDialog.getInstance(
                                getString(R.string.load_file),
                                getString(R.string.loading));
                dialog.cancelListener = cancelListener;
                loadTask = new FileLoadTask(getActivity(), dialog, new FileLoadCallback(this, file));
            }

            // A running load only shows a toast. A pending one is started, on the thread pool when
            // ExecutorUtil allows it and with plain execute otherwise.
            if (loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                Toast.makeText(getActivity(), R.string.loading, Toast.LENGTH_SHORT).show();
            } else if (loadTask.getStatus() == AsyncTask.Status.PENDING) {
                if (ExecutorUtil.canUseExecutor()) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
                } else {
                    loadTask.execute(file);
                }

            }
        }
    }

    /**
     * @return 当前页序号，翻页控件未创建时返回 -1
     */
    @Override
    public final int getCurrentPageIndex() {
        // Returns -1 until onCreateView has created the curl view.
        return curlView == null ? -1 : curlView.getCurrentIndex();
    }

    /**
     * 恢复视图状态后重新排版页面
     */
    @Override
    protected final void restoreViewState(final Bundle savedInstanceState) {
        super.restoreViewState(savedInstanceState);
        // Posting delays the layout until the curl view has been measured, because showPages reads
        // its width and height.
        curlView.post(new Runnable() {
            @Override
            public void run() {
                showPages(BrowserFragment.this, pageModel);
            }
        });
    }

    /**
     * Save current view state into a bundle
     */
    @Override
    protected final void saveViewState(final Bundle saveState) {
        super.saveViewState(saveState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 确保 cacheFile 已设置
     */
    final void ensureCacheFile() {
        // The default is a timestamped ".bin" name in the notes directory. It is kept until a
        // loaded file replaces it.
        if (cacheFile == null) {
            String defaultName = TimestampUtil
                    .buildTimestampedName(null, ".bin");
            cacheFile = new File(StorageDirs.getNotesDir(), defaultName);
        }
    }

    /**
     * 按翻页控件尺寸排版笔迹，设置翻页内容和进度条
     */
    static void showPages(BrowserFragment fragment, StrokeSet strokeSet) {
        // Does nothing while fragment.isAdded() is false.
        if (fragment.isAdded()) {
            float margin = fragment.getResources().getDimension(R.dimen.activity_horizontal_margin);
            // The text width is the view width minus both side margins, and drawing starts one
            // margin in. For example, 1080 px with a 48 px margin gives width 984 and startX 48.
            int width = Float.valueOf(fragment.curlView.getWidth() - 2 * margin).intValue();
            int height = fragment.curlView.getHeight();
            //准备一页
            PageRenderer drawer = new PageRenderer(strokeSet.getStrokes());
            drawer.pageMode = true;
            drawer.width = width;
            drawer.setHeight(height);
            drawer.startX = Float.valueOf(margin).intValue();
            // The result gives the page count, the stroke index at each page break, and the last
            // stroke index that renderPage draws up to.
            StrokeResult pages = StrokeLayout.paginate(strokeSet.getStrokes(), width, height,
                    StrokeSet.getLayoutStyle(), false);
            CurlView curlView = fragment.curlView;
            fragment.ensureCacheFile();
            File parentFile = fragment.cacheFile.getParentFile();
            fragment.ensureCacheFile();
            String name = fragment.cacheFile.getName();
            // Strips only the last extension: "note.v2.bin" gives "note.v2", and a name with no
            // dot is kept whole. The provider's PageLoader uses the folder and this base name to
            // find each page.
            String baseName = name.substring(0, name.lastIndexOf(".") == -1 ? name.length() : name.lastIndexOf("."));
            // A new provider replaces any earlier one, so its page cache and render tasks start
            // empty after every layout.
            curlView.setPageProvider(fragment.new CurlPageProvider(pages, drawer, parentFile, baseName));
            //进度条
            fragment.pageSeekBar.setMin(1);
            fragment.pageSeekBar.setMax(pages.pageCount);
            fragment.pageSeekBar.setProgress(1);
            fragment.pageSeekBar.setProgress(pages.pageCount);
            fragment.pageSeekBar.setProgress(1);
            fragment.pageSeekBar.setOnProgressChangeListener(new SeekBarProgressListener(fragment));
        }
    }


    /**
     * Page provider that renders the laid out strokes page by page in the
     * background and caches the rendered bitmaps
     */
    private class CurlPageProvider implements CurlView.PageProvider {

        private final String tag = CurlPageProvider.class.getSimpleName();

        /**
         * PageRenderer for drawing from pageModel to bitmap
         */
        private PageRenderer drawer;

        /**
         * Bitmap cache of rendered pages
         */
        private LruCache<Integer, Bitmap> bitmapCache;

        /**
         * Render task of each page
         */
        private SparseArray<AsyncTask<Object, Object, Bitmap>> taskCache;

        /**
         * The paginated strokes
         */
        private final StrokeResult pageSet;

        /**
         * Directory of the current file
         */
        private final File pageDir;

        /**
         * File name of the current file without extension
         */
        private String baseName;

        /**
         * A page loader run before rendering each page
         */
        private PageLoader loader;

        /**
         * 构造方法
         *
         * @param newPageSet 分页结果
         * @param pageDrawer 页面绘制器
         * @param pageDir    当前文件所在目录
         * @param baseName   当前文件名（不含扩展名）
         */
        CurlPageProvider(final StrokeResult newPageSet,
                         final PageRenderer pageDrawer, File pageDir, final String baseName) {
            this.pageSet = newPageSet;
            this.drawer = pageDrawer;
            this.baseName = baseName;
            this.taskCache = new SparseArray<>();
            this.pageDir = pageDir;
            // Use 10% of the memory class for this memory cache
            this.cacheSize = Math
                    .round(((ActivityManager) getActivity().getSystemService(
                            Context.ACTIVITY_SERVICE)).getMemoryClass()
                            * 0.10f);

            // Ten percent of the memory class in megabytes bounds this provider's cache, e.g. 128
            // MB gives round(12.8) = 13 MB of page bitmaps.
            this.bitmapCache = BitmapUtils.newCache(cacheSize);

            // Each loaded page bitmap becomes the drawer's background before strokes are drawn.
            // The loader uses the fragment's shared cache, while this provider's own cache stores
            // finished pages by index.
            loader = new PageLoader(new PageCallback() {

                @Override
                public void onFinish(Object result) {
                    Bitmap bitmap = (Bitmap) result;
                    drawer.setBackground(bitmap);

                }
            }, BrowserFragment.this.bitmapCache);
        }

        /**
         * Size in megabytes of this provider's page cache, computed in the constructor.
         */
        int cacheSize;

        @Override
        public final int getPageCount() {
            return pageSet.pageCount;
        }

        @Override
        public void updatePage(final CurlPage page, final int width,
                               final int height, final int index) {
            // The page gets a new copy of the cached bitmap, so the cache keeps its own bitmap.
            Bitmap texture = this.bitmapCache.get(index);
            // Exist in cache
            if (texture != null && texture.isRecycled() == false) {
                page.setTexture(texture.copy(texture.getConfig(), true),
                        3);
                curlView.requestRender();
            } else {
                // The placeholder is built once, at the size of the first page requested: a white
                // RGB_565 bitmap with the loading drawable in the centre. For example, 1080×1920
                // with a 200×200 drawable gives a translation of (440, 860).
                if (blankPage == null) {
                    Bitmap lolBitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.loading);
                    blankPage = Bitmap.createBitmap(width, height,
                            Bitmap.Config.RGB_565);
                    Canvas p = new Canvas(blankPage);
                    p.drawColor(Color.WHITE);
                    final Matrix imageMatrix = new Matrix();
                    imageMatrix.setTranslate(
                            (blankPage.getWidth() - lolBitmap.getWidth()) / 2,
                            (blankPage.getHeight() - lolBitmap.getHeight()) / 2);
                    p.drawBitmap(lolBitmap, imageMatrix, null);
                    lolBitmap.recycle();
                }
                // The placeholder is cached under this index. A repeat request before rendering
                // finishes takes the cache branch and shows it again, without starting another
                // task.
                this.bitmapCache.put(index, blankPage);
                page.setTexture(blankPage.copy(blankPage.getConfig(), true),
                        3);
                curlView.requestRender();

                //在后台线程渲染本页
                AsyncTask<Object, Object, Bitmap> renderWordsTask =
                        this.taskCache.get(index);
                // One render task is kept per page index. A new one is created only when none
                // exists or the previous one has finished.
                if (renderWordsTask == null
                        || renderWordsTask.getStatus() == AsyncTask.Status.FINISHED) {
                    renderWordsTask = new AsyncTask<Object, Object, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(final Object... params) {
                            return renderPage(width, height, index);
                        }

                        @Override
                        protected void onPostExecute(final Bitmap result) {
                            super.onPostExecute(result);
                            // Runs on the main thread and replaces the placeholder in the cache.
                            // The view is redrawn only if this page is still the current one.
                            bitmapCache.put(index, result);
                            page.setTexture(
                                    result.copy(result.getConfig(), true),
                                    3);
                            if (curlView.getCurrentIndex() == index) {
                                curlView.requestRender();
                            }
                        }
                    };

                    // Save the task anyway
                    this.taskCache.put(index, renderWordsTask);
                }

                // Check if the task executed
                if (renderWordsTask.getStatus() != AsyncTask.Status.RUNNING
                        && (renderWordsTask.getStatus() == AsyncTask.Status.PENDING || renderWordsTask
                        .getStatus() == AsyncTask.Status.FINISHED)) {
                    if (ExecutorUtil.canUseExecutor()) {
                        renderWordsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        renderWordsTask.execute();
                    }
                }
            }
        }

        /**
         * synchronized because the provider's single drawer and loader are shared by all render
         * tasks, which may run at the same time on the thread pool.
         */
        private synchronized Bitmap renderPage(final int width,
                                               final int height, final int index) {
            Bitmap bitmap;
            List<Integer> spaceIndexList = pageSet.pageBreaks;

            // Initialize the bitmap with an ARGB_8888 format
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.save();

            // Load this page through the loader
            loader.setPage(pageDir, baseName, String.valueOf(index + 1));
            loader.run();
            // Drawing starts one stroke after the page break. For example, a break at 41 starts at
            // stroke 42, and a break of 0 or less starts at stroke 0.
            int push = spaceIndexList.get(index);
            if (push > 0)
                push = push + 1;
            else
                push = 0;
            drawer.setRange(push,
                    this.pageSet.lastIndex, -1);
            drawer.canvas = c;
            // prepare returns the drawer that is then run and kept for the next page.
            this.drawer = drawer.prepare();
            drawer.run();

            c.restore();

            // Draw the page number at the bottom of the page
            String indexText = String.format("%d / %d ", index + 1,
                    pageSet.pageCount);
            textPaint.getTextBounds(indexText, 0, indexText.length(), textBounds);
            c.drawText(indexText, (width - textBounds.width()) / 2, height - textBounds.height(), textPaint);

            return bitmap;
        }

        /**
         * This bitmap is used when we are in need of a blank bitmap
         */
        private Bitmap blankPage;

    }


}
