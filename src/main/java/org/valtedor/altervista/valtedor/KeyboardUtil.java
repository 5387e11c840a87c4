package org.valtedor.altervista.valtedor;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * In a fullscreen window Android does not resize the layout for the soft keyboard. This pads the
 * bottom of the given view by the height the keyboard covers, so the focused field stays above it.
 */
public class KeyboardUtil {
    private View decorView;
    private View contentView;

    public KeyboardUtil(Activity act, View contentView) {
        this.decorView = act.getWindow().getDecorView();
        this.contentView = contentView;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // The visible frame is shorter than the decor view only while the keyboard is up.
            int diff = Math.max(decorView.getHeight() - r.bottom, 0);
            if (contentView.getPaddingBottom() != diff) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(),
                        contentView.getPaddingRight(), diff);
            }
        }
    };
}
