/*
 * A list page of orders for the third title slot (index 2) of the host's order tabs. It is fed by
 * the OrderToDoLeaveModel given to its constructor, which calls back into onModelDidFinishLoad. A
 * "position/total" counter is pushed to the host through UpdateOrderTitleListener on load, on
 * scroll and whenever the page becomes visible. Each row view gets accept, reject and contact
 * handlers. Accept and reject go through the application's OrderManager, and on success the order
 * is removed from the model and the list is reloaded.
 */
package com.raltalia.landlord.pages.order.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.adapter.OrderListAdapter;
import com.raltalia.landlord.pages.order.data.OrderToDoLeaveModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The suppression allows the extra constructor that takes the model, which the host uses instead
 * of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class OrderToDoLeaveFragment extends ListViewOrderFragment<OrderDetail> implements RefreshListView.OnItemClickListener{
	
	/**
	 * Set only by the model constructor; the no-argument constructor leaves it null, and most
	 * methods below dereference it.
	 */
	private OrderToDoLeaveModel orderModel;
	private OrderListAdapter orderListAdapter;
	/**
	 * Used without a null check on load, on scroll and on visibility, so the host must set it
	 * before any of these happen.
	 */
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	/**
	 * Read from the host activity's intent; when non-null, every row's contact button is hidden.
	 */
	private String init_focus_user_id;
	/**
	 * One-based index of the row shown in the title counter, starting from the first visible row.
	 */
	private int selectedIndex = 1;
	/**
	 * The dialog's click handler compares the chosen item with these same literals, so renaming
	 * one label means changing both places.
	 */
	String[] talkTitles = {"在线聊天","拨打电话","取消"};
	

	public OrderToDoLeaveFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public OrderToDoLeaveFragment(OrderToDoLeaveModel orderModel) {
		super();
		this.orderModel = orderModel;
		// Registering here is what routes the model's load callbacks to onModelDidFinishLoad.
		orderModel.addListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter is built anew with each view, and getAdapter returns null until this line
		// has run.
		orderListAdapter = new OrderListAdapter(getActivity(),4);
		containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment, null, false);
		listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
		// Only pull-down refresh is on; paging by pulling up is off, and the footer tip below
		// reports when the end is reached.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);
		// initData runs before initListener so that the focus user id is already known when rows
		// are created.
		initData();
		initListener();
		return containerView;
	}
	

	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		
		// A fresh load always shows position 1, for example "(1/5)" for five orders, or "(0/0)"
		// when the total is zero.
		getUpdateOrderTitleListener().initOrderTitle(2,"待入住("+getTitleNum(1)+"/"+orderModel.getTotalRoomNum()+")");
		 if(orderModel!=null){
			 // For example, a total of 3 with 3 rows in the adapter shows the end-of-list footer;
			 // a total of 8 with 3 rows hides it.
			 if (orderModel.getTotalRoomNum() <= orderListAdapter.getCount()) {
	                listView.setShowFootTip(true);
	                listView.showFootTips();
	            } else {
	                listView.setShowFootTip(false);
	                listView.hideFootTips();
	            }
		 }
	}
	private void initData() {
		init_focus_user_id = getActivity().getIntent().getStringExtra("focus_user_id");
	}
	
	@Override
	protected void createModel() {
		super.createModel();
		// Hands the constructor's model to the base class, which drives loading from it.
		setModel(orderModel);
	}
	
	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}
	
	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
		icon.setBackgroundResource(R.drawable.order_is_null);
		title.setText("不好意思,暂时没有订单,点击重新刷新");
	}
	
	public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
		return updateOrderTitleListener;
	}
	
	public void setUpdateOrderTitleListener(
			TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
		this.updateOrderTitleListener = updateOrderTitleListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listView is null until onCreateView, and this hint can arrive before the view exists, so
		// nothing is reloaded then.
		if(isVisibleToUser&&listView!=null){
			 reload();
			 listView.setSelection(0);
			 // Scrolling back to the top resets the counter to the first row.
			 selectedIndex = 1;
			 updateSelecedTitle();
			 MobclickAgent.onEvent(getActivity(), "pay");
		}
	}
	 private void initListener(){
		 listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem!=0){
					// The index is capped at the total. For example, first visible 4 with total 10
					// gives 5, but first visible 9 with total 9 gives 9 instead of 10.
					selectedIndex = firstVisibleItem + 1 <= orderModel.getTotalRoomNum() ? firstVisibleItem + 1 : firstVisibleItem;
					updateSelecedTitle();
				}else{
					selectedIndex = 1;
					updateSelecedTitle();
				}
			}
		});
		 // Runs for each row view the adapter creates, so every row gets the same order-action
		 // handlers.
		 getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			
			@Override
			public void onCreateView(View view) {
				OrderManageItemView itemView = (OrderManageItemView)view;
				if(init_focus_user_id != null) {
					itemView.btnContactHer.setVisibility(View.INVISIBLE);
				}
				((OrderManageItemView)view).setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
					
					@Override
					public void onAcceptOrder(final OrderDetail roomInfo) {
						acceptOrder(roomInfo);
					}

					@Override
					public void onRejectOrder(OrderDetail roomInfo) {
						rejectOrder(roomInfo);
						
					}

					@Override
					public void onTalkToOrderSubmitter(OrderDetail roomInfo) {
						MobclickAgent.onEvent(getActivity(), "contact_user");
						// When the order allows contact, a menu lets the landlord choose chat or
						// phone; otherwise it goes straight to chat.
						if(roomInfo.isContact()){
							showPayMenu(roomInfo);
						}else{
							talkToOrderSubmitter(roomInfo);
						}
					}

					@Override
					public void onCommentReview(OrderDetail roomInfo) {
						
					}
				});
			}
		});
		 // Asks the manager for a forced refresh only when it currently holds no orders at all.
		 if(LandlordApplication.getInstance().getOrderManager().getOrders().size()==0){
			 forceRefresh();
		 }
	 }
	private void acceptOrder(final OrderDetail orderInfo) {
		// The dialog cannot be closed by touching outside it; back-cancelling it tells the manager
		// to cancel the pending request.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
			}
		});
		dialog.show();
		
		final HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
		
		LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {

			@Override
			public void onHandleSuccess(String newOrderId) {
				dialog.dismiss();
				MobclickAgent.onEvent(getActivity(), "order_confirmation");
				// The local row is dropped right away, without waiting for a server reload.
				orderModel.getOrders().remove(orderInfo);
				Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
				updateData();
			}

			@Override
			public void onHandleFailed(Exception error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Mirrors acceptOrder: same dialog and cancel behaviour, but it calls rejectOrder and logs a
	 * different analytics event.
	 */
	private void rejectOrder(final OrderDetail orderInfo) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();;
			}
		});
		dialog.show();
		
		final HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
		
		LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {

			@Override
			public void onHandleSuccess(String newOrderId) {
				dialog.dismiss();
				MobclickAgent.onEvent(getActivity(), "refuse");
				orderModel.getOrders().remove(orderInfo);
				Toast.makeText(getActivity(), "拒绝订单成功", Toast.LENGTH_SHORT).show();
				updateData();
			}

			@Override
			public void onHandleFailed(Exception error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void talkToOrderSubmitter(final OrderDetail orderInfo) {
		// Initialize conversation info
        final RawSessionData sessionData = new RawSessionData();
        sessionData.setRoomId(orderInfo.getRoomId());
        sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
        sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
        sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
        
        // If a session with this user already exists and has a non-zero room id, that room id
        // replaces the one from the order.
        Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(sessionData.getTargetUserId());
        if(session != null) {
            if(session.getRoomId() != 0) {
                sessionData.setRoomId(session.getRoomId());
            }
        }
        Intent chatIntent = new Intent(getActivity(), ChattingActivity.class);
        // putExtra with an object requires RawSessionData to be Serializable or Parcelable, so
        // that the chat activity can read it back.
        chatIntent.putExtra("session_data", sessionData);
        startActivity(chatIntent);
	}
	 protected void showPayMenu(final OrderDetail orderInfo){
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("请选择聊天方式");
			builder.setItems(talkTitles, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							if(talkTitles[which].equals("在线聊天")){
								talkToOrderSubmitter(orderInfo);
							}else if(talkTitles[which].equals("拨打电话")){
								String telphone = orderInfo.getSubmiter().getMobile();
								// Dialling is skipped when the submitter has no mobile number or
								// it is empty, so that choice then does nothing.
								if(telphone!=null&&telphone.length()>0){
									IntentUtils.showDialToActivity(getActivity(),telphone);	
								}
							}else if(talkTitles[which].equals("取消")){
								
							}
							}
						});
				builder.show();
	 }
	
	private void forceRefresh() {
		int orderNumBeforeRefreshing = LandlordApplication.getInstance().getOrderManager().getOrders().size();
        // Only starts the refresh; the results reach this page through the model's load callback.
        LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}
	
	private void updateData(){
		getAdapter().notifyDataSetChanged();
		// The adapter is attached again after notifying, and then the model is reloaded so that
		// the total matches the shortened list.
		listView.setAdapter(getAdapter());
		reload();
		updateSelecedTitle();
		int orderNumBeforeRefreshing = LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}
	
	public void updateSelecedTitle(){
		// For example, selectedIndex 3 with a total of 7 gives the counter "(3/7)".
		getUpdateOrderTitleListener().updateOrderTitle(2,"待入住("+getTitleNum(selectedIndex)+"/"+orderModel.getTotalRoomNum()+")");
	}
	
	private int getTitleNum(int selectedIndex){
		// A zero total forces the position to 0, so an empty list reads "(0/0)" rather than
		// "(1/0)".
		return orderModel.getTotalRoomNum() == 0 ? 0 : selectedIndex;
	}
}
