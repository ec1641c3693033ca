package widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LinearLayoutParams extends LinearLayout.LayoutParams {

    /**
     * A missing layout_width or layout_height falls back to WRAP_CONTENT. Only attributes actually
     * present in the array are read as dimensions, so MATCH_PARENT and fixed sizes pass through
     * unchanged.
     */
    @Override
    public final void setBaseAttributes(final TypedArray array, final int widthAttr, final int heightAttr) {
        width = array.hasValue(widthAttr)
                ?array.getLayoutDimension(widthAttr, "layout_width")
                :ViewGroup.LayoutParams.WRAP_CONTENT;

        height = array.hasValue(heightAttr)
                ?array.getLayoutDimension(heightAttr, "layout_height")
                :ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Creates a new set of layout parameters with the specified width and height.
     *
     * @param width  the width, either {@link #MATCH_PARENT}, {@link #WRAP_CONTENT} or a fixed size in
     *               pixels
     * @param height the height, either {@link #MATCH_PARENT}, {@link #WRAP_CONTENT} or a fixed size
     *               in pixels
     */
    public LinearLayoutParams(int width, int height) {
        super(width, height);
    }

    /**
     * Creates a new set of layout parameters from the specified attributes.
     *
     * @param c the application environment
     * @param attrs the set of attributes from which to extract the layout
     *              parameters' values
     */
    public LinearLayoutParams(Context c, AttributeSet attrs) {

        // The superclass reads attributes through setBaseAttributes, so the WRAP_CONTENT fallback
        // applies to views inflated from XML.
        super(c, attrs);
    }
}
