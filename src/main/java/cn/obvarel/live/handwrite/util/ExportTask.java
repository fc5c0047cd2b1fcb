/*
 * Writes a stroke set to a single PNG in the export directory, one page-tall slice at a time, on a
 * background thread. The constructor checks the size and fixes the image geometry: content width
 * plus a margin on each side, by page height times page count. It also wires a page loader whose
 * callback sets each page's background on the renderer. doInBackground lays the strokes out into
 * pages and renders each one into a reused bitmap, then streams its rows to the PngWriter. Any
 * rows still missing are filled with white. onPreExecute and onPostExecute show the progress
 * dialog, then a failure toast or the result dialog; cancelling the dialog cancels the task.
 */
package cn.obvarel.live.handwrite.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import ar.com.hjg.pngj.IImageLine;
import ar.com.hjg.pngj.ImageInfo;
import ar.com.hjg.pngj.ImageLineHelper;
import ar.com.hjg.pngj.ImageLineInt;
import ar.com.hjg.pngj.PngWriter;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.LocaleHolder;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.dialog.ExportSuccessDialog;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.handwrite.draw.PageRenderer;
import cn.obvarel.live.handwrite.loader.PageCallback;
import cn.obvarel.live.handwrite.loader.PageLoader;
import cn.obvarel.live.handwrite.model.StrokeLayout;
import cn.obvarel.live.handwrite.model.StrokeResult;
import cn.obvarel.live.handwrite.model.StrokeSet;
import cn.obvarel.live.util.TimestampUtil;

import java.io.File;
import java.util.List;

/**
 * 将一组 Stroke 保存为 png 图片
 */
public final class ExportTask extends AsyncTask {
    File outputFile;
    private int bitDepth;
    private final PageRenderer renderer;
    private final StrokeSet strokeData;
    private final float canvasHeight;
    private final float canvasWidth;
    private final float imageWidth;
    private LoadingDialog progressDialog;
    private ExportSuccessDialog resultDialog;
    private int dpi;
    String title;
    private final String fileBaseName;
    private Activity context;
    private final float margin;
    private float pageHeight;
    private String errorMessage;
    private int rowsWritten;
    private final PageLoader pageLoader;
    private final File strokeFile;
    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    public ExportTask(Activity activity, StrokeSet strokeSet, File strokeFile, String filePath) {
        this.margin = activity.getResources().getDimension(R.dimen.margin);
        this.context = activity;
        this.strokeData = strokeSet;
        this.bitDepth = 8;// png位深
        this.dpi = 96;// png分辨率
        this.canvasWidth = strokeSet.pageWidth;
        // The total image height is one page per entry in pages. For example, a page height of
        // 1400 with 3 pages gives 4200 PNG rows.
        this.canvasHeight = strokeSet.pageHeight * strokeSet.pages.size();
        this.pageHeight = strokeSet.pageHeight;
        // The margin is added on both sides. A content width of 1000 with a margin of 16 gives a
        // 1032-pixel-wide image, and the renderer starts drawing at x = 16.
        this.imageWidth = this.canvasWidth + (this.margin * 2.0f);
        this.progressDialog = LoadingDialog.getInstance(activity.getString(R.string.action_export), activity.getString(R.string.task_running));
        // cancel(true) makes isCancelled() true, which stops the page loop in exportPng before the
        // next page.
        this.progressDialog.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                ExportTask.this.progressDialog.dismiss();
                ExportTask.this.cancel(true);
            }
        };
        this.resultDialog = new ExportSuccessDialog(activity, "image/png");
        if (TextUtils.isEmpty(filePath)) {
            filePath = TimestampUtil.buildTimestampedName(null, ".png");
        }
        // Only the part before the first dot is kept, so "note.png" gives "note". The page loader
        // uses this name to find each page's background.
        fileBaseName = filePath.substring(0, filePath.indexOf("."));
        this.strokeFile = strokeFile;
        outputFile = new File(StorageDirs.getExportDir(), filePath);
        // renderer and pageLoader are final and are set only on this path. A width or height under
        // 1 instead throws with the message that validateSize built.
        if (validateSize()) {
            this.renderer = new PageRenderer(strokeSet.getStrokes());
            this.renderer.pageMode = true;
            this.renderer.showCursor = false;
            this.renderer.width = (int) canvasWidth;
            this.renderer.setHeight((int) pageHeight);
            this.renderer.startX = (int) margin;// 横行绘制起始位置
            // The callback takes the bitmap the loader produced and makes it the renderer's
            // background, so each page is drawn over its own background.
            this.pageLoader = new PageLoader(new PageCallback() {
                @Override
                public final void onFinish(Object obj) {
                    Bitmap bitmap = (Bitmap) obj;
                    ExportTask.this.renderer.setBackground(bitmap);
                }
            }, null);
            return;
        }
        throw new IllegalArgumentException(this.errorMessage);
    }

    private Boolean exportPng() {
        Boolean valueOf = Boolean.valueOf(false);
        // The size is checked again so a bad size returns false with errorMessage set, rather than
        // throwing on the worker thread.
        if (validateSize()) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(LocaleHolder.dividerColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1.0f + AnotherWriter.density);
            PngWriter pngWriterm = null;
            Bitmap bitmap = null;
            try {
                ImageInfo imgInfo = new ImageInfo((int) this.imageWidth, (int) this.canvasHeight, this.bitDepth, false);
                pngWriterm = new PngWriter(this.outputFile, imgInfo);
                pngWriterm.getMetadata().setDpi(dpi);
                // Stamps the current time (an offset of 0 seconds) into the PNG metadata.
                pngWriterm.getMetadata().setTimeNow(0);
                pngWriterm.getMetadata().setText("Title", "Created By Another Writer!");
                ImageLineInt ili = new ImageLineInt(imgInfo);
                // One bitmap the height of a single page is reused for every page, so memory stays
                // at one page however many pages there are.
                bitmap = Bitmap.createBitmap((int) this.imageWidth, (int) this.pageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                int i = 0;

                StrokeResult layout = StrokeLayout.paginate(this.strokeData.getStrokes(), this.canvasWidth, this.pageHeight, StrokeSet.getLayoutStyle(), false);
                List<Integer> indices = layout.pageBreaks;
                // A cancelled export renders no further pages.
                while(i < layout.pageCount && !isCancelled()) {
                    canvas.save();
                    // Pages are named from 1, so loop index 0 asks for page "1". run() is called
                    // before the renderer draws, so the page's background is in place first.
                    pageLoader.setPage(strokeFile, fileBaseName, String.valueOf(i + 1));
                    pageLoader.run();
                    // A page-break value above 0 starts the page at the next stroke; anything else
                    // starts at stroke 0. For example, a break of 41 gives a start index of 42.
                    int index = (indices.get(i).intValue() > 0 ? indices.get(i).intValue() + 1 : 0);
                    this.renderer.setRange(index, layout.lastIndex, -1);
                    this.renderer.canvas = canvas;
                    this.renderer.prepare().run();
                    canvas.restore();
                    canvas.save();
                    // Draws a divider across the content width along the top edge of each page.
                    canvas.drawLine(this.margin, 0.0f, this.margin + this.canvasWidth, 0.0f, paint);
                    canvas.restore();
                    writeBitmapRows(pngWriterm, imgInfo, ili, bitmap);
                    i++;
                }
                // An RGB value of -1 sets every channel to 255, so this line becomes a white row
                // for padding.
                for (int i2 = 0; i2 < imgInfo.cols; i2++) {
                    ImageLineHelper.setPixelRGB8(ili, i2, -1);
                }
                // rowsWritten runs across all pages. If the layout gives 2 pages of 1400 rows but
                // the image has 4200 rows, the last 1400 rows are written white.
                writePadding(pngWriterm, ili, this.rowsWritten);
                pngWriterm.end();
                bitmap.recycle();
            } catch (Exception e) {
                // A failed write is reported with its reason, after the file and bitmap are let go.
                this.errorMessage = e.getMessage();
                if (pngWriterm != null) {
                    pngWriterm.close();
                }
                if (bitmap != null) {
                    bitmap.recycle();
                }
                return valueOf;
            } finally {
                System.gc();
            }
            return Boolean.valueOf(true);
        }
        return valueOf;
    }

    private static void writePadding(PngWriter pngWriter, IImageLine iImageLine, int i) {
        while (i < pngWriter.imgInfo.rows) {
            pngWriter.writeRow(iImageLine);
            i++;
        }
    }

    /**
     * Copies the bitmap row by row into the PNG, converting each ARGB pixel to RGB8, so the alpha
     * channel is dropped. Writing stops once the image's declared row count is reached, so a page
     * beyond it is cut off.
     */
    private void writeBitmapRows(PngWriter pngWriter, ImageInfo imageInfo, ImageLineInt imageLineInt, Bitmap bitmap) {
        int rows = pngWriter.imgInfo.rows;
        int height = bitmap.getHeight();
        int i2 = 0;
        while (i2 < height) {
            for (int i3 = 0; i3 < imageInfo.cols; i3++) {
                ImageLineHelper.setPixelRGB8(imageLineInt, i3, bitmap.getPixel(i3, i2));
            }
            if (this.rowsWritten >= rows) {
                break;
            }
            pngWriter.writeRow(imageLineInt);
            this.rowsWritten++;
            i2++;
        }
    }

    /**
     * Only one reason is recorded: the width check wins over the height check. The result is true
     * only when no reason was added.
     */
    private boolean validateSize() {
        this.errorMessage = new String();
        if (this.canvasWidth < 1.0f) {
            this.errorMessage += "导出图片宽度太小！";
        } else if (this.canvasHeight < 1.0f) {
            this.errorMessage += "导出图片高度太小！";
        }
        return TextUtils.isEmpty(this.errorMessage);
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return exportPng();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        super.onPostExecute(bool);
        this.progressDialog.dismiss();
        // False comes from a failed size check or write, and errorMessage holds the reason.
        if (!bool.booleanValue()) {
            // The localized failure text is followed by the recorded reason, which is empty when a
            // write fails with an exception that has no message.
            String string = context.getResources().getString(R.string.export_failed);
            Toast.makeText(context, string + this.errorMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        this.resultDialog.showExportedFile(this.outputFile);
        this.resultDialog.show();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.progressDialog.show(this.context.getFragmentManager(), "export");
    }
}
