/*
 * Finds the countdown widget, its surrounding layout and a remaining-time label by id, from either
 * an activity or a container view. Callers show or hide the widget and layout together, then start
 * a 60-unit countdown. The listener is handed to the widget only inside setCartoomTime, so a
 * listener registered after that call does not reach the widget until the countdown is started
 * again.
 */
package com.raltalia.landlord.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.views.LoginCircleProgress;

public class LoginCircleProgressControl {
    private Context context;
    private DisplayViewListener displayView;
    private LoginCircleProgress loginCircleProgress;
    private View loginCircleProgressView;
    private TextView tvLeftTime;
    public interface DisplayViewListener {
        void displayView();
    }
    public LoginCircleProgressControl(Activity context){
        this.context = context;
        loginCircleProgress = (LoginCircleProgress) context.findViewById(R.id.login_circle_progress);
        loginCircleProgressView = context.findViewById(R.id.layout_send_time);
        tvLeftTime = (TextView) context.findViewById(R.id.tv_time);
    }

    /**
     * context is left null on this path; nothing in this class reads it.
     */
    public LoginCircleProgressControl(ViewGroup containerView){
        loginCircleProgress = (LoginCircleProgress) containerView.findViewById(R.id.login_circle_progress);
        loginCircleProgressView = containerView.findViewById(R.id.layout_send_time);
        tvLeftTime = (TextView)containerView.findViewById(R.id.tv_time);
    }

    public void setCircleProgressVisible(int visible){
        loginCircleProgress.setVisibility(visible);
        loginCircleProgressView.setVisibility(visible);
    }

    public void setCartoomTime(){
        // The label is attached after the countdown has started, so the widget drives the text
        // that tvLeftTime shows.
        loginCircleProgress.startCartoom(60);
        loginCircleProgress.setDisplayViewListener(displayView);
        loginCircleProgress.setText(tvLeftTime);
    }

    public void stopCartoom(){
        loginCircleProgress.stopCartoom();
    }

    public void setIsDisplayViewListener(DisplayViewListener displayView){
        this.displayView= displayView;
    }
}
