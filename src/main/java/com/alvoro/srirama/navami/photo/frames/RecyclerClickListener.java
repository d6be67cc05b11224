/*
 * Reports single taps on RecyclerView children to a listener, passing the child view and its
 * adapter position. Every touch is passed on, so scrolling is unaffected.
 */
package com.alvoro.srirama.navami.photo.frames;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {


    private OnItemClickListener listener;

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, final OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true marks a completed tap, so gestureDetector.onTouchEvent returns true
            // on the up event that ends it.
            @Override public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}

    @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a child that is being removed
            // or not yet laid out.
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Never intercepts, so the RecyclerView and its children still handle the same events.
        return false;
    }

    @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}
}
