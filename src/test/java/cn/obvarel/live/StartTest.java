/*
 * A Robolectric test that starts BrowseOrEditActivity with a launcher intent. It checks that the
 * container holds an EditorFragment and that the editor surface view exists, then draws the
 * window's decor view into a bitmap and writes it as a PNG. The activity passes through its full
 * setup() lifecycle before anything is checked.
 */
package cn.obvarel.live;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.obvarel.live.activity.BrowseOrEditActivity;
import cn.obvarel.live.browser.EditorFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app as the launcher does and writes a screenshot of the first screen. */
public class StartTest extends AppTest {
    @Test
    public void launcherOpensTheEditor() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        BrowseOrEditActivity activity = Robolectric.buildActivity(BrowseOrEditActivity.class, intent)
                .setup().get();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof EditorFragment);
        View root = activity.getWindow().getDecorView();
        assertNotNull(root.findViewById(R.id.editorSurfaceView));
        // The bitmap takes the decor view's current size and holds 4 bytes a pixel.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the test's working directory, and an existing file there is
        // overwritten.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
