/*
 * Wraps every screen in a shared frame layout that has a navigation-bar slot and a content slot,
 * so a subclass's own layout and its fragments end up inside the content slot. The setContentView
 * overloads inflate that frame and cache both slots. setNavigationBarView, showFragment and the
 * title methods then work through those cached fields, and two of them build the frame themselves
 * when it is still missing. Lifecycle hooks register the activity in the application's stack and
 * report run-state changes on start and stop, and a touch outside any input hides the soft
 * keyboard.
 */
package com.raltalia.common.activitys;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.R;
import com.raltalia.common.utils.BackgroundUtils;

public class BaseActivity extends FragmentActivity {
    /**
     * Static, so it is shared by all activities in the process and flips only once; the
     * root-activity check below therefore runs for the first activity created only.
     */
    private static boolean sActivityInitialized = false;
    protected Fragment currentFragment;
    protected FrameLayout flContent;
    protected FrameLayout flNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the application reports that it showed its root activity, the saved state is
        // dropped so the platform does not restore this activity's fragments from it.
        Bundle bundleState = savedInstanceState;
        if (!sActivityInitialized) {
            sActivityInitialized = true;
            if (BaseApplication.getInstance().showRootActivity(this)) {
                bundleState = null;
            }
        }
        super.onCreate(bundleState);
        // Registered after super.onCreate and removed in onDestroy before super.onDestroy, so the
        // stack holds this activity between creation and destruction.
        BaseApplication.pushStack(this);
    }

    @Override
    protected void onStart() {
        // Reports a running state as the activity starts; onStop calls the no-argument form to
        // report the change back.
        BackgroundUtils.getInstance().dealAppRunState("", true);
        super.onStart();
    }

    @Override
    protected void onStop() {
        BackgroundUtils.getInstance().dealAppRunState();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        BaseApplication.popStack(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // The requested layout is never set as the window content: the shared frame replaces it
        // and the inflated view goes into the content slot, so each call rebuilds the frame and
        // drops any navigation bar added earlier.
        super.setContentView(R.layout.common_base_activity);
        this.flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        this.flContent = (FrameLayout) findViewById(R.id.fl_activity_content);
        // Inflated with a null parent, so layout_* attributes on the root of the layout file are
        // not applied.
        View view = getLayoutInflater().inflate(layoutResID, null);
        if (view != null) {
            this.flContent.addView(view);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(R.layout.common_base_activity);
        this.flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        this.flContent = (FrameLayout) findViewById(R.id.fl_activity_content);
        if (view != null) {
            this.flContent.addView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(R.layout.common_base_activity);
        this.flNavigationBar = (FrameLayout) findViewById(R.id.fl_activity_navigation_bar);
        this.flContent = (FrameLayout) findViewById(R.id.fl_activity_content);
        if (view != null) {
            this.flContent.addView(view, params);
        }
    }

    public void setNavigationBarView(int layoutResID) {
        View view = getLayoutInflater().inflate(layoutResID, null);
        setNavigationBarView(view);
    }

    public void setNavigationBarView(View view) {
        if (this.flNavigationBar == null) {
            // Resolves to the View overload and builds an empty frame so flNavigationBar exists;
            // the null view itself is skipped.
            setContentView(null);
        }
        this.flNavigationBar.addView(view);
        // Only the given view is searched for the back button. Clicking it hides the soft keyboard
        // before running onBackAction.
        Button btnBack = (Button) view.findViewById(R.id.btn_navigation_back);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View focusView = BaseActivity.this.getCurrentFocus();
                    if (focusView != null) {
                        IBinder binder = focusView.getWindowToken();
                        if (binder != null) {
                            ((InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                    BaseActivity.this.onBackAction();
                }
            });
        }
    }

    protected void onBackAction() {
        finish();
    }

    public void setNavigationTitle(CharSequence title) {
        // Searches only the navigation-bar slot, so the title view must come from a bar set
        // through setNavigationBarView, and the frame must already exist or flNavigationBar is
        // null here.
        TextView tvNavigationBarTitle = (TextView) this.flNavigationBar.findViewById(R.id.tv_navigation_title);
        if (tvNavigationBarTitle == null) {
            throw new IllegalStateException("未设置标题栏文本控件，不能设置标题");
        }
        tvNavigationBarTitle.setText(title);
    }

    public final CharSequence getNavigationTitle() {
        TextView tvNavigationBarTitle = (TextView) this.flNavigationBar.findViewById(R.id.tv_navigation_title);
        if (tvNavigationBarTitle == null) {
            // Returns null rather than throwing, unlike setNavigationTitle.
            return null;
        }
        return tvNavigationBarTitle.getText();
    }

    public void setNavigationBackButtonVisible(Boolean visible) {
        Button btnBack = (Button) findViewById(R.id.btn_navigation_back);
        if (btnBack != null) {
            // A hidden button keeps its space. The lookup searches the whole window, and visible
            // must not be null.
            btnBack.setVisibility(visible.booleanValue() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void showFragment(Fragment fragment) {
        if (this.flContent == null) {
            setContentView(null);
        }
        // Showing the fragment that is already current skips the transaction; only the layout
        // request below runs.
        if (this.currentFragment != fragment) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (this.currentFragment != null) {
                transaction.hide(this.currentFragment);
            }
            // The first display adds the fragment into the content slot, and later displays only
            // unhide it, so switched-away fragments keep their views and state.
            if (!fragment.isAdded()) {
                transaction.add(R.id.fl_activity_content, fragment);
            } else {
                transaction.show(fragment);
            }
            this.currentFragment = fragment;
            // Allows the switch even after the activity has saved its state, accepting that the
            // change may not survive a restore.
            transaction.commitAllowingStateLoss();
        }
        this.flContent.requestLayout();
    }

    protected void destroyFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragment);
        // Unlike showFragment, this uses commit, which the support library rejects with an
        // IllegalStateException once state has been saved.
        transaction.commit();
        // Clearing the reference keeps the next showFragment from trying to hide a fragment that
        // is being removed.
        if (this.currentFragment == fragment) {
            this.currentFragment = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // For a touch no child view consumed: if an input method is active and the focused view
        // has a window token, the keyboard is hidden and that call's result is returned instead of
        // the default handling; every other case falls through to super.
        if (manager.isActive()) {
            View focusView = getCurrentFocus();
            if (focusView != null) {
                IBinder binder = focusView.getWindowToken();
                if (binder != null) {
                    result = manager.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    result = super.onTouchEvent(event);
                }
            } else {
                result = super.onTouchEvent(event);
            }
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }
}
