/*
 * Builds a four-tab home screen in an ActivityGroup, where each tab hosts a child activity through
 * the group's local activity manager. It keeps the badges on three tab indicators in step with the
 * application's session, order and receive-order managers. onCreate registers one listener with
 * each manager, asks the receive-order manager for its list, seeds the message and order badges
 * from the current counts, and then picks the starting tab from the intent's "state_flag" extra.
 * onNewIntent repeats that tab choice for an instance that is reused. onDestroy removes the
 * listeners, so the managers stop calling into a destroyed activity.
 */
package com.raltalia.landlord.pages.home;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.manager.ReceiveOrderManager;
import com.raltalia.landlord.manager.SessionManager;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.receiveorder.activity.TabReceiveOrderManagerActivity;
import com.raltalia.landlord.pages.roomlist.TabRoomListActivity;
import com.raltalia.landlord.pages.session.SessionListActivity;

import java.util.List;

public class TabHostActivity extends ActivityGroup{
	
	/**
	 * Set up in onCreate against the local activity manager, which the tabs need because their
	 * content is given as Intents.
	 */
	private TabHost tabHost = null;
	private LayoutInflater mInflater = null;
	
	/**
	 * The listener objects are kept as fields so that the same instances passed to the managers'
	 * add methods can be passed to the remove methods in onDestroy.
	 */
	private SessionListUpdateListener sessionListUpdateListener = new SessionListUpdateListener();
	private OrderListUpdateListener orderListUpdateListener = new OrderListUpdateListener();
	private ReceiveOrderListUpdateListener receiveOrderListUpdateListener = new ReceiveOrderListUpdateListener();
	
	/**
	 * Each badge lives inside its tab's inflated indicator layout. Only tabs 2 to 4 have one.
	 */
	private TextView tvMessageBadge;
	private TextView tvOrderBadge;
	private TextView tvReceiveOrderBadge;
	
	 /**
	  * Last value given to updateOrderShowTip. It lets updateOrderCount keep the order badge
	  * visible even when the count is zero.
	  */
	 private boolean isShowTip;
	/**
	 * Static and public, so it is shared by every instance. initCurrentTab sets it true whenever
	 * an intent picks the tab, and nothing here sets it back to false.
	 */
	public static boolean isFromToast=false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabhost);
        mInflater = LayoutInflater.from(this);

		// Paired with popStack in onDestroy.
		LandlordApplication.pushStack(this);

        // ## 获取TabHost实例
        tabHost = (TabHost) findViewById(R.id.mytabhost);
        // Must run before addTab: a TabHost throws when Intent content is added without a
        // LocalActivityManager.
        tabHost.setup(this.getLocalActivityManager());

        // ## Tab 1 
        Intent intent1 = new Intent(this, TabRoomListActivity.class);
        View tabSpec1View = mInflater.inflate(R.layout.tab_home_spec, null);
        
        // Tabs are added in a fixed order, so the indices are room list 0, receive orders 1,
        // orders 2 and messages 3. Both "state_flag" and setCurrentIndex use these indices.
        tabHost.addTab(tabHost.newTabSpec("tab1")
        							.setIndicator(tabSpec1View)
        							.setContent(intent1));
       
        // ## Tab 2
        Intent intent2 = new Intent(this, TabReceiveOrderManagerActivity.class);
        View tabSpec2View = mInflater.inflate(R.layout.tab_receiveorder_spec, null);
        tabHost.addTab(tabHost.newTabSpec("tab2")
				.setIndicator(tabSpec2View)
				.setContent(intent2));
        
        // ## Tab 3  
        Intent intent3 = new Intent(this, TabOrderManagerActivity.class);
        View tabSpec3View = mInflater.inflate(R.layout.tab_order_spec, null);
        tabHost.addTab(tabHost.newTabSpec("tab3")
        							.setIndicator(tabSpec3View)
        							.setContent(intent3));
      
        // ## Tab 4 
        Intent intent4 = new Intent(this, SessionListActivity.class);
        View tabSpec4View = mInflater.inflate(R.layout.tab_message_spec, null);
        tabHost.addTab(tabHost.newTabSpec("tab4")
        							.setIndicator(tabSpec4View)
        							.setContent(intent4));
      
        
        // 添加未读消息数和新成交数提示
        tvReceiveOrderBadge = (TextView) tabSpec2View.findViewById(R.id.tv_receive_order_badge);
        tvOrderBadge = (TextView) tabSpec3View.findViewById(R.id.tv_order_badge);
       tvMessageBadge = (TextView) tabSpec4View.findViewById(R.id.tv_message_badge);
        
        LandlordApplication.getInstance().getSessionManager().addSessionListUpdateListener(sessionListUpdateListener);
        LandlordApplication.getInstance().getOrderManager().addOrderListUpdateListener(orderListUpdateListener);
        LandlordApplication.getInstance().getReceiveOrderManager().addOrderListUpdateListener(receiveOrderListUpdateListener);
        // Only requests the list. The receive-order badge is not seeded here, so it changes only
        // when the receive-order listener is called.
        LandlordApplication.getInstance().getReceiveOrderManager().getReceiveOrderList();
        
        // Seeds both badges from the managers' current state, so they are correct before any
        // callback arrives.
        updateUnreadMessageCount(LandlordApplication.getInstance().getSessionManager().getTotalUnreadMessageCount());
        updateOrderCount(LandlordApplication.getInstance().getOrderManager().getOrders().size());
        
        // Runs last, after all four tabs exist. TabHost ignores an index outside its tabs, so
        // "state_flag" 2 opens the orders tab while 7 changes nothing.
        initCurrentTab();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that initCurrentTab reads the new extra instead of the one
		// that first created this activity.
		setIntent(intent);
		initCurrentTab();
	}
	
	public  void setCurrentIndex(int index){
	    tabHost.setCurrentTab(index);
	}
	
	private void initCurrentTab() {
		// -1 is the marker for an absent extra. Any other value is passed straight to
		// setCurrentTab as a tab index.
		int state_flag = getIntent().getIntExtra("state_flag", -1);
		if (state_flag != -1) {
			isFromToast=true;
			tabHost.setCurrentTab(state_flag);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LandlordApplication.popStack(this);
		// Detaches the fields registered in onCreate, one per manager.
		LandlordApplication.getInstance().getSessionManager().removeSessionListUpdateListener(sessionListUpdateListener);
		LandlordApplication.getInstance().getOrderManager().removeOrderListUpdateListener(orderListUpdateListener);
		LandlordApplication.getInstance().getReceiveOrderManager().removeOrderListUpdateListener(receiveOrderListUpdateListener);
	}
	
	class MyOnTabChangeListener implements TabHost.OnTabChangeListener {

		@Override
		public void onTabChanged(String tabId) {
		}
		
	}
	
	
	/**
	 * Only the visibility changes; the count is never written into the badge.
	 */
	private void updateUnreadMessageCount(int unreadMessageCount)
	{
	    if (unreadMessageCount > 0)
        {
	        tvMessageBadge.setVisibility(View.VISIBLE);
        }
	    else
	    {
            tvMessageBadge.setVisibility(View.GONE);
        }
	}
	
	
	/**
	 * For example, 3 orders makes the badge visible, 0 orders with isShowTip true keeps it
	 * visible, and 0 orders with isShowTip false hides it.
	 */
	private void updateOrderCount(int orderCount)
	{
	    if (orderCount > 0 )
	    {
	        tvOrderBadge.setVisibility(View.VISIBLE);
	    }
	    else 
	    {
            if(isShowTip){
                tvOrderBadge.setVisibility(View.VISIBLE);
            }else{
                tvOrderBadge.setVisibility(View.GONE);
            }
        }
	}
	
	
    private void updateReceiveOrderCount(int receiveOrderCount)
    {
        if (receiveOrderCount > 0)
        {
            tvReceiveOrderBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            tvReceiveOrderBadge.setVisibility(View.GONE);
        }
    }
	
	/**
	 * 仅在订单角标隐藏时按提示标志显示或隐藏
	 */
	private void updateOrderShowTip(boolean isShowTip)
	{
	    // Stored before the check so later updateOrderCount calls honour it. The badge is changed
	    // only while it is GONE, so a badge shown for a positive count is never hidden by a false
	    // tip.
	    this.isShowTip = isShowTip;
	    if (tvOrderBadge.getVisibility() == View.GONE)
	    {
	        if (isShowTip)
	        {
	            tvOrderBadge.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            tvOrderBadge.setVisibility(View.GONE);
	        }
	    }
	}
	
	/**
	 * 对私信列表更新做监听
	 */
	private class SessionListUpdateListener implements SessionManager.ISessionListUpdateListener
	{

		@Override
		public void onSessionUpdate(Session session, int idx)
		{
		}

		@Override
		public void onNewSession(Session session, int idx)
		{
		}

		@Override
		public void onSessionIndexChanged(Session session, int formIdx, int toIdx)
		{
		}

		@Override
		public void onTotalUnreadMessageCountChanged(int newUnreadTotal)
		{
			// The only callback here that affects the UI: a new total of 0 hides the message badge
			// and any positive total shows it.
			updateUnreadMessageCount(newUnreadTotal);
		}

	}
	
	/**
	 * 对订单列表做监听
	 *
	 */
	private class OrderListUpdateListener implements OrderManager.OnOrderListUpdateListener
	{

		@Override
		public void onOrderListUpdateCompleted(List<OrderDetailTo>orders)
		{
			// The list size drives the badge, so an empty list hides it unless the tip flag is
			// set.
			updateOrderCount(orders.size());
		}

		@Override
		public void onOrderListUpdateFailed(Exception e)
		{
		}

		@Override
		public boolean shouldPostNewOrderNotification()
		{
			return true;
		}

        @Override
        public void onOrderListUpdateCompleted(boolean isShowTip) {
           // Of the three completion callbacks, this one sets the tip flag, while the list and int
           // versions both go through updateOrderCount.
           updateOrderShowTip(isShowTip);
        }

        @Override
        public void onOrderListUpdateCompleted(int totalOrders) {
            updateOrderCount(totalOrders);
        }

	}
	
	/**
	 * 对新订单列表做监听
	 */
	private class ReceiveOrderListUpdateListener implements ReceiveOrderManager.OnReceiveOrderListUpdateListener
	{

		@Override
		public void onReceiveOrderListUpdateCompleted(int newOrders)
		{
			{
				// The reported count drives the receive-order badge, where 0 hides it.
				updateReceiveOrderCount(newOrders);
			}
			
		}

		@Override
		public void onNewReceiveOrderListUpdate()
		{
		}

	}
}
