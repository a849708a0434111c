// Stand-in for the SwipeBack library: an AppCompatActivity that finishes when the user drags or
// flings to the right from the left edge of the screen.
package com.liuguangqiang.swipeback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Finishes on a horizontal drag from the edge strip that travels a quarter of the width, or a
 * fling of at least 48dp within 250 ms.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private static final int EDGE_DP = 24;

    private boolean tracking;
    private float startX;
    private float startY;

    /** LEFT, the only edge there is, is always the one tracked. */
    public void setDragEdge(SwipeBackLayout.DragEdge dragEdge) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                tracking = startX <= EDGE_DP * density;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - startX;
                boolean far = dx > getWindow().getDecorView().getWidth() / 4f;
                boolean fling = dx > 48 * density && ev.getEventTime() - ev.getDownTime() < 250;
                if (tracking && (far || fling) && dx > Math.abs(ev.getY() - startY)) {
                    // Finishes at once, unlike the library, which slides the page along with the
                    // finger.
                    finish();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
