/*
 * Lets a ListView over-scroll vertically by up to 80 dp past its ends, a distance converted to
 * pixels once at construction.
 */
package com.melnovio.clean.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BounceListView extends ListView
{
    private static final int BOUNCE_DISTANCE_DP = 80;
    
    private Context context;
    /**
     * 80 dp times the display density, truncated: density 2.75 gives 220 px.
     */
    private int bounceHeightPx;
    
    public BounceListView(Context context)
    {
        super(context);
        this.context = context;
        initBounceHeight();
    }
    
    public BounceListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initBounceHeight();
    }
    
    public BounceListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initBounceHeight();
    }
    
    /**
     * Reads the context field, so each constructor sets that field before calling this.
     */
    private void initBounceHeight()
    {
        float density = context.getResources().getDisplayMetrics().density;
        bounceHeightPx = (int) (BOUNCE_DISTANCE_DP * density);
    }
    
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
        // Replaces only the vertical limit passed in by the framework with bounceHeightPx; the
        // horizontal limit and the other arguments pass through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, bounceHeightPx, isTouchEvent);
    }
}
