/*
 * Hosts a three-tab room list: a ViewPager fed by the inner TabPageIndicatorAdapter shows online,
 * offline and other room fragments, each bound to its own lazily created model. All three models
 * report to one ModelListenerImpl, which on each finished load rewrites the shared static TITLE
 * labels with room counts and refreshes the tab indicator. The navigation bar offers an all-rooms
 * list, settings and a call dialog. A per-user serialized ListServer file decides whether its
 * new-item button shows, checked at creation and again after every returning activity result. Back
 * exits only through the confirmExit flag.
 */
package com.raltalia.landlord.pages.roomlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalia.common.activitys.BaseActivity;
import com.raltalia.common.fragment.ListViewFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.model.ModelListener;
import com.raltalia.common.utils.StreamUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ListServer;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.pages.roomlist.data.OffLineRoomListModel;
import com.raltalia.landlord.pages.roomlist.data.OnLineRoomListModel;
import com.raltalia.landlord.pages.roomlist.data.OtherRoomListModel;
import com.raltalia.landlord.pages.roomlist.view.RoomListNavigationView;
import com.raltalia.landlord.utils.IntentUtils;
import com.raltalia.landlord.utils.Utils;
import com.raltalia.landlord.widget.viewpageindicator.IconPagerAdapter;
import com.raltalia.landlord.widget.viewpageindicator.TabPageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class TabRoomListActivity extends BaseActivity
{
    public final static int ACTIVITY_REQUEST_CODE_CALENDAR = 1;
    public final static int ACTIVITY_REQUEST_CODE_FILTER = 2;
    public final static int ACTIVITY_REQUEST_CODE_ROOMTYPE = 3;

    /**
     * Tab positions; they must match the order of TITLE and of the cases in
     * TabPageIndicatorAdapter.getItem, because updateTopTabTitle indexes TITLE with them.
     */
    private final int onLineType = 0;
    private final int offLineType = 1;
    private final int otherLineType = 2;
    /**
     * Static, so counts written into these labels by updateTopTabTitle outlive this instance and
     * appear in a later one until its models finish loading. The text up to and including each
     * label's first slash is the prefix updateTopTabTitle keeps.
     */
    private static String[] TITLE = new String[] { "在线/", "下线/", "其他/" };
    private FragmentPagerAdapter adapter;
    private ImageView ivToDoConfirm;
    private OnLineRoomListFragment onLineListFragment;
    private OffLineRoomListFragment offLineListFragment;
    private OtherRoomListFragment otherListFragment;
    private OnLineRoomListModel onLineRoomListModel;
    private OffLineRoomListModel offLineRoomListModel;
    private OtherRoomListModel otherLineRoomListModel;
    private TabPageIndicator indicator;
    /**
     * Records the page position last selected in the pager.
     */
    private int currentIndex = 0;
    /**
     * One listener shared by all three models; each lazy getter registers it on its model once.
     */
    private ModelListenerImpl modelListenerImpl = new ModelListenerImpl();
    private RoomListNavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_list_tab_manager_fragment);
        initNavigationView();
        adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        ivToDoConfirm = (ImageView) findViewById(R.id.iv_todoComfirm);
        // The to-do confirm icon starts hidden, and nothing in this class makes it visible again.
        ivToDoConfirm.setVisibility(View.INVISIBLE);
        // Only onPageSelected does work here, storing the new position in currentIndex.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {

            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i("yyyy", "TabRoomListActivity..onResume..");

        // Each resume logs a room_management event and opens the Umeng page session that onPause
        // closes.
        MobclickAgent.onEvent(this, "room_management");
        MobclickAgent.onPageStart("RoomListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Uses the same page name as onResume so the start and end calls pair up.
        MobclickAgent.onPageEnd("RoomListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

    }

    /**
     * Builds the navigation bar and wires its three buttons, then decides from the cached
     * ListServer file whether the new-item button shows.
     */
    private void initNavigationView()
    {
        navigationView = new RoomListNavigationView(this);
        setNavigationBarView(navigationView);
        navigationView.updateTitle(getString(R.string.room_manage_title));
        navigationView.setRoomAllListCallback(new Runnable()
        {
            @Override
            public void run()
            {
                // The all-rooms list opens only once the online fragment's static roomListModel is
                // set; before that a tap does nothing.
                if (OnLineRoomListFragment.roomListModel != null)
                {
                    IntentUtils.showRoomAllListActivity(TabRoomListActivity.this);

                }
            }
        });

        navigationView.setSettingCallback(new Runnable()
        {
            @Override
            public void run()
            {
                MobclickAgent.onEvent(TabRoomListActivity.this, "set_up");
                IntentUtils.showMinePageActivity(TabRoomListActivity.this);
            }

        });
        navigationView.setCallCallback(new Runnable()
        {
            @Override
            public void run()
            {
                MobclickAgent.onEvent(TabRoomListActivity.this, "dial_telephone");
                dialTel();
            }
        });

        // The file sits in the app's files directory, named by the current user's id followed by
        // the fixed suffix sysdev. A null object or a null server array hides the button.
        ListServer listServer = (ListServer) StreamUtil.deserializeObject(LandlordApplication.getInstance()
                .getFilesDir().getPath()
                + File.separator
                + LandlordApplication.getInstance().getUserManager().getUser().getUserId() + "sysdev");

        if (listServer == null || listServer.getListServer() == null)
        {
            navigationView.showBtnNew(false);
        } else
        {
            // The loop stops at the first entry whose dot is not hidden, so secounty ends as 0 or
            // 1; entries with hideDot true, false, true give 1 after the second entry.
            int secounty = 0;
            for (int i = 0; i < listServer.getListServer().length; i++)
            {
                if (!listServer.getListServer()[i].isHideDot())
                {
                    secounty = secounty + 1;
                    break;
                }
            }
            navigationView.showBtnNew(secounty > 0 ? true : false);
        }
    }

    /**
     * Creates the offline model on first call and registers the shared listener then; later calls
     * return the same instance, so the listener is added only once.
     */
    public OffLineRoomListModel getOffLineRoomListModel()
    {
        if (offLineRoomListModel == null)
        {
            offLineRoomListModel = new OffLineRoomListModel();
            offLineRoomListModel.addListener(modelListenerImpl);
        }
        return offLineRoomListModel;
    }

    /**
     * Same lazy pattern as the offline getter, for the other-rooms model.
     */
    public OtherRoomListModel getOtherRoomListModel()
    {
        if (otherLineRoomListModel == null)
        {
            otherLineRoomListModel = new OtherRoomListModel();
            otherLineRoomListModel.addListener(modelListenerImpl);
        }
        return otherLineRoomListModel;
    }

    /**
     * Same lazy pattern, for the online model; onModelDidFinishLoad also reads counts through this
     * getter.
     */
    public OnLineRoomListModel getOnLineRoomListModel()
    {
        if (onLineRoomListModel == null)
        {
            onLineRoomListModel = new OnLineRoomListModel();
            onLineRoomListModel.addListener(modelListenerImpl);
        }
        return onLineRoomListModel;
    }

    /**
     * Only the positive button hands the number to the dialer; the negative button just dismisses
     * the dialog.
     */
    private void dialTel()
    {
        Dialog alertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name_call))
                .setMessage("拨打  400-000-0000")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        IntentUtils.showDialActivity(TabRoomListActivity.this, " 400-000-0000");
                    }
                }).setNegativeButton("取消", null).create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the initNavigationView check after any returning result, whatever the request or
        // result code, so a file rewritten by another screen updates the new-item button.
        ListServer listServer = (ListServer) StreamUtil.deserializeObject(LandlordApplication.getInstance()
                .getFilesDir().getPath()
                + File.separator
                + LandlordApplication.getInstance().getUserManager().getUser().getUserId() + "sysdev");

        if (listServer == null || listServer.getListServer() == null)
        {
            navigationView.showBtnNew(false);
        } else
        {
            int secounty = 0;
            for (int i = 0; i < listServer.getListServer().length; i++)
            {
                if (!listServer.getListServer()[i].isHideDot())
                {
                    secounty = secounty + 1;
                    break;
                }
            }
            navigationView.showBtnNew(secounty > 0 ? true : false);
        }

        Log.i("yyyy", "tabRoomlistActivity  onActivityResult..");
    }

    /**
     * Supplies the three tab fragments and their titles to the pager and the indicator.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter
    {

        public TabPageIndicatorAdapter(FragmentManager fm)
        {
            super(fm);
        }

        /**
         * The empty body replaces FragmentPagerAdapter's detach step, so fragments of pages
         * scrolled away stay attached.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {

        }

        @Override
        public Fragment getItem(int position)
        {

            // FragmentPagerAdapter calls this only when the fragment manager has no fragment for
            // the position yet. Each case stores the new fragment in its field and binds it to the
            // activity's model for that tab. Positions outside 0 to 2 return null, and getCount
            // keeps them from being asked for.
            ListViewFragment fragment = null;
            switch (position)
            {
            case 0:

                onLineListFragment = new OnLineRoomListFragment();
                onLineListFragment.initWithModel(getOnLineRoomListModel());
                fragment = onLineListFragment;

                break;
            case 1:
                offLineListFragment = new OffLineRoomListFragment();
                offLineListFragment.initWithModel(getOffLineRoomListModel());
                fragment = offLineListFragment;

                break;
            case 2:
                otherListFragment = new OtherRoomListFragment();
                otherListFragment.initWithModel(getOtherRoomListModel());
                fragment = otherListFragment;

                break;
            default:
                break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            // The modulo keeps any position inside TITLE; with three titles, position 4 reads
            // TITLE[1].
            return TITLE[position % TITLE.length];
        }

        @Override
        public int getCount()
        {
            // The tab count follows TITLE's length, which must stay in step with the cases in
            // getItem.
            return TITLE.length;
        }

        @Override
        public int getIconResId(int index)
        {
            return 0;
        }
    }

    /**
     * Set by confirmExit and cleared after its delay; while true, the next back press finishes the
     * activity.
     */
    boolean exit = false;

    @Override
    public void onBackPressed()
    {
        // On the confirmed press the order manager's total is reset to 0 before finishing.
        if (exit)
        {
            super.onBackPressed();
            LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
            finish();
        } else
        {
            confirmExit();
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event)
    {
        boolean handled = false;
        switch (keycode)
        {
        // Back is consumed here with handled set to true, so super.onKeyDown never sees it; other
        // keys fall through to the base class.
        case KeyEvent.KEYCODE_BACK:
            if (exit)
            {
                LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);
                finish();
            } else
            {
                confirmExit();
            }
            handled = true;
            break;
        }
        if (!handled)
        {
            handled = super.onKeyDown(keycode, event);
        }
        return handled;
    }

    // A second back press within 2.5 seconds exits the activity
    public void confirmExit()
    {
        Utils.showToast(this, R.string.msg_exit_message);
        exit = true;
        // The Handler binds to the calling thread's looper, the UI thread here, so the reset runs
        // there; a press after it shows the toast again and restarts the wait.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                exit = false;
            }
        }, 2500);
    }

    /**
     * Positions outside TITLE are ignored. The label keeps everything up to its first slash and
     * then takes the count and unit, so repeated calls replace the count instead of stacking it.
     * For example, a slash at index 2 and roomNums 7 give substring(0, 3) plus 7 plus the unit.
     * With no slash, indexOf gives -1 and the prefix is dropped.
     */
    public void updateTopTabTitle(int pos, int roomNums)
    {
        if (pos >= 0 && pos < TITLE.length)
        {
            Log.i("yyc", "updateTopTabTitle...");
            TITLE[pos] = TITLE[pos].substring(0, TITLE[pos].indexOf('/') + 1) + roomNums + "套";
            indicator.notifyDataSetChanged();
        }
    }

    /**
     * Receives load events from all three models; only a finished load does any work.
     */
    private class ModelListenerImpl implements ModelListener<RoomSimpleInfo>
    {
        @Override
        public void onModelDidStartLoad(Model model)
        {
        }

        @Override
        public void onModelDidFinishLoad(Model model)
        {

            Log.i("yyc", "onModelDidFinishLoad...");

            // Whichever model finishes, all three tab labels take their counts from that one
            // model, so the titles reflect the most recent load. Only the online model is also
            // stored on the application.
            if (model instanceof OnLineRoomListModel)
            {
                updateTopTabTitle(onLineType, getOnLineRoomListModel().getRoomOnlineCount());
                updateTopTabTitle(offLineType, getOnLineRoomListModel().getRoomOfflineCount());
                updateTopTabTitle(otherLineType, getOnLineRoomListModel().getRoomOtherCount());
                LandlordApplication.getInstance().setOnLineModel(model);
            }
            if (model instanceof OffLineRoomListModel)
            {
                updateTopTabTitle(onLineType, getOffLineRoomListModel().getRoomOnlineCount());
                updateTopTabTitle(offLineType, getOffLineRoomListModel().getRoomOfflineCount());
                updateTopTabTitle(otherLineType, getOffLineRoomListModel().getRoomOtherCount());
            }
            if (model instanceof OtherRoomListModel)
            {
                updateTopTabTitle(onLineType, getOtherRoomListModel().getRoomOnlineCount());
                updateTopTabTitle(offLineType, getOtherRoomListModel().getRoomOfflineCount());
                updateTopTabTitle(otherLineType, getOtherRoomListModel().getRoomOtherCount());
            }

        }

        @Override
        public void onModelDidFailedLoad(Model model, Exception error)
        {
        }

        @Override
        public void onModelDidCancelLoad(Model model)
        {
        }

        @Override
        public void onModelDataDidChanged(Model model, RoomSimpleInfo[] objects)
        {
        }

        @Override
        public void onModelDidUpdateObject(Model model, RoomSimpleInfo object, int index)
        {
        }

        @Override
        public void onModelDidInsertObject(Model model, RoomSimpleInfo object, int index)
        {
        }

        @Override
        public void onModelDidDeleteObject(Model model, RoomSimpleInfo object, int index)
        {
        }

        @Override
        public void onModelDidAppendObjects(Model model, RoomSimpleInfo[] objects)
        {
        }
    }
}
