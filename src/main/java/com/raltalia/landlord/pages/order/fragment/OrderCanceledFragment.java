/*
 * Tab page that shows canceled orders from an injected `OrderCanceledModel` in a pull-to-refresh
 * list. The constructor registers the fragment on the model. `createModel` hands that same model
 * to the base class, whose load results arrive in `onModelDidFinishLoad`. The tab title is kept as
 * "已取消(position/total)" through `UpdateOrderTitleListener`, using the first visible row from
 * scrolling and the model's total. That listener must be set before the first load finishes or the
 * list scrolls, since it is dereferenced without a null check. Item views get handlers that accept
 * or reject an order through `OrderManager`, or open a chat with the order's submitter.
 */
package com.raltalia.landlord.pages.order.fragment;

import android.annotation.SuppressLint;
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
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.adapter.OrderListAdapter;
import com.raltalia.landlord.pages.order.data.OrderCanceledModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.FlurryUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 订单管理已取消列表
 */
@SuppressLint("ValidFragment")
public class OrderCanceledFragment extends ListViewOrderFragment<OrderDetail> implements
		RefreshListView.OnItemClickListener{
	/**
	 * One-based position of the first visible order, used as the left number in the title. It is
	 * reset to 1 when the page becomes visible or is scrolled to the top.
	 */
	private int selectedIndex = 1;
	private OrderListAdapter orderListAdapter;
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;

	// 进入界面时需要focus到的用户ID
	private String init_focus_user_id;
	
	/**
	 * Supplied through the constructor. The list and the title total both read from this one
	 * instance.
	 */
	private OrderCanceledModel orderModel; 

	
	@SuppressLint("ValidFragment")
	public OrderCanceledFragment(OrderCanceledModel model) {
		orderModel = model;
		// Registering here, before any view exists, lets the fragment receive load callbacks from
		// the shared model.
		orderModel.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Created before the list is set up because `getAdapter()` below returns this field.
		orderListAdapter = new OrderListAdapter(this.getActivity(),3);
		containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment, null, false);
		this.listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
		// Only pull-down refresh is offered, so the list never asks for extra pages itself.
		this.listView.setPullLoadEnable(false);// 设置不允许加载更多
        this.listView.setOnItemClickListener(this);
        this.listView.setPullRefreshEnable(true);
        this.listView.setAdapter(this.getAdapter());
        this.listView.setRefreshListViewListener(this);
        this.getAdapter().setAdapterListener(this);
        // Must run before `initListener`, which reads `init_focus_user_id`.
        initData();
        initListener();
		return containerView;
	}
	
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		// After each load the title starts from position 1. For example, with 5 orders in total it
		// reads "已取消(1/5)", and with none it reads "已取消(0/0)".
		this.getUpdateOrderTitleListener().initOrderTitle(4, "已取消("+getTitleNum(1)+"/"+orderModel.getTotalRoomNum()+")");
	}
	
	private void initData() {
		// Null when the opening intent has no such extra, and then the contact button stays
		// visible.
		init_focus_user_id = this.getActivity().getIntent().getStringExtra("focus_user_id");
	}

	protected void createModel() {
		super.createModel();
		// Installs the injected model after the base setup, so the base class loads and listens to
		// `orderModel`.
		this.setModel(orderModel);
	}

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}
	
	protected void configEmptyView(View emptyView){
    	 super.configEmptyView(emptyView);
    	 ImageView icon=(ImageView)emptyView.findViewById(R.id.iv_model_fragment_empty_icon);
    	 TextView textView=(TextView)emptyView.findViewById(R.id.tv_model_fragment_empty_title);
    	 icon.setBackgroundResource(R.drawable.order_is_null);
    	 textView.setText("不好意思,暂时没有订单,点击重新刷新");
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
        // `listView` is null until `onCreateView` runs. Each time the tab becomes visible it
        // reloads, jumps to the top and resets the title to position 1.
        if (isVisibleToUser && listView != null) {
        	this.reload();
        	listView.setSelection(0);
			this.selectedIndex = 1;
			this.updateSelecedTitle();
        }
    }
	
	/**
	 * 初始化监听
	 */
	private void initListener() {
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
		
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem != 0){
					// The title position is clamped to the total. With total 10, firstVisibleItem
					// 4 gives 5, but firstVisibleItem 10 keeps 10, not 11.
					selectedIndex = ((firstVisibleItem+1) <= orderModel.getTotalRoomNum())?firstVisibleItem+1:firstVisibleItem;
					updateSelecedTitle();
				}else{
					selectedIndex = 1;
					updateSelecedTitle();
				}
			}
		});
		
		this.getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener(){
			@Override
			public void onCreateView(View convertView) {
				OrderManageItemView v = (OrderManageItemView)convertView;
				if(init_focus_user_id != null){
					// When the page was opened for a particular user, the contact button is hidden
					// on every item view.
					v.btnContactHer.setVisibility(View.INVISIBLE);
				}
				v.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
					@Override
					public void onAcceptOrder(OrderDetail roomInfo) {
						acceptOrder(roomInfo);
					}
					@Override
					public void onRejectOrder(OrderDetail roomInfo) {
						rejectOrder(roomInfo);
					}
					@Override
					public void onTalkToOrderSubmitter(
							OrderDetail roomInfo) {
						talkToOrderSubmitter(roomInfo);
					}
					@Override
					public void onCommentReview(OrderDetail roomInfo) {
					}
				});
			}
		});
		

		if(this.init_focus_user_id != null){
			int index = -1;
			List<OrderDetailTo> orders = LandlordApplication.getInstance().getOrderManager().getOrders();
			for(int i=0; i<orders.size(); i++){
				
			}
			
			if(index > 0){
				listView.setSelection(index);
			}
		}
		
		// 订单列表为空时手动刷新一下
		if(LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0){
			// Checks `OrderManager`'s own order list, not `orderModel`, and asks it to fetch again
			// when that list is empty.
			forceRefresh();
		}
	}
	
	/**
	 * 同意订单
	 */
	private void acceptOrder(final OrderDetail orderInfo){
		final ProgressDialog dialog = new ProgressDialog(this.getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touching outside is disabled, so only a cancel (such as the back key) reaches here. That
		// cancel aborts the pending order handling in `OrderManager`.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
			}
		});
		dialog.show();

		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		// `getSubmiter()` must not be null here, or building the event parameters throws before
		// the request is sent.
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
	    FlurryUtil.logEvent("accept_order", flurryParams);

		LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				// The handled order is removed from the model's list in place and the list is
				// redrawn. `totalRoomNum` is not lowered, so the title total keeps the old count
				// until the next load.
				orderModel.getOrders().remove(orderInfo);
				Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
				updateData();
			}
			@Override
			public void onHandleFailed(Exception exp) {
				dialog.dismiss();
				// On failure the list is left as it was and only the exception message is shown.
				Toast.makeText(getActivity(), exp.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 拒绝订单
	 */
	private void rejectOrder(final OrderDetail orderInfo){
		final ProgressDialog dialog = new ProgressDialog(this.getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
			}
		});
		dialog.show();

		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
	    FlurryUtil.logEvent("refuse_order", flurryParams);

		LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				// Same flow as accepting: the order is removed from `orderModel` and the view
				// refreshed, while the title total stays until the next load.
				orderModel.getOrders().remove(orderInfo);
				Toast.makeText(getActivity(), "拒绝订单成功", Toast.LENGTH_SHORT).show();
				updateData();
			}
			@Override
			public void onHandleFailed(Exception exp) {
				dialog.dismiss();
				Toast.makeText(getActivity(), exp.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 跳转到聊天界面
	 */
	private void talkToOrderSubmitter(final OrderDetail orderInfo){
		RawSessionData sessionData = new RawSessionData();
		sessionData.setRoomId(orderInfo.getRoomId());
		sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
		sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
		sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
		Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(sessionData.getTargetUserId());
		// A known session with a non-zero room id wins over the order's room id. Otherwise the
		// chat opens on the order's room.
		if (session != null && session.getRoomId() != 0) {
			sessionData.setRoomId(session.getRoomId());
		}
		Intent chatIntent = new Intent(getActivity(), ChattingActivity.class);
		chatIntent.putExtra("session_data", sessionData);
		startActivity(chatIntent);
	}
	
	/**
	 * 立即刷新订单信息
	 */
	private void forceRefresh(){
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
		LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}
	
	/**
	 * 刷新列表数据
	 */
	private void updateData(){
		// Notifies the adapter and then sets it again so the list rebuilds from the changed model
		// list before the title is recomputed.
		this.getAdapter().notifyDataSetChanged();
		listView.setAdapter(this.getAdapter());
		updateSelecedTitle();
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}
	
	public void updateSelecedTitle(){
		// 4 is the tab slot passed to the listener, as in `onModelDidFinishLoad`.
		getUpdateOrderTitleListener().updateOrderTitle(4, "已取消("+getTitleNum(selectedIndex)+"/"+orderModel.getTotalRoomNum()+")");
	}
	
	private int getTitleNum(int selectedIndex){
		// With no orders the title shows 0/0 instead of a position past the total. For example,
		// total 0 turns position 1 into 0.
		return orderModel.getTotalRoomNum() == 0 ? 0 : selectedIndex;
	}
}
