/*
 * Records the seek bar's 1-based value as a zero-based page index, and moves the curl view there
 * only when the user releases the thumb.
 */
package cn.obvarel.live.browser;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

final class SeekBarProgressListener implements DiscreteSeekBar.OnProgressChangeListener {
    final BrowserFragment fragment;
    private int pendingIndex;
    private boolean fromUser;

    SeekBarProgressListener(BrowserFragment fragment) {
        this.fragment = fragment;
        this.pendingIndex = 1;
        this.fromUser = false;
    }

    @Override
    public final void onProgressChanged(final DiscreteSeekBar seekBar, final int value,
                                        final boolean fromUser) {
        // A value of 5 gives index 4. fromUser is false for showPages' own setProgress calls, so
        // those never change the page.
        this.pendingIndex = value - 1;
        this.fromUser = fromUser;
    }

    @Override
    public final void onStartTrackingTouch(final DiscreteSeekBar seekBar) {
        // do nothing
    }

    @Override
    public final void onStopTrackingTouch(final DiscreteSeekBar seekBar) {
        // Uses whatever the last value change recorded, so a touch that changes nothing keeps the
        // earlier index and flag.
        if (this.fromUser) fragment.curlView.setCurrentIndex(this.pendingIndex);
    }
}
