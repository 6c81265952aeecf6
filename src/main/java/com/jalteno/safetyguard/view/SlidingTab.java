/*
 * Draws a scrollable row of text tabs, one for each page title of a ViewPager, and paints an
 * indicator, a bottom underline and dividers in onDraw. setViewPager must run once the pager
 * already has its adapter: it subscribes to page changes, rebuilds the tabs and syncs the
 * positions. Scroll callbacks only update currentPosition and currentPositionOffset and repaint,
 * while a selection recolours the tab text through updateTabStyles. The style setters follow the
 * same split: those that change tab views rerun updateTabStyles, and the others only invalidate.
 */
package com.jalteno.safetyguard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签栏：one tab per page title of a ViewPager, with an indicator under the current tab that
 * follows the pager as it scrolls. Tapping a tab shows its page.
 */
public class SlidingTab extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;

    /**
     * The page the pager is scrolling from and how far it has moved toward the next one, from 0 up
     * to but not reaching 1; onDraw reads both to place the indicator.
     */
    private int currentPosition = 0;
    private float currentPositionOffset = 0f;
    /**
     * The settled page, whose tab gets selectedTextColor; it changes on selection only, never
     * during a drag.
     */
    private int selectedPosition = 0;

    private boolean shouldExpand = false;
    private int dividerColor = 0x1A000000;
    private int underlineColor = 0x1A000000;
    private int indicatorColor = 0xFF666666;
    /**
     * These three are raw pixels: onDraw subtracts the heights from the view height, and
     * updateTabStyles applies the text size in px units.
     */
    private int underlineHeight = 2;
    private int indicatorHeight = 8;
    private int textSize = 24;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;
    /**
     * Converted from 24 dp and 12 dp once at construction, so a density of 2 gives 48 px of side
     * padding per tab and a 24 px divider inset.
     */
    private final int tabPadding;
    private final int dividerPadding;

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the tab container to at least the view's width, so expanded tabs
        // can share it. Clearing will-not-draw makes onDraw run for this container view.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Clearing first keeps a second call from stacking duplicate tabs; titles and count are
        // read only here, so later adapter changes show only after another call.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starts the indicator and the highlighted tab on the pager's current page before any
        // callback arrives.
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured per tab, so each tab always selects its own page.
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Expanded tabs get width 0 with weight 1 and split the container evenly, for example
            // 300 px each for three tabs in 900 px; otherwise each tab wraps its text.
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            // A resource id of 0, the default, leaves the tab with no background.
            tab.setBackgroundResource(tabBackgroundResId);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int tabCount = tabsContainer.getChildCount();
        if (tabCount == 0) {
            return;
        }
        int height = getHeight();

        // The indicator slides from the current tab towards the next one as the pager scrolls.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // Example: with an offset of 0.25, a current tab spanning 0 to 200 and the next spanning
        // 200 to 500, the indicator runs from 50 to 275. The last tab has no next tab, so it is
        // never interpolated.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            left += currentPositionOffset * (nextTab.getLeft() - left);
            right += currentPositionOffset * (nextTab.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);

        paint.setColor(underlineColor);
        // The underline spans the container's full width, including tabs scrolled out of view.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);

        paint.setColor(dividerColor);
        // Each divider sits at the right edge of every tab except the last, inset dividerPadding
        // from the top and the bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, paint);
        }
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        updateTabStyles();
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        invalidate();
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        updateTabStyles();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabStyles();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackgroundResId = resId;
        updateTabStyles();
    }
}
