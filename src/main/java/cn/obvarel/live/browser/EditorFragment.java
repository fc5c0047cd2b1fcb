/*
 * Hosts a note editor made of a word surface and a scrawl bitmap layer for each page, fed by a
 * HandwritePatchView writer whose parsed words go in at the cursor. At start the words come from
 * the StrokeHub, from a file read by LoadTask, or a new note begins. SaveTask writes them to
 * currentFile, which ensureCurrentFile names by timestamp when none is set. Each page's scrawl
 * sits in its own file next to the note: a PageLoader reads it and ScrawlSaver jobs write it, all
 * run in order on the handler's background looper, and editCallback swaps them when the page
 * turns. The saved and modified flags, shared with the listener and callback classes of this
 * package, decide whether pausing, exporting or starting a new note saves first.
 */
package cn.obvarel.live.browser;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextPaint;
import android.util.LruCache;
import android.util.Pair;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.obvarel.live.AnotherWriter;
import cn.obvarel.live.R;
import cn.obvarel.live.StorageDirs;
import cn.obvarel.live.util.TimestampUtil;
import cn.obvarel.live.dialog.AdjustPatchFragment;
import cn.obvarel.live.dialog.LoadingDialog;
import cn.obvarel.live.dialog.ThumbSizeDialogFragment;
import cn.obvarel.live.handwrite.EditCallback;
import cn.obvarel.live.handwrite.draw.EditorSurfaceView;
import cn.obvarel.live.handwrite.draw.LineInfo;
import cn.obvarel.live.handwrite.draw.PageLayout;
import cn.obvarel.live.handwrite.item.PictureItem;
import cn.obvarel.live.handwrite.model.Stroke;
import cn.obvarel.live.handwrite.model.StrokeParser;
import cn.obvarel.live.handwrite.model.StrokeType;
import cn.obvarel.live.handwrite.parser.HandwriteParser;
import cn.obvarel.live.handwrite.parser.common.OnParseFinishListener;
import cn.obvarel.live.handwrite.parser.common.ParseMode;
import cn.obvarel.live.handwrite.pen.PenType;
import cn.obvarel.live.handwrite.loader.PageCallback;
import cn.obvarel.live.handwrite.loader.PageLoader;
import cn.obvarel.live.handwrite.scrawl.ScrawlSaver;
import cn.obvarel.live.handwrite.task.LoadTask;
import cn.obvarel.live.handwrite.task.SaveTask;
import cn.obvarel.live.handwrite.task.TaskCallback;
import cn.obvarel.live.handwrite.util.Exporter;
import cn.obvarel.live.handwrite.view.BGFrameLayout;
import cn.obvarel.live.handwrite.writer.HandwritePatchView;
import cn.obvarel.live.handwrite.writer.HandwriteView;
import cn.obvarel.live.utils.BitmapUtils;
import cn.obvarel.live.utils.DisplayUtil;
import cn.obvarel.live.utils.RepeatTouchListener;
import cn.obvarel.live.utils.ExecutorUtil;
import cn.obvarel.live.utils.StrokeHub;
import cn.obvarel.live.views.ColorPopup;
import cn.obvarel.live.views.PenTypePopup;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class EditorFragment extends StatefulFragment implements View.OnClickListener,
        OnParseFinishListener {

	static final String TAG = EditorFragment.class.getSimpleName();
	/**
	 * Read from the arguments in loadInitialData and passed to every SaveTask this fragment
	 * builds.
	 */
	private String fileDirId;

	// modes for new file
	public static final class NewFileMode {
		;
		public static final int LOAD = 1 << 0;
		public static final int CREATE = 1 << 1;
	}

	private PenTypePopup penTypeView;
	private ViewGroup editorView;
	private View editorLayout;
	private ColorPopup wordPaletteView;
	/**
	 * File from the sf_load_file argument; it is loaded at start and handed to the load-choice
	 * dialog listeners.
	 */
	private File pendingFile;
	private ColorPopup paletteView;
	private AdjustPatchFragment settingsDialog;
	private TextView pagesView1;
	private TextView pagesView;
	/**
	 * Optional rows of extra options; hidePanels checks each for null before hiding it.
	 */
	private View handwritePanelExtra, scrawlPanelExtra;
	/**
	 * Built in onCreate, which runs before onCreateView wires it to the buttons, so those buttons
	 * never get a null listener.
	 */
	private RepeatTouchListener repeatTouchListener;
	private Paint textPaint;
	private PopupWindow strokeWidthPopup;
	private PopupWindow fontSizePopup;
	private PopupWindow fontStrokePopup;
	/**
	 * Read from R.string.pages on first use; it is formatted with the current page, then the page
	 * count.
	 */
	private String pagesFormat;
	/**
	 * Kept while in use so a second request can report or reuse it; the cancel listeners cancel it
	 * and set it to null.
	 */
	private LoadTask loadTask;
	private SaveTask saveTask;
	/**
	 * Target of saves and the base for scrawl and picture file names. Null means a new, unnamed
	 * note, and ensureCurrentFile fills it on demand.
	 */
	File currentFile;
	HandwriteView writer;
	EditorSurfaceView editorSurface;
	/**
	 * Built on the first load and then reused; each later load only changes its page before it is
	 * posted again.
	 */
	private PageLoader scrawlLoader;
	/**
	 * Assigned by LooperThread.start, so it is set once the fragment is created. Jobs posted here
	 * run in order off the UI thread.
	 */
	Handler handler;

	/**
	 * Non-null while the background looper runs; onDestroy uses it to decide whether to quit that
	 * looper.
	 */
	private Thread handlerThread;
	/**
	 * Holds words and cursor position from saveViewState for restoreViewState, in this retained
	 * instance rather than in the Bundle.
	 */
	private SavedState savedState;

	// cache of scrawl page bitmaps
	private LruCache<String, Bitmap> bitmapCache;

	/**
	 * Receives page and edit events from the surface. It keeps the scrawl layer in step with the
	 * page shown and records scrawl changes in modified.
	 */
	private EditCallback editCallback = new EditCallback() {

		// Page shown at the last callback, -1 before the first; prevIndex is the page whose scrawl
		// gets saved on a turn.
		private int prevPage = -1;
		public int prevIndex = -1;

		@Override
		public final void onPageChanged(int lastPageIndex, int lastPageIndex1, int currentPage) {
			// The note becomes unsaved as soon as the first argument differs from the word count
			// recorded at load or start.
			if (wordCount != lastPageIndex) {
				saved = false;
			}
			// Both page labels get the same text; updatePageText skips a label the layout does not
			// have.
			updatePageText(pagesView, currentPage, lastPageIndex1);
			updatePageText(pagesView1, currentPage, lastPageIndex1);
			// On the first call there is no earlier page, so the current one is saved. For
			// example, a first call for page 3 saves page 3 and loads page 3; a later turn to 4
			// saves 3 and loads 4.
			prevIndex = prevPage == -1 ? currentPage : prevPage;
			if (prevPage != currentPage) {
				saveScrawl(prevIndex);
				// The old page's save holds its flag; the page turned to starts unmodified, so a
				// page only passed by quick turns is not written with the old page's drawing.
				modified = false;
				loadScrawl(currentPage);
			}
			// Recorded last, so the next call compares against the page just shown.
			prevPage = currentPage;
		}

		@Override
		public final void onEdit() {
			modified = true;
		}
	};

	/**
	 * Queues a scrawl load for the given page on the background looper, replacing any load still
	 * waiting. Rapid page turns therefore read only the last page asked for.
	 */
	private void loadScrawl(int currentPage) {
		if (scrawlLoader == null) {
			scrawlLoader = new PageLoader(new PageCallback() {
				@Override
				public final void onFinish(Object result) {
					Bitmap img = (Bitmap) result;
					final EditorSurfaceView surface = editorSurface;
					if (img != null) {
						surface.setScrawlBitmap(img);
					} else {
						surface.clearScrawl();
					}
					surface.invalidateScrawl();
					// A page just read from disk counts as unmodified until the next scrawl edit.
					modified = false;
				}
			}, bitmapCache);
		}
		// Removes only a load still queued; one already running is not stopped.
		handler.removeCallbacks(scrawlLoader);
		scrawlLoader.setPage(getSaveDir(), getBaseName(), String.valueOf(currentPage));
		handler.post(scrawlLoader);
	}

	/**
	 * Queues a save of the given page with the current modified flag and bitmap. The surface's
	 * scrawl is cleared when it finishes, unless that page is still the one shown.
	 */
	private void saveScrawl(final int currentIndex) {
		// modified is read here, when the job is built, so the reset that follows in onPageChanged
		// does not change what this job records.
		handler.post(new ScrawlSaver(getSaveDir(), getBaseName(), String.valueOf(currentIndex),
				modified, new PageCallback() {
			@Override
			public final void onFinish(Object result) {
				final EditorSurfaceView surface = editorSurface;
				// Compares a page number with the 0-based currentPage. A save of page 2 while
				// currentPage is 1 keeps the layer; any other page clears it.
				if (surface.getRichWordHelper().currentPage + 1 != currentIndex) {
					surface.clearScrawl();
				}
			}
		}, editorSurface.getTransparentSignatureBitmap()));
	}

	/**
	 * Returns the file name without its last extension, creating currentFile first if needed. For
	 * example, note.1.bin gives note.1, and a name with no dot comes back whole.
	 */
	final String getBaseName() {
		ensureCurrentFile();
		String name = currentFile.getName();
		return name.substring(0, name.lastIndexOf(".") == -1 ? name.length() :
				name.lastIndexOf("."));
	}

	/**
	 * Directory that holds currentFile, which is the notes directory for a note named by
	 * ensureCurrentFile.
	 */
	final File getSaveDir() {
		ensureCurrentFile();
		return currentFile.getParentFile();
	}

	final void hidePanels() {
		if (handwritePanelExtra != null) {
			handwritePanelExtra.setVisibility(View.GONE);
		}
		if (scrawlPanelExtra != null) {
			scrawlPanelExtra.setVisibility(View.GONE);
		}
	}

	/**
	 * Names a new note with a timestamp and a .bin suffix in the notes directory. An existing
	 * currentFile is kept, so repeated saves of one note go to one file.
	 */
	private void ensureCurrentFile() {
		if (currentFile == null) {
			String fileName = TimestampUtil.buildTimestampedName(null, ".bin");
			currentFile = new File(StorageDirs.getNotesDir(), fileName);
		}
	}

	/**
	 * Empty means no words and no scrawl. saveFile and export refuse such a note, and isSaved
	 * counts it as saved.
	 */
	private boolean isContentEmpty() {
		return (editorSurface.getRichWordHelper().size() == 0 && !editorSurface.hasScrawl);
	}

	/**
	 * Only the TYPING and HANDWRITE targets change anything; a NONE target leaves every view as it
	 * is.
	 */
	private void switchMode(int targetMode, int srcMode) {
		if (targetMode == EditorMode.TYPING) {
			editorSurface.setVisibility(View.VISIBLE);
			editorLayout.setVisibility(View.VISIBLE);
			// The panels animate only when the source is HANDWRITE: the writer, bg and handwrite
			// panel slide in and the scrawl panel slides out.
			if (srcMode == EditorMode.HANDWRITE) {
				animatePanels(writer, null);
				animatePanels(editorView.findViewById(R.id.bg), null);
				animatePanels(editorView.findViewById(R.id.handwritePanel),
						editorView.findViewById(R.id.scrawlPanel));
			}
		} else if (targetMode == EditorMode.HANDWRITE) {
			editorSurface.setVisibility(View.VISIBLE);
			editorLayout.setVisibility(View.VISIBLE);
			// This target hides the writer and bg and brings the scrawl panel in over the
			// handwrite panel, the reverse of the TYPING branch.
			animatePanels(null, writer);
			animatePanels(null, editorView.findViewById(R.id.bg));
			animatePanels(editorView.findViewById(R.id.scrawlPanel),
					editorView.findViewById(R.id.handwritePanel));
		}
	}

	/**
	 * show is set visible only when its slide-in ends. hide is forced visible for its slide-out
	 * and set GONE when that ends. Either may be null, so only one side animates.
	 */
	private void animatePanels(View show, final View hide) {
		if (show != null) {
			final View view = show;
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_bottom2normal_show);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
			view.startAnimation(anim);
		}

		if (hide != null) {
			Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_normal2top_hide);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					hide.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hide.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			hide.startAnimation(anim);
		}
	}

	/**
	 * Clamps the page to at least 1 and the count to at least the page. For example, (0, 0) shows
	 * 1 of 1 and (5, 3) shows 5 of 5.
	 */
	private void updatePageText(TextView textView, int currentPage, int pageCount) {
		if (textView != null) {
			if (pagesFormat == null) {
				pagesFormat = getString(R.string.pages);
			}
			currentPage = currentPage <= 0 ? 1 : currentPage;
			pageCount = pageCount < currentPage ? currentPage : pageCount;
			textView.setText(String.format(pagesFormat, currentPage, pageCount));
		}
	}

	/**
	 * True once the note's words match its file. Saves, loads, edits and the dialog listeners all
	 * set it, and isSaved also counts an empty note as saved.
	 */
	public boolean saved;
	/**
	 * Set by scrawl edits and by clearBtn. It tells the next ScrawlSaver whether the current
	 * page's drawing changed.
	 */
	boolean modified;
	private boolean inTable = false;
	/**
	 * Set when the editor opened on StrokeHub words; each save then also writes the words back to
	 * the StrokeHub.
	 */
	private boolean useWordsCache;
	/**
	 * Number of words when they were loaded or taken from the StrokeHub; onPageChanged compares
	 * its first argument with it.
	 */
	private int wordCount = 0;
	/**
	 * Cancelling the save dialog stops the task and drops it, so the next saveFile builds a fresh
	 * one; the note stays unsaved.
	 */
	DialogInterface.OnCancelListener saveCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			saved = false;
			dialog.dismiss();
			if (saveTask != null) {
				saveTask.cancel(true);
				saveTask = null;
			}
		}
	};
	/**
	 * Same as the save cancel listener, but for the load task and its dialog.
	 */
	DialogInterface.OnCancelListener loadCancelListener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			saved = false;
			dialog.dismiss();
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
	};
	Exporter exporter = new Exporter();

	/**
	 * Builds a LoadTask only when there is none or the last one finished. A call during a running
	 * load only shows a toast, so two loads never run side by side.
	 */
	void loadFile(final File file) {
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog loadDialog = LoadingDialog.getInstance(getString(R.string.load_file),
					getString(R.string.loading));
			loadDialog.cancelListener = loadCancelListener;
			loadTask = new LoadTask(getActivity(), loadDialog, new TaskCallback() {
				@Override
				public void onFinish(Object result) {
					// currentFile changes only on success, so a failed or cancelled load keeps the
					// old save target.
					currentFile = file;
					List list = (List) result;
					// With an empty result the words stay as they were, but the scrawl of the
					// current page is still loaded.
					if (list.size() > 0) {
						Pair pair = (Pair) list.get(0);
						editorSurface.setWords((List) pair.second);
						wordCount = ((List) pair.second).size();
						editorSurface.setCallBack(null);
						editorSurface.setCallBack(editCallback);
					}
					// Uses currentPage + 1 as the page key, the same key saveFile and
					// saveViewState use for scrawl files.
					loadScrawl(editorSurface.getRichWordHelper().currentPage + 1);
					editorSurface.getRichWordHelper().setCursor(Integer.MAX_VALUE);
					saved = true;
					loadTask = null;
				}

				@Override
				public void onStart() {
					saved = false;
				}

				@Override
				public void onError() {
					saved = false;
				}
			});
		}

		// PENDING means the task was just built; a FINISHED task never reaches here because the
		// check above replaced it.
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

	/**
	 * Inflates the layout and wires each button to onClick. Paging, space, enter and delete also
	 * get repeatTouchListener, so holding them repeats. A HandwritePatchView is added as the
	 * writer.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		editorView = (ViewGroup) inflater.inflate(R.layout.fragment_editor, null);
		// The inTable view exists only in some layouts; in those, the more buttons are not wired.
		if (editorView.findViewById(R.id.inTable) != null) {
			inTable = true;
		}
		pagesView = (TextView) editorView.findViewById(R.id.pages);
		pagesView1 = (TextView) editorView.findViewById(R.id.pages1);
		editorLayout = editorView.findViewById(R.id.editorLayout);
		handwritePanelExtra = editorView.findViewById(R.id.handwritePanelExtra);
		scrawlPanelExtra = editorView.findViewById(R.id.scrawlPanelExtra);
		editorView.findViewById(R.id.enterBtn).setOnClickListener(this);
		editorView.findViewById(R.id.enterBtn).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.delBtn).setOnClickListener(this);
		editorView.findViewById(R.id.delBtn).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.spaceBtn).setOnClickListener(this);
		editorView.findViewById(R.id.spaceBtn).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.handwrite).setOnClickListener(this);
		editorView.findViewById(R.id.nextPageBtn).setOnClickListener(this);
		editorView.findViewById(R.id.nextPageBtn).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.prevPageBtn).setOnClickListener(this);
		editorView.findViewById(R.id.prevPageBtn).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.patchInsertPic).setOnClickListener(this);
		ToggleButton linesToggleButton = (ToggleButton) editorView.findViewById(R.id.patchLinesEnableBtn);
		linesToggleButton.setOnCheckedChangeListener(new MultiLinesCheckListener(this));
		editorView.findViewById(R.id.wordPaletteBtn).setOnClickListener(this);
		editorView.findViewById(R.id.patchFontSize).setOnClickListener(this);
		editorView.findViewById(R.id.patchFontStrokeWidth).setOnClickListener(this);
		editorView.findViewById(R.id.clearBtn).setOnClickListener(this);
		editorView.findViewById(R.id.strokeWidthBtn).setOnClickListener(this);
		editorView.findViewById(R.id.paletteBtn).setOnClickListener(this);
		editorView.findViewById(R.id.scrawl).setOnClickListener(this);
		editorView.findViewById(R.id.nextPageBtn1).setOnClickListener(this);
		editorView.findViewById(R.id.nextPageBtn1).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.prevPageBtn1).setOnClickListener(this);
		editorView.findViewById(R.id.prevPageBtn1).setOnTouchListener(repeatTouchListener);
		editorView.findViewById(R.id.eraseBtn).setOnClickListener(this);
		editorView.findViewById(R.id.penType).setOnClickListener(this);
		editorView.findViewById(R.id.strokeType).setOnClickListener(this);
		if (!inTable) {
			editorView.findViewById(R.id.more).setOnClickListener(this);
			editorView.findViewById(R.id.more1).setOnClickListener(this);
		}

		editorSurface = (EditorSurfaceView) editorView.findViewById(R.id.editorSurfaceView);
		// Labels start at page 1 of 1 until the first page callback arrives.
		updatePageText(pagesView, 1, 1);
		updatePageText(pagesView1, 1, 1);
		FrameLayout writerContainer = (FrameLayout) editorView.findViewById(R.id.writerContainer);
		writer = new HandwritePatchView(getActivity(), HandwriteParser.class);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		writerContainer.addView(writer, lp);
		BGFrameLayout bGRFrameLayout = (BGFrameLayout) editorView.findViewById(R.id.bg);
		writer.setOnParseFinishListener(this);
		writer.setParseLevel(ParseMode.FATEST);
		writer.lineConfig.setScale(AnotherWriter.scale);
		writer.setFontScale(1.0f);
		writer.setFontStrokeSize(1);
		// Always true for the writer just built. The patch's own width and height are applied back
		// to it.
		if (writer instanceof HandwritePatchView) {
			HandwritePatchView w = (HandwritePatchView) writer;
			w.setBGFrameLayout(bGRFrameLayout);
			w.setPatchSize(w.getPatchWidth(), w.getPatchHeight());
		}
		writer.setSimpleOnGestureListener(new GestureDetector.SimpleOnGestureListener() {

			// moves the cursor to the word under the tap
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				EditorSurfaceView surface = editorSurface;
				PageLayout layout = surface.pageLayout;
				int lineCount = layout.lines.size();
				// Converts the tap to content coordinates: x moves left by scrollX, y down by
				// scrollY.
				float tapX = e.getX() - layout.scrollX;
				float tapY = e.getY() + layout.scrollY;
				// If the tap is below every line, the hit falls back to endIndex for both the
				// cursor and the word.
				int end = layout.endIndex;
				int line = 0;
				Pair<Integer, Integer> hit;
				findHit:
				while (true) {
					if (line >= lineCount) {
						hit = Pair.create(end, end);
						break;
					}
					LineInfo lineInfo = layout.lines.get(line);
					PointF origin = lineInfo.origin;
					// A line's height runs to the next line's origin; the last line's height runs
					// to the content height.
					float lineHeight = line + 1 < layout.lines.size()
							? layout.lines.get(line + 1).origin.y - origin.y
							: layout.contentHeight - origin.y;
					// tapY already holds the scroll, so it is matched against the line's own span.
					if (tapY >= origin.y && tapY < lineHeight + origin.y) {
						// A line covers the words from its startIndex up to the next line's
						// startIndex, or up to itemCount for the last line.
						int index = lineInfo.startIndex;
						if (line + 1 >= lineCount) {
							end = layout.itemCount;
						} else {
							end = layout.lines.get(line + 1).startIndex;
						}
						float left = origin.x;
						while (index < end) {
							Stroke word = layout.words.get(index);
							// Words wider than maxWordWidth are measured at that width, matching
							// the layout.
							int width = Math.min(word.getWidth(), layout.maxWordWidth);
							// A tap on the left half of a word puts the cursor before it, and one
							// on the right half puts it after. For a word at left 100 with width
							// 40: a tap at 110 gives (i, i), 130 gives (i + 1, i), and 145 moves
							// on to the next word at left 140. A line break word matches here at
							// once.
							if (tapX >= left && tapX < width / 2 + left || word.getType() == StrokeType.BREAKLINE) {
								hit = Pair.create(index, index);
								break findHit;
							}
							if (tapX >= left && tapX < width + left || word.getType() == StrokeType.BREAKLINE) {
								hit = Pair.create(index + 1, index);
								break findHit;
							}
							index++;
							left = width + left;
						}
					}
					// A tap inside a line but right of its last word falls through here. end then
					// holds the next line's start, and the final check uses that as the hit.
					line++;
				}
				// hit.second picks the word that gets the tap, and hit.first is the new cursor
				// position.
				Stroke tapped = surface.wordEditor.getWord(hit.second);
				if (tapped != null) {
					tapped.onTapped(surface.getContext());
				}
				surface.wordEditor.setCursor(hit.first);
				return true;
			}
		});
		editorSurface.setCallBack(editCallback);

		return editorView;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 101 is the image chooser started by patchInsertPic; any other result or a cancel
		// is ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 101) {
			// asyncTask to process image resources
			new ImagePickTask(this, data).execute();
		}
	}

	public static EditorFragment newInstance() {
		return new EditorFragment();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across activity recreation, so the tasks, handler, savedState
		// and cache survive it.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		ActivityManager am = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
		int memoryClass = am.getMemoryClass();
		// The cache size is 0.03 of the memory class: 64 gives round(1.92) = 2 MB of bitmaps.
		float cacheSize = 0.03f;
		int cacheSizeInByte = Math.round(cacheSize * memoryClass);
		bitmapCache = BitmapUtils.newCache(cacheSizeInByte);
		// Holding a wired button calls onClick again for each repeat, so delete, space, enter and
		// paging keep going.
		repeatTouchListener = new RepeatTouchListener() {
			{
				this.delay = 5L;
			}

			@Override
			public void onRepeat(View view) {
				EditorFragment.this.onClick(view);
			}
		};
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(getResources().getColor(android.R.color.darker_gray));
		textPaint.setStyle(Paint.Style.FILL);
		// Text size is two fifths of the writer's line height, and the stroke is 1 dp in pixels.
		textPaint.setTextSize(AnotherWriter.lineHeight * 2.0f / 5.0f);
		Resources r = getActivity().getResources();
		textPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, r.getDisplayMetrics()));
		// background thread whose looper runs the scrawl load and save jobs
		if (handlerThread == null) {
			// Started once per instance. onDestroy() quits its looper and clears the field, so a later
			// create starts a new thread.
			handlerThread = new LooperThread(this, TAG);
			handlerThread.start();
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.editor, menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Menu actions act on the fragment in R.id.container; the setting case uses this
		// instance's writer.
		EditorFragment editor = (EditorFragment) getFragmentManager().findFragmentById(R.id.container);
		int id = item.getItemId();
		switch (id) {
			case R.id.broswerExport:
			case R.id.editorExport:
				// Export writes directly only when the note is saved and the scrawl unmodified.
				// Otherwise it saves first, and ExportAfterSaveCallback exports when the save
				// finishes.
				if (editor.isContentEmpty()) {
					Toast.makeText(editor.getActivity(), R.string.content_is_empty, Toast.LENGTH_SHORT).show();
				} else {
					if (editor.isSaved() && !editor.modified) {
						editor.exporter.export(editor.getActivity(), editor.editorSurface.getRichWordHelper(), editor.currentFile);
					} else {
						editor.saveFile(new ExportAfterSaveCallback(editor));
					}
				}
				MobclickAgent.onEvent(getActivity(), "export");
				break;
			case R.id.newFile:
				if (!editor.isSaved()) {
					final int mode = NewFileMode.CREATE;
					AlertDialog.Builder builder = new AlertDialog.Builder(editor.getActivity());
					// Negative keeps everything, positive saves and then clears, neutral clears
					// without saving; the listener of each button holds the editor.
					builder.setNegativeButton(R.string.cancel, new DismissDialogListener(editor))
							.setTitle(R.string.save_file)
							.setMessage(R.string.forget_save);
					switch (mode) {
						case NewFileMode.CREATE:
							builder.setPositiveButton(R.string.create_and_save, new CreateAndSaveListener(editor))
									.setNeutralButton(R.string.create_and_donot_save, new DiscardChangesListener(editor));
							break;
						case NewFileMode.LOAD:
							builder.setPositiveButton(R.string.load_and_save, new LoadAndSaveListener(editor, editor.pendingFile))
									.setNeutralButton(R.string.load_and_donot_save, new LoadWithoutSavingListener(editor, editor.pendingFile));
							break;
						default:
							break;
					}
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					// A saved or empty note is cleared at once, with no dialog.
					editor.saved = false;
					editor.currentFile = null;
					editor.editorSurface.getRichWordHelper().clear();
				}
				MobclickAgent.onEvent(getActivity(), "newFile");
				break;
			case R.id.saveFile:
				// A null callback makes saveFile use its default one, which marks the note saved.
				editor.saveFile(null);
				MobclickAgent.onEvent(getActivity(), "saveFile");
				break;
			case R.id.setting:
				// The dialog is built once and reused; each opening refills its arguments from the
				// current patch view's settings.
				if (settingsDialog == null) {
					settingsDialog = new AdjustPatchFragment();
				}
				if (writer instanceof HandwritePatchView) {
					final HandwritePatchView hwPatchView = (HandwritePatchView) writer;
					Bundle b = new Bundle();
					b.putFloat("curWidth", hwPatchView.getPatchWidth());
					b.putFloat("curHeight", hwPatchView.getPatchHeight());
					b.putInt("adjustTime", hwPatchView.getWriteFinishTime());
					b.putInt("patchLines", hwPatchView.getPatchLines());
					b.putBoolean("autoClear", hwPatchView.isAutoClear());
					b.putBoolean("enableWidth", hwPatchView.isEnableWidth());
					b.putInt("avgPos", hwPatchView.getAvgPos());
					b.putBoolean("enable_avg", hwPatchView.enableAvg);
					settingsDialog.setArguments(b);
					settingsDialog.patchView = hwPatchView;
					settingsDialog.show(getFragmentManager(), "");
				}
				MobclickAgent.onEvent(getActivity(), "setting");
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	protected final void restoreViewState(Bundle savedInstanceState) {
		super.restoreViewState(savedInstanceState);
		// savedState is null when no saveViewState ran on this instance, and then nothing is
		// restored.
		if (savedState != null) {
			editorSurface.setWords(savedState.words);
			editorSurface.setCurPosition(savedState.position);
			loadScrawl(editorSurface.getRichWordHelper().currentPage + 1);
		}
	}

	@Override
	protected final void saveViewState(Bundle outState) {
		super.saveViewState(outState);
		savedState = new SavedState();
		savedState.position = editorSurface.getCurPosition();
		savedState.words = editorSurface.getWords();
		// The shown page's scrawl is queued for saving as well, and restoreViewState reloads it.
		saveScrawl(editorSurface.getRichWordHelper().currentPage + 1);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.edit:
				switchMode(EditorMode.TYPING, EditorMode.NONE);
				break;
			case R.id.delBtn:
				editorSurface.wordEditor.deleteWord();
				break;
			case R.id.spaceBtn: {
				EditorSurfaceView surface = editorSurface;
				int cursor = surface.wordEditor.cursor;
				surface.wordEditor.insert(cursor, StrokeParser.create(StrokeType.SPACE));
				break;
			}
			case R.id.enterBtn: {
				EditorSurfaceView surface = editorSurface;
				int cursor = surface.wordEditor.cursor;
				surface.wordEditor.insert(cursor, StrokeParser.create(StrokeType.BREAKLINE));
				break;
			}
			case R.id.patchFontSize: {
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences("settings", 0);
				if (fontSizePopup == null) {
					TextView label = new TextView(context);
					label.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					label.setTextColor(Color.WHITE);
					label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
					label.setGravity(Gravity.CENTER);
					String format = getString(R.string.fontSizeSet);
					AppCompatSeekBar seekBar = new AppCompatSeekBar(context);
					seekBar.setMax(180);
					seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this, label, format, prefs));
					// Progress 0..180 maps to font size 20..200. The start is the stored word_size
					// or else the writer's scale times 100; a scale of 1.0 starts at progress 80.
					seekBar.setProgress(prefs.getInt("word_size", (int) (writer.getFontScale() * 100.0f)) - 20);
					seekBar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
					int width = (int) DisplayUtil.dpToPx(context, 260.0f);
					int height = (int) DisplayUtil.dpToPx(context, 60.0f);
					LinearLayout layout = new LinearLayout(context);
					layout.setGravity(Gravity.CENTER);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(label);
					layout.addView(seekBar);
					// Focusable popup; the background drawable lets a touch outside close it.
					fontSizePopup = new PopupWindow(layout, width, height, true);
					fontSizePopup.setBackgroundDrawable(new BitmapDrawable());
					fontSizePopup.setOutsideTouchable(true);
					fontSizePopup.setOnDismissListener(new FontSizePopupDismissListener(this));
				}
				// A second press on the same button closes the popup instead of showing it again.
				if (fontSizePopup.isShowing()) {
					fontSizePopup.dismiss();
					break;
				}
				fontSizePopup.showAsDropDown(v);
				break;
			}
			case R.id.patchInsertPic:
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				Intent wrapperIntent = Intent.createChooser(intent,
						getString(R.string.select_picture));
				// The picked image comes back in onActivityResult as request 101.
				startActivityForResult(wrapperIntent, 101);
				hidePanels();
				break;
			case R.id.wordPaletteBtn:
				if (wordPaletteView == null) {
					wordPaletteView = new ColorPopup(getActivity(), new ColorPopup.ColorListener() {
						@Override
						public void onColorSelected(int color) {
							// Keeps only the RGB bits as a six-digit hex string, so alpha is
							// dropped: 0x80FF0000 gives #FF0000.
							writer.setStrokeColor(String.format("#%06X", (0xFFFFFF & color)));
							hidePanels();
						}
					});
				}
				wordPaletteView.show(v);
				break;
			case R.id.handwrite:
				switchMode(EditorMode.HANDWRITE, EditorMode.TYPING);
				break;
			case R.id.patchFontStrokeWidth: {
				Context context = getActivity();
				SharedPreferences prefs = context.getSharedPreferences("settings", 0);
				String format = getString(R.string.fontStrokeSet);
				if (fontStrokePopup == null) {
					TextView label = new TextView(context);
					label.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					label.setTextColor(Color.WHITE);
					label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
					label.setGravity(Gravity.CENTER);
					AppCompatSeekBar seekBar = new AppCompatSeekBar(context);
					seekBar.setMax(10);
					seekBar.setOnSeekBarChangeListener(new FontStrokeSeekListener(this, label, format, prefs));
					// Subtracts 1 because FontStrokeSeekListener shows progress + 1, so a stored 3
					// starts the bar at 2.
					int progress = prefs.getInt("word_stroke_size", writer.getFontStrokeSize()) - 1;
					if (progress <= 0) {
						// change the progress twice so the listener also fires for 0
						seekBar.setProgress(1);
						seekBar.setProgress(0);
					} else {
						seekBar.setProgress(progress);
					}
					seekBar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
					int width = (int) DisplayUtil.dpToPx(context, 260.0f);
					int height = (int) DisplayUtil.dpToPx(context, 60.0f);
					LinearLayout layout = new LinearLayout(context);
					layout.setGravity(Gravity.CENTER);
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.addView(label);
					layout.addView(seekBar);
					fontStrokePopup = new PopupWindow(layout, width, height, true);
					fontStrokePopup.setBackgroundDrawable(new BitmapDrawable());
					fontStrokePopup.setOutsideTouchable(true);
					fontStrokePopup.setOnDismissListener(new FontStrokePopupDismissListener(this));
				}
				if (fontStrokePopup.isShowing()) {
					fontStrokePopup.dismiss();
					break;
				}
				fontStrokePopup.showAsDropDown(v);
				break;
			}
			case R.id.prevPageBtn:
			case R.id.prevPageBtn1:
				editorSurface.wordEditor.prevPage();
				break;
			case R.id.nextPageBtn:
			case R.id.nextPageBtn1:
				editorSurface.wordEditor.nextPage();
				break;
			case R.id.more:
				handwritePanelExtra.setVisibility(handwritePanelExtra.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
			case R.id.penType: {
				if (penTypeView == null) {
					penTypeView = new PenTypePopup(getActivity(), new PenTypePopup.PenTypeListener() {
						@Override
						public final void onSelect(PenType penType) {
							editorSurface.setScrawlPenType(penType);
							hidePanels();
						}
					});
				}
				PenTypePopup penTypePopup = penTypeView;
				// The pen type list is built once and stays anchored to the view that first opened
				// it.
				if (penTypePopup.popup == null) {
					penTypePopup.popup = new ListPopupWindow(penTypePopup.context);
					penTypePopup.popup.setBackgroundDrawable(new ColorDrawable(penTypePopup.context.getResources().getColor(R.color.colorPrimary)));
					penTypePopup.popup.setWidth((int) DisplayUtil.dpToPx(penTypePopup.context, 160.0f));
					penTypePopup.popup.setHeight((int) DisplayUtil.dpToPx(penTypePopup.context, 120.0f));
					penTypePopup.popup.setAdapter(new SimpleAdapter(penTypePopup.context, penTypePopup.items,
							R.layout.item_view_pen_type, new String[]{"label"}, new int[]{R.id.penType}));
					penTypePopup.popup.setAnchorView(v);
					penTypePopup.popup.setOnItemClickListener(penTypePopup);
				}
				if (penTypePopup.popup.isShowing()) {
					penTypePopup.popup.dismiss();
					break;
				}
				penTypePopup.popup.show();
				break;
			}
			// Clearing counts as a scrawl edit, so the next save writes the now empty page.
			case R.id.clearBtn:
				editorSurface.clearScrawl();
				editorSurface.invalidateScrawl();
				modified = true;
				break;
			case R.id.strokeWidthBtn: {
				Context context = getActivity();
				if (strokeWidthPopup == null) {
					AppCompatSeekBar seekBar = new AppCompatSeekBar(context);
					seekBar.setMax(20);
					seekBar.setOnSeekBarChangeListener(new ScrawlWidthSeekListener(this));
					seekBar.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
					int width = (int) DisplayUtil.dpToPx(context, 260.0f);
					int height = (int) DisplayUtil.dpToPx(context, 50.0f);
					strokeWidthPopup = new PopupWindow(seekBar, width, height, true);
					strokeWidthPopup.setBackgroundDrawable(new BitmapDrawable());
					strokeWidthPopup.setOutsideTouchable(true);
				}
				if (strokeWidthPopup.isShowing()) {
					strokeWidthPopup.dismiss();
					break;
				}
				((AppCompatSeekBar) strokeWidthPopup.getContentView())
						.setProgress((int) (editorSurface.getMinWidth()
						/ context.getResources().getDisplayMetrics().density) - 1);
				strokeWidthPopup.showAsDropDown(v);
				break;
			}
			case R.id.eraseBtn:
				initRect2();
				break;
			case R.id.paletteBtn:
				if (paletteView == null) {
					paletteView = new ColorPopup(getActivity(), new ColorPopup.ColorListener() {
						@Override
						public void onColorSelected(int color) {
							editorSurface.setScrawlPenColor(color);
						}
					});
				}
				paletteView.show(v);
				break;
			case R.id.scrawl:
				switchMode(EditorMode.TYPING, EditorMode.HANDWRITE);
				break;
			case R.id.more1:
				scrawlPanelExtra.setVisibility(scrawlPanelExtra.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				break;
		}
		//这个集合里面是点击后需要隐藏的控件id，
		int[] list = {
				R.id.delBtn, R.id.spaceBtn, R.id.enterBtn, R.id.handwrite, R.id.prevPageBtn, R.id.nextPageBtn,
				R.id.prevPageBtn1, R.id.nextPageBtn1, R.id.clearBtn, R.id.strokeWidthBtn, R.id.eraseBtn, R.id.paletteBtn
				, R.id.scrawl
		};
		// After any listed button, the extra option panels close.
		for (int i : list) {
			if (v.getId() == i) {
				hidePanels();
			}
		}
	}

	// switches the scrawl pen to erasing
	private void initRect2() {
		EditorSurfaceView surface = editorSurface;
		// The CLEAR transfer mode makes the scrawl paint wipe pixels instead of drawing them.
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		surface.scrawlPaint.setXfermode(xfermode);
		surface.scrawlPenType = PenType.PENCIL;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the patch size and line count from the view's own values after the
		// configuration change.
		if (writer instanceof HandwritePatchView) {
			HandwritePatchView w = (HandwritePatchView) writer;
			w.setPatchSize(w.getPatchWidth(), w.getPatchHeight());
			w.setPatchLines(w.getPatchLines());
		}
	}

	/**
	 * Hands the dialogs found by tag to the tasks that survived recreation and gives them this
	 * instance's cancel listeners.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		LoadingDialog saveDialog = (LoadingDialog) getActivity().getFragmentManager().findFragmentByTag("dataSaver");
		if (saveTask != null && saveDialog != null) {
			saveDialog.cancelListener = saveCancelListener;
			saveTask.dialog = saveDialog;
		}
		LoadingDialog loadDialog = (LoadingDialog) getActivity().getFragmentManager().findFragmentByTag("showLoad");
		if (loadTask != null && loadDialog != null) {
			loadDialog.cancelListener = loadCancelListener;
			loadTask.dialog = loadDialog;
		}
	}

	@Override
	public final void onPause() {
		// Saves when the words are unsaved or the scrawl was modified; an empty note with a
		// modified scrawl reaches saveFile only to get its toast.
		if (!isSaved() || modified) {
			saveFile(null);
		}
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		editorSurface.release();
		if (handlerThread != null) {
			// quitSafely, from API 18, still runs jobs already due, such as queued scrawl saves;
			// quit discards them.
			if (Build.VERSION.SDK_INT >= 18) {
				handler.getLooper().quitSafely();
			} else {
				handler.getLooper().quit();
			}
			handlerThread = null;
			handler = null;
		}
	}

	@Override
	protected final void loadInitialData() {
		super.loadInitialData();
		// Three starts: words from the StrokeHub, a file to load, or a new typing document.
		Bundle args = getArguments();
		// getArguments must be non-null here, or this line throws.
		fileDirId = args.getString("file_dir_id");
		pendingFile = (File) args.getSerializable("sf_load_file");
		useWordsCache = args.getBoolean("use_words_cache");
		if (useWordsCache) {
			// no page callbacks while the cached words are set
			editorSurface.setCallBack(null);
			currentFile = pendingFile;
			editorSurface.setWords(StrokeHub.getInstance().strokes);
			editorSurface.getRichWordHelper().setCursor(Integer.MAX_VALUE);
			saved = true;
			wordCount = editorSurface.getWords().size();
			editorSurface.setCallBack(editCallback);
			loadScrawl(editorSurface.getRichWordHelper().currentPage + 1);
			// The StrokeHub is emptied only in WORDS mode; in other modes its words stay after
			// being taken.
			if (AnotherWriter.mode == AnotherWriter.Mode.WORDS) {
				StrokeHub.getInstance().clear();
			}
		} else if (pendingFile != null) {
			// A NONE target leaves the views as they are while the file loads.
			switchMode(EditorMode.NONE, EditorMode.NONE);
			loadFile(pendingFile);
		} else {
			switchMode(EditorMode.TYPING, EditorMode.NONE);
		}
	}

	/**
	 * An empty note counts as saved, so starting a new note asks nothing and pausing does not save
	 * it.
	 */
	public final boolean isSaved() {
		return saved || isContentEmpty();
	}

	/**
	 * Refuses an empty note with a toast. A new SaveTask is built only when there is none or the
	 * last one finished, and it starts only while PENDING. A call during a running save therefore
	 * starts nothing, and its callback is not used.
	 */
	public final void saveFile(TaskCallback callback) {
		if (isContentEmpty()) {
			Toast.makeText(getActivity(), R.string.content_is_empty,
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (saveTask == null
				|| saveTask.getStatus() == AsyncTask.Status.FINISHED) {
			LoadingDialog saveDialog = LoadingDialog.getInstance(getString(R.string.save_file),
					getString(R.string.saving));
			saveDialog.cancelListener = saveCancelListener;
			if (callback == null) {
				// Only this default callback clears saveTask; after a custom callback, the
				// FINISHED check above replaces the task on the next call.
				callback = new TaskCallback() {
					@Override
					public void onFinish(Object result) {
						saved = true;
						saveTask = null;
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onError() {
						saved = false;
					}
				};
			}
			saveTask = new SaveTask(getActivity(), saveDialog, callback, fileDirId);
		}
		// The file must be named before the scrawl saver below takes its directory and base name.
		ensureCurrentFile();
		if (saveTask.getStatus() == AsyncTask.Status.PENDING) {
			int currentPage = editorSurface.getRichWordHelper().currentPage;
			// Only the shown page's scrawl goes with this save; other pages were queued when they
			// were left.
			ScrawlSaver scrawlSaver = new ScrawlSaver(getSaveDir(), getBaseName(), String.valueOf(currentPage + 1),
					modified, null, editorSurface.getTransparentSignatureBitmap());
			saveTask.scrawlSavers.add(scrawlSaver);
			List<Stroke> words = editorSurface.getRichWordHelper().getItems();
			// Words go back into the StrokeHub when the editor was opened from it.
			if (useWordsCache) {
				StrokeHub.getInstance().setStrokes(words);
			}
			if (ExecutorUtil.canUseExecutor()) {
				saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Pair.create(currentFile, words));
			} else {
				saveTask.execute(Pair.create(currentFile, words));
			}
		}
	}

	/**
	 * Opens the picture size dialog on the given item. Confirming it marks the note unsaved and
	 * refreshes the word layout.
	 */
	public final void editPicture(PictureItem picture) {
		ThumbSizeDialogFragment fsDialog = new ThumbSizeDialogFragment();
		fsDialog.seekSettings = picture;
		fsDialog.dismissListener = new ThumbSizeDialogFragment.DismissListener() {
			@Override
			public final void onResult(boolean ok) {
				if (ok) {
					saved = false;
					editorSurface.wordEditor.refresh();
				}
			}
		};
		fsDialog.show(getFragmentManager(), "picEdit");
	}

	@Override
	public final void onParseFinish(List<Stroke> words) {
		// A null list from the writer inserts nothing and leaves saved unchanged.
		if (words != null) {
			EditorSurfaceView surface = editorSurface;
			int cursor = surface.wordEditor.cursor;
			surface.wordEditor.insert(cursor, words);
			saved = false;
		}
	}

	/**
	 * Snapshot taken by saveViewState and read back by restoreViewState on this retained instance.
	 */
	private static final class SavedState {
		List<Stroke> words;
		int position;
	}
}
