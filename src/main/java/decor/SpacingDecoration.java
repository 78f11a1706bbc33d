/*
 * Gives every item half the spacing on each side, so two neighbours end a full spacing apart; with
 * includeEdge, the list's own padding supplies the outer half at the edges.
 */
package decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between a list's items; with includeEdge the list's edges get it too.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;

    public SpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving: a spacing of 9 gives 4 on each side, so neighbours sit 8 apart.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
        if (includeEdge && parent.getPaddingLeft() != half) {
            parent.setPadding(half, half, half, half);
        }
    }
}
