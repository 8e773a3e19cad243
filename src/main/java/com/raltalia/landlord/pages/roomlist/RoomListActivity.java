/*
 * Shows the landlord's room list screen: a navigation bar with a room count, settings and
 * all-rooms buttons, above a RoomListFragment. The fragment and this activity share one lazily
 * built RoomListModel. The activity's ModelListenerImpl writes the model's total into the
 * navigation bar after each finished load. A back press must be repeated within 2500 ms to leave
 * the screen.
 */
package com.raltalia.landlord.pages.roomlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.raltalia.common.activitys.BaseActivity;
import com.raltalia.common.model.Model;
import com.raltalia.common.model.ModelListener;
import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.data.RoomListModel;
import com.raltalia.landlord.pages.roomlist.view.RoomListNavigationView;
import com.raltalia.landlord.utils.IntentUtils;
import com.raltalia.landlord.utils.Utils;

/**
 * 房源列表
 */
public class RoomListActivity extends BaseActivity {

    /**
     * Request codes for activity results; onActivityResult here only passes results to the
     * superclass.
     */
    public static final int ACTIVITY_REQUEST_CODE_CALENDAR = 1;

    public static final int ACTIVITY_REQUEST_CODE_FILTER = 2;

    public static final int ACTIVITY_REQUEST_CODE_ROOMTYPE = 3;

    private RoomListNavigationView navigationView;

    private RoomListModel roomListModel;

    private RoomListFragment listFragment;

    /**
     * Created with the activity so it already exists when getRoomListModel registers it on the
     * model.
     */
    private ModelListenerImpl modelListenerImpl = new ModelListenerImpl();

    /**
     * Set by confirmExit and cleared 2500 ms later; a back press while it is true closes the
     * screen.
     */
    boolean exit = false;//退出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the fragment is built: getListFragment creates the model, and
        // ModelListenerImpl dereferences navigationView once a load finishes.
        initNavigationView();
        showFragment(getListFragment());// 显示列表
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    /**
     * 初始化导航栏（设置按钮和全部房源按钮）
     */
    private void initNavigationView() {
        navigationView = new RoomListNavigationView(this);
        setNavigationBarView(navigationView);// 显示导航栏

        // Shows 0 until the first load finishes and ModelListenerImpl replaces it with the model's
        // total.
        navigationView.updateRoomTotalNum(false, 0);// 显示全部房源中房源数量

        // 初始化回调
        navigationView.setRoomAllListCallback(new Runnable() {
            @Override
            public void run() {
                // The static model field is set only by RoomListFragment.initWithModel, so this
                // button does nothing before the fragment has been given its model.
                if (RoomListFragment.roomListModel != null) {
                    IntentUtils.showRoomAllListActivity(RoomListActivity.this);
                }
            }
        });
        navigationView.setSettingCallback(new Runnable() {
            @Override
            public void run() {
                IntentUtils.showSetPageActivity(RoomListActivity.this);
            }
        });
    }

    /**
     * 获得列表Fragment
     *
     * @return 返回列表Fragment
     */
    public RoomListFragment getListFragment() {
        // Built once per activity, so initWithModel and its listener registration also run only
        // once.
        if (listFragment == null) {
            listFragment = new RoomListFragment();
            listFragment.initWithModel(getRoomListModel());
        }
        return listFragment;
    }

    /**
     * 获得Model
     *
     * @return 返回RoomListModel
     */
    public RoomListModel getRoomListModel() {
        // Created once, so modelListenerImpl is never added to the model twice.
        if (roomListModel == null) {
            roomListModel = new RoomListModel();
            roomListModel.addListener(modelListenerImpl);
        }
        return roomListModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (exit) {
            super.onBackPressed();
            finish();
        } else {
            confirmExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here by returning true; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exit) {
                // Example: a first press at 0 s only shows the toast; a second press at 1 s
                // finishes; a second press at 3 s only shows the toast again, because exit was
                // reset at 2.5 s.
                finish();
            } else {
                confirmExit();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 确认是否退出
     */
    public void confirmExit() {
        Utils.showToast(this, R.string.msg_exit_message);
        exit = true;
        // A Handler made with no arguments posts to the looper of the calling thread, here the UI
        // thread, so the reset runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exit = false;
            }
        }, 2500);
    }

    private class ModelListenerImpl implements ModelListener<RoomSimpleInfo> {

        @Override
        public void onModelDidStartLoad(Model model) {

        }

        @Override
        public void onModelDidFinishLoad(Model model) {
            // 请求数据结束以后
            navigationView.updateRoomTotalNum(false, getRoomListModel().getTotalRoomNum());
        }

        @Override
        public void onModelDidFailedLoad(Model model, Exception error) {

        }

        @Override
        public void onModelDidCancelLoad(Model model) {

        }

        @Override
        public void onModelDataDidChanged(Model model, RoomSimpleInfo[] objects) {
        }

        @Override
        public void onModelDidUpdateObject(Model model, RoomSimpleInfo object, int index) {

        }

        @Override
        public void onModelDidInsertObject(Model model, RoomSimpleInfo object, int index) {

        }

        @Override
        public void onModelDidDeleteObject(Model model, RoomSimpleInfo object, int index) {

        }

        @Override
        public void onModelDidAppendObjects(Model model, RoomSimpleInfo[] objects) {

        }
    }

}
