/*
 * Adds a gap of m_space pixels below each row of a RecyclerView except the last adapter item, and,
 * when built with a drawable, paints that drawable across each gap. getItemOffsets reserves the
 * space during layout and onDraw fills the same band beneath each attached child, so both test the
 * same position bound and must be changed together.
 */
package com.renvevik.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the rows of a vertical list, optionally filled with a divider drawable. The
 * last row gets no space below it.
 */
public class ListDecoration extends RecyclerView.ItemDecoration {
    private final int m_space;
    private Drawable m_divider = null;

    public ListDecoration(int space) {
        m_space = space;
    }

    /**
     * The drawable is resolved once here; the plain constructor leaves m_divider null, which makes
     * onDraw draw nothing and keeps only the spacing.
     */
    public ListDecoration(Context context, @DrawableRes int divider, int space) {
        this(space);
        m_divider = ContextCompat.getDrawable(context, divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With 5 items, positions 0 to 3 get the gap and 4 does not; a view with no adapter
        // position gives -1, which is below the bound and so still gets space.
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = m_space;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (m_divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // The band starts below the child's bottom margin, where the reserved offset
                // begins, and spans the parent's width inside its padding.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                m_divider.setBounds(left, top, right, top + m_space);
                m_divider.draw(c);
            }
        }
    }
}
