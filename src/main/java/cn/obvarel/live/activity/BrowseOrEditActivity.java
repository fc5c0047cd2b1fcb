/*
 * Chooses between the browser and the editor fragment from the launching intent and hosts it in a
 * single frame layout; the options menu opens the about, folder and label dialogs. onCreate merges
 * the intent's extras with the path of any VIEW data into one Bundle, keeps the resulting note
 * file for the menu, and gives that Bundle to the chosen fragment as its arguments. The label item
 * is shown only when a note file is known, which is what lets the label handler read noteFile's
 * name.
 */
package cn.obvarel.live.activity;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import cn.obvarel.live.R;
import cn.obvarel.live.browser.BrowserFragment;
import cn.obvarel.live.browser.EditorFragment;
import cn.obvarel.live.dialog.AboutDialog;
import cn.obvarel.live.dialog.LabelSettingFragment;
import cn.obvarel.live.dialog.LocalDirDialog;

import java.io.File;

/**
 * The launcher. A note given as the extra sf_load_file or by a VIEW intent opens in the browser;
 * editor_type 5, or no note, opens the editor. The intent's extras become the fragment's
 * arguments.
 */
public class BrowseOrEditActivity extends Activity {

    private File noteFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The fragment transaction below adds into R.id.container, so the frame needs that id
        // before any fragment is added.
        container.setId(R.id.container);
        setContentView(container);
        // With no extras an empty Bundle is used, so getInt("editor_type") reads 0 and
        // getSerializable reads null.
        Bundle args = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
        Uri data = getIntent().getData();
        // A data URI's path replaces any sf_load_file extra, e.g. a VIEW of a file URI with path
        // /x/note.bin gives File("/x/note.bin").
        if (data != null && data.getPath() != null) {
            args.putSerializable("sf_load_file", new File(data.getPath()));
        }
        noteFile = (File) args.getSerializable("sf_load_file");
        // On recreation the fragment manager brings back the earlier fragment, so adding another
        // would stack a second one; noteFile is still read each time so the menu stays correct.
        if (savedInstanceState == null) {
            // editor_type 5 opens the editor even when a note is given; otherwise a note opens the
            // browser.
            Fragment fragment = args.getInt("editor_type") == 5 || noteFile == null
                    ? EditorFragment.newInstance() : BrowserFragment.newInstance();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.label).setVisible(noteFile != null);
        return super.onCreateOptionsMenu(menu);
    }

    /** About, Folders and Label: the dialogs that nothing else opens. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                new AboutDialog(this).show();
                return true;
            case R.id.folders:
                new LocalDirDialog().show(getFragmentManager(), "localDir");
                return true;
            case R.id.label:
                LabelSettingFragment labels = new LabelSettingFragment();
                Bundle args = new Bundle();
                // noteFile is not null here because onCreateOptionsMenu shows this item only then.
                args.putString("binName", noteFile.getName());
                labels.setArguments(args);
                labels.show(getFragmentManager(), "labelSetting");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
