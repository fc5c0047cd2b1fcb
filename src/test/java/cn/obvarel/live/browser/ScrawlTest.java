/*
 * Robolectric tests of scrawl mode, where touches paint a transparent bitmap layer over the words,
 * and of inserting pictures from the chooser. start launches the activity and clicks the handwrite
 * button, which in these tests hides the writer and switches to scrawl. draw paints a 100 px
 * horizontal line at height y, and pixel samples that line's middle column on the layer. Per-page
 * scrawl files are saved and loaded by jobs posted to editor.handler, so settle queues a latch
 * behind them and waits before files are checked. Pictures come from a content URI served by the
 * shadow content resolver.
 */
package cn.obvarel.live.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import cn.obvarel.live.AppTest;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.dialog.ThumbSizeDialogFragment;
import cn.obvarel.live.handwrite.draw.EditorSurfaceView;
import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.handwrite.pen.PenType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The scrawl layer and pictures, in scrawl mode from the launcher. */
public class ScrawlTest extends AppTest {
    private ActivityController<BrowseOrEditActivity> controller;
    private BrowseOrEditActivity activity;
    private EditorFragment editor;
    private EditorSurfaceView surface;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(BrowseOrEditActivity.class).setup();
        activity = controller.get();
        editor = (EditorFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        surface = editor.editorSurface;
        click(R.id.handwrite);
        later(400);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * The line runs from x=20 to x=120, and x=70, the column pixel samples, lies in its middle.
     */
    private void draw(float y) {
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 120, y, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 120, y, 0));
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private int pixel(float y, int dy) {
        return surface.getTransparentSignatureBitmap().getPixel(70, (int) y + dy);
    }

    @Test
    public void fingerScrawlsWithThePenColourAndWidthAndTheEraserWipes() {
        assertEquals(View.GONE, editor.writer.getVisibility());
        click(R.id.penType);
        ((ListView) latestPopup()).performItemClick(null, 1, 1);
        assertEquals(PenType.PEN, surface.scrawlPenType);
        click(R.id.paletteBtn);
        // Child 4 of the palette is picked. Its ColorDrawable background gives the colour expected
        // on the layer.
        View swatch = ((ViewGroup) latestPopup()).getChildAt(4);
        swatch.performClick();
        click(R.id.strokeWidthBtn);
        SeekBar width = (SeekBar) latestPopup();
        // Progress 9 is expected to give a minimum width of 10 dp, that is, 10 times the display
        // density in pixels.
        width.setProgress(9);
        assertEquals(10 * activity.getResources().getDisplayMetrics().density, surface.getMinWidth(), 0.01f);
        draw(100);
        assertTrue(surface.hasScrawl);
        assertEquals(((ColorDrawable) swatch.getBackground()).getColor(), pixel(100, 0));
        // Because of the wide pen, a pixel 3 px below the line's centre is painted as well.
        assertTrue("a wide pen paints off the line", Color.alpha(pixel(100, 3)) > 0);
        // After the eraser is chosen, redrawing the same line makes the pixel fully transparent
        // again.
        click(R.id.eraseBtn);
        draw(100);
        assertEquals(0, Color.alpha(pixel(100, 0)));
        draw(200);
        // Clear wipes the whole layer, including the line drawn at y=200, and resets hasScrawl.
        click(R.id.clearBtn);
        assertFalse(surface.hasScrawl);
        assertEquals(0, Color.alpha(pixel(200, 0)));
    }

    @Test
    public void eachPageKeepsItsOwnScrawl() throws Exception {
        // Inserting one more break line than fits pushes the cursor onto a second page. The scrawl
        // drawn next therefore belongs to page 2.
        int lines = (int) (surface.getHeight() / cn.obvarel.live.AnotherWriter.lineHeight);
        for (int i = 0; i <= lines; i++) {
            surface.wordEditor.insert(i, cn.obvarel.live.handwrite.model.StrokeParser.create(
                    cn.obvarel.live.handwrite.model.StrokeType.BREAKLINE));
        }
        settle();
        final float y = surface.getHeight() - 20;
        draw(y);
        click(R.id.prevPageBtn1);
        // Leaving page 2 writes its layer to the file numbered 2 and shows page 1's empty layer.
        // Coming back loads page 2's layer again.
        final File page2 = StorageDirs.getScratchFile(editor.getSaveDir(), editor.getBaseName(), "2");
        waitFor(() -> page2.exists() && !surface.hasScrawl);
        click(R.id.nextPageBtn1);
        waitFor(() -> surface.hasScrawl && Color.alpha(pixel(y, 0)) > 0);
        // Page 1 was never drawn on, so no file is written for it.
        assertFalse("an untouched page is not written",
                StorageDirs.getScratchFile(editor.getSaveDir(), editor.getBaseName(), "1").exists());
        assertEquals(editor.getBaseName() + "_2.png", page2.getName());
        click(R.id.prevPageBtn1);
        waitFor(() -> !surface.hasScrawl);
        draw(100);
        CountDownLatch busy = new CountDownLatch(1);
        // This job holds the handler until the latch is released. The page turns below then queue
        // their save and load jobs behind it, and those jobs must still keep each page's layer
        // separate.
        editor.handler.post(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        click(R.id.nextPageBtn1);
        click(R.id.prevPageBtn1);
        busy.countDown();
        settle();
        // Page 2's file must keep its own line at y and must not pick up page 1's line at 100.
        Bitmap passed = android.graphics.BitmapFactory.decodeFile(page2.getPath());
        assertTrue("a passed page keeps its own scrawl", Color.alpha(passed.getPixel(70, (int) y)) > 0);
        assertEquals(0, Color.alpha(passed.getPixel(70, 100)));
    }

    @Test
    public void theScrawlStaysOnScreenOverAStop() throws Exception {
        draw(100);
        // The pause saves the note. After saving state, stopping and starting again, the layer
        // must still be on screen.
        controller.pause();
        waitFor(() -> editor.saved);
        controller.saveInstanceState(new Bundle()).stop();
        settle();
        controller.start().resume();
        assertTrue(surface.hasScrawl);
        assertTrue(Color.alpha(pixel(100, 0)) > 0);
    }

    /** Waits for the scrawl jobs queued on the editor's handler thread. */
    private void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Any job posted before this count-down has run by the time the latch opens.
        editor.handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** An image that Robolectric's content resolver serves; its read waits for the latch. */
    private Uri servedImage(final CountDownLatch latch) {
        // A 40 by 20 blue PNG is served through a stream whose every byte read waits on the latch.
        // A latch count of 0 lets reads go through immediately.
        Bitmap image = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        final InputStream bytes = new ByteArrayInputStream(png.toByteArray());
        Uri uri = Uri.parse("content://pictures/blue.png");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new InputStream() {
            @Override
            public int read() throws IOException {
                try {
                    latch.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return bytes.read();
            }
        });
        return uri;
    }

    private void pick(Uri image) {
        click(R.id.patchInsertPic);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The picture button starts a chooser with request code 101. The test then answers it with
        // RESULT_OK and the image URI.
        assertEquals(101, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        idle();
    }

    @Test
    public void aPickedPictureIsCopiedInsertedAndSized() throws Exception {
        pick(servedImage(new CountDownLatch(0)));
        waitFor(() -> surface.getWords().size() == 1);
        PictureItem picture = (PictureItem) surface.getWords().get(0);
        // The picture is copied into the save folder, with a name that begins with the note's base
        // name and an underscore. The decoded width of 40 shows the copied bytes are the served
        // image.
        assertTrue(picture.path.startsWith(new File(editor.getSaveDir(), editor.getBaseName() + "_").getPath()));
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(picture.path).getWidth());
        ThumbSizeDialogFragment sizer = (ThumbSizeDialogFragment) activity.getFragmentManager().findFragmentByTag("picEdit");
        SeekBar bar = (SeekBar) sizer.getDialog().findViewById(R.id.thumbSeekBar);
        // Progress 70 is expected to become a thumb width of 100. The picture's width in pixels is
        // that width times the density, rounded.
        bar.setProgress(70);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        sizer.getDialog().findViewById(R.id.confirm).performClick();
        idle();
        assertEquals(100, picture.thumbWidth);
        assertEquals(Math.round(100 * activity.getResources().getDisplayMetrics().density), picture.getWidth());
        // Resizing marks the note as unsaved.
        assertFalse(editor.saved);
    }

    @Test
    public void cancellingTheProcessingDialogCancelsTheCopy() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The copy blocks on its first byte read until the latch opens, which leaves time to press
        // cancel. After that, no picture may be inserted, and the dialog must be removed.
        pick(servedImage(latch));
        LoadingDialog processing = (LoadingDialog) activity.getFragmentManager().findFragmentByTag("processSelectedPicture");
        processing.getDialog().findViewById(R.id.cancel).performClick();
        latch.countDown();
        Thread.sleep(300);
        idle();
        assertEquals(0, surface.getWords().size());
        assertFalse(processing.isAdded());
    }
}
