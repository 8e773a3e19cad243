/*
 * Calendar fragment that lets the user choose a check-in and a check-out day and sends them back
 * to the hosting activity. createModel builds a UserScheduleCalendarModel from the starting dates,
 * registers it with the base fragment and inflates one MonthView per month item. Each MonthView is
 * tagged with its month item, and this fragment listens for taps on every day view. A tap changes
 * the model's dates through handleClickDayView. updateCalendarData then re-sets the tags so the
 * views redraw. Once both dates are set, selectedCalendar returns them as RESULT_OK and closes the
 * activity.
 */
package com.raltalia.landlord.calendar.userschedule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomCalendarDayInfo;
import com.raltalia.landlord.calendar.activity.BaseCalendarFragment;
import com.raltalia.landlord.calendar.beans.DayItem;
import com.raltalia.landlord.calendar.beans.MonthItem;
import com.raltalia.landlord.calendar.model.CalendarBaseModel;
import com.raltalia.landlord.calendar.userschedule.model.UserScheduleCalendarModel;
import com.raltalia.landlord.calendar.userschedule.view.ScheduleDayInfoViewUpdater;
import com.raltalia.landlord.calendar.view.DayInfoView;
import com.raltalia.landlord.calendar.view.MonthView;
import com.raltalia.landlord.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * The lint check is suppressed because the fragment takes its starting dates through a non-default
 * constructor.
 */
@SuppressLint("ValidFragment")
public class UserScheduleCalendarFragment extends BaseCalendarFragment {

    protected UserScheduleCalendarModel calendarModel;
    /**
     * Used only when the model is created in createModel; later changes live in calendarModel.
     */
    private Date initCheckinDate;
    private Date initCheckoutDate;
    protected boolean canSelect;

    // reuse MonthView
    private ArrayList<MonthView> monthViews;

    /**
     * Created in onCreateView and handed to every MonthView in initCalendarData.
     */
    protected ScheduleDayInfoViewUpdater dayViewUpdater;

    public UserScheduleCalendarFragment(Date checkinDate, Date checkoutDate, boolean canSelect) {
        this.initCheckinDate = checkinDate;
        this.initCheckoutDate = checkoutDate;
        this.canSelect = canSelect;
    }

    public Date getInitCheckinDate() {
        return initCheckinDate;
    }

    public Date getInitCheckoutDate() {
        return initCheckoutDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        dayViewUpdater = new ScheduleDayInfoViewUpdater(getActivity());
        return v;
    }


    @Override
    protected void createModel() {
        // Model changes are forwarded to the title listener only when one is set, which is how the
        // activity's title follows the selection.
        calendarModel = new UserScheduleCalendarModel(initCheckinDate, initCheckoutDate);
        calendarModel.setCalendarModelUpdateListener(new CalendarBaseModel.CalendarModelUpdateListener() {
            @Override
            public void onCalendarDidUpdated() {
                if (getTitleUpdateListener() != null) {
                    getTitleUpdateListener().onTitleChanged();
                }
            }
        });
        setModel(calendarModel);
        initCalendarData();
    }

    @Override
    public void onClick(View v) {
        // Taps on the two close icons are swallowed here; only day views change the selection.
        if (v == ivCheckinClose || v == ivCheckoutClose) {
            // Do nothing
        } else if (v instanceof DayInfoView) {
            handleClickDayView((DayInfoView) v);
        }
    }

    // Reuse MonthView
    protected void initCalendarData() {

        // Clears old month views so a rebuild does not stack duplicates. It then adds one
        // MonthView per month item, in order.
        llMonthContainer.removeAllViews();

        monthViews = new ArrayList<MonthView>();

        UserScheduleCalendarModel model = calendarModel;

        for (int i = 0; i < model.getMonthItems().size(); i++) {
            MonthView aMonthView = (MonthView) LayoutInflater.from(getActivity()).inflate(R.layout.calendar_price_month, null, false);
            aMonthView.setDayViewUpdater(dayViewUpdater);

            llMonthContainer.addView(aMonthView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The month item is stored as the view's tag, and updateCalendarData re-sets this same
            // tag to refresh the view.
            aMonthView.setTag(model.getMonthItems().get(i));
            monthViews.add(aMonthView);

            // Attach dayInfoView click listener
            ArrayList<DayInfoView> dayInfoViews = aMonthView.getDayInfoViews();
            for (DayInfoView aDayView : dayInfoViews) {
                aDayView.setOnClickListener(this);
            }
        }
    }

    // Reuse MonthView
    protected void updateCalendarData() {
        // Matches views to month items by index, so the model must still have at least as many
        // month items as there are views.
        for (int i = 0; i < monthViews.size(); i++) {
            MonthView aMonthView = monthViews.get(i);
            aMonthView.setTag(calendarModel.getMonthItems().get(i));
        }
    }

    protected void selectedCalendar() {
        // In view-only mode the activity closes without a result.
        if (!isCanSelect()) {
            this.getActivity().finish();
            return;
        }
        // If either date is missing, nothing happens and the screen stays open.
        if (calendarModel.getCheckinDate() != null && calendarModel.getCheckoutDate() != null) {
            // 点击房间完成时，要用到的到的数据
            long totalPrice = 0L;
            ArrayList<RoomCalendarDayInfo> dayInfoList = new ArrayList<RoomCalendarDayInfo>();

            ArrayList<MonthItem> monthItemList = calendarModel.getMonthItems();
            if (monthItemList == null) {
                System.out.println("monthItemList is null");
            }
            if (monthItemList != null)
                System.out.println(monthItemList.size());

            Intent intent = new Intent();
            intent.putExtra("totalPrice", totalPrice);
            intent.putExtra("checkin_date", calendarModel.getCheckinDate());
            intent.putExtra("checkout_date", calendarModel.getCheckoutDate());
            intent.putExtra("dayInfoList", dayInfoList);
            // Total price 0 and an empty day list are sent, the same payload as the activity's own
            // confirm button.
            getActivity().setResult(getActivity().RESULT_OK, intent);

            getActivity().finish();
        }
    }

    protected void showCloseButton(ImageView v, DayInfoView infoView) {

        if (infoView != null) {
            v.setVisibility(View.VISIBLE);

            // Sums each view's top and left up the parent chain to get infoView's offset inside
            // rlCalendarContainer. The loop ends only on reaching that container, so infoView must
            // sit inside it.
            int top = 0;
            int left = 0;

            View aView = infoView;
            while (aView != this.rlCalendarContainer) {
                top += aView.getTop();
                left += aView.getLeft();

                aView = (View) aView.getParent();
            }

            // Centres the icon on the day view's top-right corner. Example: offset (left 100, top
            // 200), view width 60 and a 20×20 icon give margins left 100+60-10=150 and top
            // 200-10=190.
            top = top - v.getHeight() / 2;
            left = left + infoView.getWidth() - v.getWidth() / 2;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
            lp.setMargins(left, top, 0, 0);
            v.setLayoutParams(lp);
            v.requestLayout();

            this.rlCalendarContainer.requestLayout();
        } else {
            v.setVisibility(View.GONE);
        }
    }

    // Reuse MonthView
    protected void updateCheckinAndCheckoutState() {

        if (calendarModel != null) {
            // With no check-in date, both close icons are hidden, even if a check-out date is
            // still set.
            if (calendarModel.getCheckinDate() == null) {
                ivCheckinClose.setVisibility(View.GONE);
                ivCheckoutClose.setVisibility(View.GONE);
            } else {
                for (int i = 0; i < monthViews.size(); i++) {
                    MonthView aMonthView = monthViews.get(i);
                    ArrayList<DayInfoView> dayInfoViews = aMonthView.getDayInfoViews();
                    for (DayInfoView aDayView : dayInfoViews) {
                        // Close buttons are not shown for checkin or checkout days
                        if (aDayView.getDayItem().isCheckinDay()) {
                        } else if (aDayView.getDayItem().isCheckoutDay()) {
                        }
                    }
                }
            }
        }
    }

    protected void closeCheckinAction() {

        // Clearing check-in keeps any check-out date; only the view tags and close icons are
        // refreshed.
        calendarModel.setCheckinDate(null);
        updateCalendarData();

        updateCheckinAndCheckoutState();
    }

    protected void closeCheckoutAction() {

        // Clears only the check-out date; the check-in date stays selected.
        calendarModel.setCheckoutDate(null);
        updateCalendarData();

        updateCheckinAndCheckoutState();
    }

    protected void handleClickDayView(DayInfoView dayView) {
        if (canSelect) {
            DayItem dayItem = dayView.getDayItem();
            if (shouldHandleSelectingDayItem(dayItem)) {
                // Example with check-in on the 10th and no check-out: tapping the 7th makes the
                // 7th check-in and the 10th check-out, and tapping the 12th sets check-out to the
                // 12th. Either way selectedCalendar then closes the screen.
                if (calendarModel.getCheckinDate() != null && calendarModel.getCheckoutDate() == null && DateUtil.compareDate(calendarModel.getCheckinDate(), dayItem.getDate()) > 0) {
                    Date tempDate = calendarModel.getCheckinDate();
                    calendarModel.setCheckinDate(dayItem.getDate());
                    calendarModel.setCheckoutDate(tempDate);
                    updateCalendarData();
                    selectedCalendar();
                } else if (calendarModel.getCheckinDate() != null && calendarModel.getCheckoutDate() == null && DateUtil.compareDate(calendarModel.getCheckinDate(), dayItem.getDate()) < 0) {
                    calendarModel.setCheckoutDate(dayItem.getDate());
                    updateCalendarData();
                    selectedCalendar();
                } else if (calendarModel.getCheckinDate() != null && calendarModel.getCheckoutDate() != null && !DateUtil.isSameDay(calendarModel.getCheckinDate(), dayItem.getDate()) && !DateUtil.isSameDay(calendarModel.getCheckoutDate(), dayItem.getDate())) {
                    calendarModel.setCheckoutDate(null);
                    calendarModel.setCheckinDate(dayItem.getDate());
                    updateCalendarData();
                } else if (calendarModel.getCheckinDate() == null && calendarModel.getCheckoutDate() == null) {
                    calendarModel.setCheckinDate(dayItem.getDate());
                    updateCalendarData();
                }
            }
        }
    }

    protected boolean shouldHandleSelectingDayItem(DayItem dayItem) {

        // A tap on the selected check-in day itself is ignored.
        if (dayItem.getStatus() == DayItem.DayStatus.DayStatusSelected && DateUtil.isSameDay(dayItem.getDate(), calendarModel.getCheckinDate())) {
            // The selected checkin day is ignored
            return false;
        }
        Date addDate = dayItem.getDate();
        Date nowDate = new Date(); //即当前日期
        // Days that compareDate places before the current date are refused with a toast naming the
        // date.
        int compareResult = DateUtil.compareDate(nowDate, addDate);
        if (compareResult > 0) {
            Toast.makeText(getActivity(), DateUtil.getStringOfDate(addDate) + "不可选,请选择其他日期", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

}
