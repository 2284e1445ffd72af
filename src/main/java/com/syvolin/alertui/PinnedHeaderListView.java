/*
 * Draws the header of the section holding the topmost visible row over the top of a list backed by
 * a SectionedBaseAdapter, and routes taps on it. Each draw pass gets that header view from the
 * adapter and lays it out at the list's width. Touch dispatch then uses the header's height to
 * tell header gestures from list ones. Each event's x is kept in touchX for the nested click
 * listener.
 */
package com.syvolin.alertui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list of a SectionedBaseAdapter whose current section's header stays pinned at the top. Taps on a
 * header (pinned or in the list) are reported with their x.
 */
public class PinnedHeaderListView extends ListView {

    public interface HeaderClickListener {
        void onHeaderClick(View header, float x, int pos);
    }

    /**
     * Splits the flat row index into a section and an index within that section, sending header
     * rows to onSectionClick and item rows to onItemClick.
     */
    public abstract static class OnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int rawPosition, long id) {
            PinnedHeaderListView list = (PinnedHeaderListView) adapterView;
            SectionedBaseAdapter adapter = list.sectionedAdapter();
            int section = adapter.getSectionForPosition(rawPosition);
            if (adapter.isSectionHeader(rawPosition)) {
                onSectionClick(adapterView, view, section, id, list.touchX);
            } else {
                onItemClick(adapterView, view, section, adapter.getPositionInSectionForPosition(rawPosition), id);
            }
        }

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id, float x);
    }

    private HeaderClickListener headerClickListener;
    private View pinnedHeader;
    private int pinnedSection = -1;
    private float touchX;
    private boolean headerTouch;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderClickListener(HeaderClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    private SectionedBaseAdapter sectionedAdapter() {
        return (SectionedBaseAdapter) getAdapter();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = sectionedAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            pinnedHeader = null;
            return;
        }
        pinnedSection = adapter.getSectionForPosition(getFirstVisiblePosition());
        // Passing the last pinned view back as convertView lets the adapter reuse it instead of
        // inflating a header each frame; it is drawn at y 0, with no shift as the next header
        // nears.
        pinnedHeader = adapter.getSectionHeaderView(pinnedSection, pinnedHeader, this);
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
        pinnedHeader.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        touchX = e.getX();
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture, from the header height of the last draw; without a
            // listener, touches over the header go to the list.
            headerTouch = pinnedHeader != null && e.getY() < pinnedHeader.getHeight() && headerClickListener != null;
        }
        if (headerTouch) {
            if (e.getAction() == MotionEvent.ACTION_UP && pinnedHeader != null
                    && e.getY() < pinnedHeader.getHeight() && headerClickListener != null) {
                headerClickListener.onHeaderClick(pinnedHeader, e.getX(), pinnedSection);
            }
            // Each event of a gesture that began on the header is consumed, so the rows below
            // never see it.
            return true;
        }
        return super.dispatchTouchEvent(e);
    }
}
