/*
 * Extends Material's TabLayout so each tab can be inflated from a caller-given layout holding a
 * title TextView, and adds pager-style setters that forward to TabLayout and ViewPager.
 * setCustomTabView must run before tabs are added, which setViewPager does through
 * setupWithViewPager, because addTab inflates only when a layout id is set.
 */
package com.bratavio.agendadoestudanteplus.CustomViews.TabLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Material's TabLayout with the calls MainActivity makes: tabs drawn from a custom layout.
 */
public class SlidingTabLayout extends TabLayout {
    /**
     * 0 means no custom layout, so tabs keep TabLayout's default view.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        setupWithViewPager(viewPager);
    }

    /**
     * Needs setViewPager first, since viewPager is null until then.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    public void setSelectedIndicatorColors(int color) {
        setSelectedTabIndicatorColor(color);
    }

    /**
     * super only updates TabLayout's colour list; custom tab views do not follow it, so each tab's
     * title is recoloured from getTabTextColors().
     */
    @Override
    public void setTabTextColors(int normalColor, int selectedColor) {
        super.setTabTextColors(normalColor, selectedColor);
        for (int i = 0; i < getTabCount(); i++) {
            View view = getTabAt(i).getCustomView();
            if (view != null) {
                ((TextView) view.findViewById(tabViewTextViewId)).setTextColor(getTabTextColors());
            }
        }
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        // Tabs that already carry a custom view are left alone.
        if (tabViewLayoutId != 0 && tab.getCustomView() == null) {
            // Not attached to this layout; the tab receives the view and TabLayout places it.
            View view = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, this, false);
            TextView title = view.findViewById(tabViewTextViewId);
            title.setText(tab.getText());
            title.setTextColor(getTabTextColors());
            tab.setCustomView(view);
        }
        super.addTab(tab, position, setSelected);
    }
}
