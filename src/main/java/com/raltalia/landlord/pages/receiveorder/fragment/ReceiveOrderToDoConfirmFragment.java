/*
 * Shows the landlord's receive orders that still await handling, loaded by a
 * ReceiveOrderToDoConfirmModel that calls back into this fragment when a load finishes. Each row
 * can accept an order, which shows a spinner dialog, calls the receive order manager and on
 * success opens room selection, or open a chat with the order's submitter. While the view exists,
 * the fragment listens to the receive order manager and reloads when new orders arrive. It also
 * receives every touch forwarded by the hosting TabReceiveOrderManagerActivity, and vertical
 * swipes slide the header up or down over 200 ms. The touch handler and the animation callbacks
 * share the mIsAnim, mIsTitleHide and isDown flags.
 */
package com.raltalia.landlord.pages.receiveorder.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.ReceiveOrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.receiveorder.activity.SelectRoomsActivity;
import com.raltalia.landlord.pages.receiveorder.activity.TabReceiveOrderManagerActivity;
import com.raltalia.landlord.pages.receiveorder.adapter.ReceiveOrderListAdapter;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderToDoConfirmModel;
import com.raltalia.landlord.pages.receiveorder.view.ReceiveOrderManageItemView;
import com.umeng.analytics.MobclickAgent;

/**
 * List fragment of ReceiveOrderDetail rows, also used as the list's item click and refresh
 * listener, the adapter's listener and the listener of its own header slide animations.
 */
@SuppressLint({"ValidFragment","NewApi"})
public class ReceiveOrderToDoConfirmFragment extends ListViewOrderFragment<ReceiveOrderDetail> implements RefreshListView.OnItemClickListener, Animator.AnimatorListener{
	
	// Built anew in each onCreateView, so getAdapter returns null until the view has first been
	// created.
	private ReceiveOrderListAdapter orderListAdapter;
	// Set only by the one-argument constructor; the no-argument constructor leaves it null, and
	// createModel passes it on to setModel.
	private ReceiveOrderToDoConfirmModel orderModel;
	
	private int lvIndext;
	
    
	// Kept in a field so the instance handed to the host activity stays referenced.
	private TabReceiveOrderManagerActivity.MyOnTouchListener myOnTouchListener;
	
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	
	private View layoutReceiveOrder;
	private View tvTimediscountIntro;
	
	// Replaced on each showIntroSpinner call, so cancelPopWindow only acts on the most recently
	// shown popup.
	private PopupWindow popupWindow;
	private View layoutPopup;
	private View layoutClose;
	
	private ReceiveOrderListUpdateListener receiveOrderListUpdateListener = new ReceiveOrderListUpdateListener();
	
	// The view that is translated when the header slides; mSearchlayout's height gives the slide
	// distance.
	private View mLayout;	
	private View mSearchlayout;		
	private float mLastY;	
	// True once an upward swipe has started hiding the header, false once a downward swipe has
	// started showing it again.
	private boolean mIsTitleHide = false;	
	// Set when a slide animation starts and cleared in onAnimationEnd; while true, every touch
	// event is ignored.
	private boolean mIsAnim = false;
    
	public ReceiveOrderToDoConfirmFragment(){
		
	}
	
	@SuppressLint("ValidFragment")
	public ReceiveOrderToDoConfirmFragment(ReceiveOrderToDoConfirmModel model) {
		// Registering as the model's listener is what makes onModelDidFinishLoad run after each
		// load.
		orderModel = model;
		orderModel.addListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		orderListAdapter= new ReceiveOrderListAdapter(getActivity(), 1);
		containerView = (ViewGroup)inflater.inflate(R.layout.receive_order_list_fragment, null, false);
        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        
        // Paging by pull-up is off, pull-to-refresh is on, and refresh callbacks come to this
        // fragment.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        getAdapter().setAdapterListener(this);
        // initTouchListener casts getActivity() to TabReceiveOrderManagerActivity, so the fragment
        // must be hosted by that activity.
        initTitleIntro();
        
        initListener();
        initTouchListener();
        
        // Registered on every view creation so new receive orders trigger a reload, and removed
        // when the view goes.
        LandlordApplication.getInstance().getReceiveOrderManager().addOrderListUpdateListener(receiveOrderListUpdateListener);
        return containerView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView so the manager holds no listener for a
		// destroyed view.
		LandlordApplication.getInstance().getReceiveOrderManager().removeOrderListUpdateListener(receiveOrderListUpdateListener);
	}
	
	@Override
    public void onModelDidFinishLoad(Model model) {
    	super.onModelDidFinishLoad(model);
        // Reports the model's total room count to the receive order manager after every load.
        LandlordApplication.getInstance().getReceiveOrderManager().updateReceiveOrderUpdate(orderModel.getTotalRoomNum());
        if(orderModel != null){
    	// The end-of-list tip shows only once every row is loaded: with a total of 12 and 10 rows
    	// the tip is hidden, and with 12 rows it is shown.
    	if(orderModel.getTotalRoomNum() > orderListAdapter.getCount()){
    		listView.setShowFootTip(false);
    		listView.hideFootTips();
    	}else{
    		listView.setShowFootTip(true);
    		listView.showFootTips();
    	   }
        }
    }
	
	   //创建Model
	    protected void createModel() {
	       // The injected orderModel replaces whatever model the base class set up.
	       super.createModel();
	       setModel(orderModel);
	    }

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}


	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		// Swaps the shared empty view's icon and text for this tab's own.
		ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
		icon.setBackgroundResource(R.drawable.order_is_null);
		title.setText("暂无待处理的抢单需求");
	}
	
	public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
		return updateOrderTitleListener;
	}

	public void setUpdateOrderTitleListener(TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
		this.updateOrderTitleListener = updateOrderTitleListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        
    }
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView, so the null check keeps it from touching a list
		// that does not exist yet; each time the tab becomes visible it reloads, scrolls to the
		// top and logs an analytics event.
		if(isVisibleToUser && listView != null) {
			reload();
			listView.setSelection(0);
			MobclickAgent.onEvent(getActivity(),"waiting_for_confirmation");
		}
	}
	/**
	 * 初始化Title上的介绍框
	 */
	private void initTitleIntro(){
		layoutReceiveOrder = containerView.findViewById((R.id.layoutReceiveOrder));
		tvTimediscountIntro = containerView.findViewById((R.id.tv_receiveorder_intro));
		// The header layout and the intro text both open the same intro popup.
		layoutReceiveOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntroSpinner();
			}
		});
		tvTimediscountIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showIntroSpinner();
			}
		});
	}
	
	private void initListener(){
		// Handlers are attached when the adapter creates an item view; the cast requires the
		// adapter to create ReceiveOrderManageItemView rows.
		getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			
			@Override
			public void onCreateView(View view) {
				ReceiveOrderManageItemView itemView = (ReceiveOrderManageItemView)view;
				itemView.setOnHandleOrderListener(new ReceiveOrderManageItemView.OnHandleOrderListener() {
					
					@Override
					public void onAcceptOrder(ReceiveOrderDetail orderInfo) {
						acceptOrder(orderInfo);
					}
					
					@Override
					public void onTalkToOrderSubmitter(ReceiveOrderDetail orderInfo) {
						talkToOrderSubmitter(orderInfo);
					}
				});
			}
		});
		/**
		 * 如果没有数据，去主动请求
		 */
		if(LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0){
			forceRefresh();
		}
	}
	
	
	private void acceptOrder(final ReceiveOrderDetail orderInfo) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touches outside are disabled, so this fires only on a back press; it asks the manager to
		// cancel the pending request.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getReceiveOrderManager().cancelHandleOrder();
			}
		});
		dialog.show();
		// On failure the list reloads so the row shows its current state, and the exception
		// message is toasted; on success the result's toString is passed on as the rooms text.
		LandlordApplication.getInstance().getReceiveOrderManager().acceptForRoomsOrder(String.valueOf(orderInfo.getId()), new ReceiveOrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleFailed(Exception exception) {
            	reload();
                dialog.dismiss();                
                Toast.makeText(getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onHandleSuccess(Object roomsToSubmet) {
            	MobclickAgent.onEvent(getActivity(), "orders");
            	dialog.dismiss();
            	updateData(roomsToSubmet.toString(), orderInfo);
            }
        });
	}
	
	private void talkToOrderSubmitter(ReceiveOrderDetail orderInfo) {
		// The chat target comes from the submitter; the order's room id stays unless an existing
		// session with that user has a non-zero room id, which then wins.
		RawSessionData sessionData = new RawSessionData();
		sessionData.setRoomId(orderInfo.getRoomId());
		sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
		sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
		sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
		
		final Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(sessionData.getTargetUserId());
		if (session != null && session.getRoomId() != 0L){
			sessionData.setRoomId(session.getRoomId());
		}
		MobclickAgent.onEvent(getActivity(),"contact_user");
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		intent.putExtra("session_data", sessionData);
		startActivity(intent);
	}
	
	private void showIntroSpinner(){
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View popupWindow_view = layoutInflater.inflate(R.layout.receive_order_intro_item_view, null);
		layoutPopup = popupWindow_view.findViewById(R.id.layout_popup);
		layoutClose = popupWindow_view.findViewById(R.id.layout_close);
		
		/**
		 * 关闭
		 */
		layoutClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopWindow();
			}
		});
		
		layoutPopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelPopWindow();
			}
		});
		
		// A new popup is built on every call; the background drawable together with
		// outside-touchable lets a tap outside close it.
		popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        
        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
		// The dismiss listener calls cancelPopWindow, whose isShowing check stops it from
		// dismissing a second time.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				cancelPopWindow();
			}
		});
		popupWindow.showAsDropDown(popupWindow_view);
	}
	
	private void cancelPopWindow(){
        // Does nothing before any popup has been shown or once it has closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
	}
		
	private void forceRefresh() {
	  LandlordApplication.getInstance().getOrderManager().getOrders().size();
	  // Asks the general order manager to reload its orders from the server.
	  LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}
	
	private void updateData(String rooms,ReceiveOrderDetail orderInfo) {
		// Room selection opens only for a non-null rooms string and gets the rooms, the order's
		// day rent and its id.
		if (rooms != null){
			Intent intent = new Intent(getActivity(), SelectRoomsActivity.class);
	        intent.putExtra("rooms", rooms);
	        intent.putExtra("dayRent", orderInfo.getDayRent());
	        intent.putExtra("orderId", orderInfo.getId());
	        // Started through the hosting activity, so its onActivityResult gets the request code,
	        // not this fragment.
	        getActivity().startActivityForResult(intent, TabReceiveOrderManagerActivity.TAB_INTENT_STATE);
		}
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initTouchListener(){
		mLayout = containerView.findViewById(R.id.layout);
		// The header layout, which is also the intro click target, gives the slide distance.
		mSearchlayout = containerView.findViewById(R.id.layoutReceiveOrder);
		
		// The host forwards each touch here; since the handler returns false, the fragment only
		// watches events and never consumes them.
		myOnTouchListener = new TabReceiveOrderManagerActivity.MyOnTouchListener() {
			@Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                return dispathTouchEvent(ev);
            }
		};
		((TabReceiveOrderManagerActivity)getActivity()).registerMyOnTouchListener(myOnTouchListener);
	}
	
	// Updated on every down and every move, so swipe distances are measured between consecutive
	// events, not from where the touch began.
	private float lastX = 0;
	private float lastY = 0;
	private boolean isDown = false;
	private boolean isUp = false;
    private boolean dispathTouchEvent(MotionEvent ev) {
        if(!mIsAnim){//如果没在动画过程中，则处理移动事件
            int action = ev.getAction();
            float x = ev.getX();
            float y = ev.getY();
            
            switch (action) {    
            //按下时记录起始坐标
            case MotionEvent.ACTION_DOWN:
            	lastY = y ;
            	lastX = x ;
            	break;
            	
            //拖动时判断是否需要隐藏或显示标题栏
            case MotionEvent.ACTION_MOVE:    
            	//计算出来用户是否上下滑动
            	float y1 = Math.abs(y - lastY);    
            	float x1 = Math.abs(x - lastX);    
            	boolean down = y > lastY;
              	
            	lastY = y ;
            	lastX = x ;
            	// A move counts only if it is under 8 pixels sideways and over 8 vertically: from
            	// (100,300) to (103,285), x1 is 3 and y1 is 15, the finger moves up, so isUp is
            	// true while the header is shown.
            	isUp = x1 < 8 && y1 > 8 && !mIsTitleHide && !down;
            	isDown = x1 < 8 && y1 > 8 && mIsTitleHide && down;
            	
            	
        	    if(isUp) {
        	    	// Slides up by the header height, and the list margin changes at once: with a
        	    	// layout of 1200 and a header of 100, the margin becomes 1100.
        	    	ObjectAnimator oa1 = ObjectAnimator.ofFloat(mLayout, "translationY", 0, -mSearchlayout.getHeight());
        	    	oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        	    	oa1.setDuration(200);
        	    	oa1.start();
        	    	oa1.addListener(this);	   	    	
        	    	System.out.println("ddddd:UP:mLayout.getHeight()="+mLayout.getHeight());
        	    	System.out.println("ddddd:UP:mSearchlayout.getHeight()="+mSearchlayout.getHeight());
        	    	setMarginTop(mLayout.getHeight() - mSearchlayout.getHeight());
        	    }else if(isDown){
        	    	// Slides back from minus the header height to 0; the list margin is reset in
        	    	// onAnimationEnd, not here.
        	    	ObjectAnimator oa1 = ObjectAnimator.ofFloat(mLayout, "translationY", -mSearchlayout.getHeight(), 0);
        	    	System.out.println("ddddd:DOWN:mSearchlayout.getHeight()="+mSearchlayout.getHeight());        	    	
        	    	oa1.setDuration(200);
        	    	oa1.setInterpolator(new AccelerateDecelerateInterpolator());
        	    	oa1.start();
        	    	oa1.addListener(this);
        	    }else{
        	    	// With no qualifying swipe the flags stay unchanged and no animation starts.
        	    	break;
        	    }
        	    // Both flags change as the animation starts, so further moves are ignored until it
        	    // ends.
        	    mIsTitleHide = !mIsTitleHide;    
        	    mIsAnim = true;
                
                break;
            default:   
                break;    
            }
        }
        
        return false;
    }
    
	public void setMarginTop(int marginTop){
		// Replaces the list's layout params with fresh FrameLayout params, so any other params the
		// list had are lost.
		FrameLayout.LayoutParams paramMain = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);		
		paramMain.setMargins(0, marginTop, 0, 0);
		listView.setLayoutParams(paramMain);
		listView.invalidate();		
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animator animation) {
		// isDown still holds the value from the move that started the animation, because moves are
		// ignored while mIsAnim is true; only a downward slide resets the margin here.
		if(isDown){
			setMarginTop(mLayout.getHeight());
		}
		mIsAnim = false;
	}
	
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
	
	@Override
	public void onAnimationStart(Animator animation) {
	
	}
	
	// Connects the receive order manager's update events to this fragment's list.
	private class ReceiveOrderListUpdateListener implements ReceiveOrderManager.OnReceiveOrderListUpdateListener{
		@Override
		public void onReceiveOrderListUpdateCompleted(int totalOrders) {
	  
		}

		@Override
		public void onNewReceiveOrderListUpdate() {
				// When new receive orders arrive, the list reloads and scrolls to the top; the
				// check covers calls that come before a view exists.
				if (listView != null) {
					reload();
					listView.setSelection(0);
			    }
		}
	}

}
