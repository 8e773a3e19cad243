/*
 * Inflates the calendar price layout, keeps handles to its calendar container, month container and
 * the two close icons, and exposes the root as this fragment's container. It turns off overscroll
 * on the scroll view where the platform supports it. The title listener is only stored here.
 */
package com.raltalia.landlord.calendar.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.raltalia.common.fragment.ModelFragment;
import com.raltalia.landlord.R;

/**
 * Lint NewApi warnings are suppressed for the whole class. The one newer-API call,
 * setOverScrollMode, is guarded by the SDK check in onCreateView.
 */
@SuppressLint("NewApi")
public class BaseCalendarFragment extends ModelFragment implements View.OnClickListener {
    private ViewGroup containerView;
    private ScrollView layoutScrollView;

    protected RelativeLayout rlCalendarContainer;
    protected LinearLayout llMonthContainer;
    protected ImageView ivCheckinClose;
    protected ImageView ivCheckoutClose;

    /**
     * Stored and returned only; nothing in this class calls onTitleChanged.
     */
    private CalendarTitleUpdateListener titleUpdateListener;

    public CalendarTitleUpdateListener getTitleUpdateListener() {
        return titleUpdateListener;
    }

    public void setTitleUpdateListener(CalendarTitleUpdateListener titleUpdateListener) {
        this.titleUpdateListener = titleUpdateListener;
    }

    public static interface CalendarTitleUpdateListener {
        public void onTitleChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means layout parameters on the XML root are not resolved
        // against the parent. The view is returned unattached, as onCreateView expects.
        containerView = (ViewGroup) inflater.inflate(R.layout.calendar_price_fragment, null, false);

        layoutScrollView = (ScrollView) containerView.findViewById(R.id.layout_scroll_view);
        // setOverScrollMode exists only from GINGERBREAD on. Older devices skip it and keep the
        // default overscroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        	layoutScrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        rlCalendarContainer = (RelativeLayout) containerView.findViewById(R.id.rl_calender_container);
        llMonthContainer = (LinearLayout) containerView.findViewById(R.id.ll_months_container);
        ivCheckinClose = (ImageView) containerView.findViewById(R.id.iv_checkin_close);
        ivCheckoutClose = (ImageView) containerView.findViewById(R.id.iv_checkout_close);
        // Both close icons report to onClick below, which is empty in this class, so any handling
        // comes from an override.
        ivCheckinClose.setOnClickListener(this);
        ivCheckoutClose.setOnClickListener(this);

        return containerView;
    }

    /**
     * Returns the inflated root. It is null until onCreateView has run.
     */
    @Override
    public ViewGroup getContainer() {
        return containerView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The empty view passed in by ModelFragment is always hidden for this fragment.
     */
    @Override
    protected void configEmptyView(View emptyView) {
        emptyView.setVisibility(View.GONE);
    }

}
