/*
 * Shows the landlord's list of checked-in orders in a pull-to-refresh list and keeps the
 * activity's tab title in sync as "入住中(current/total)". The injected OrderLeavingModel feeds the
 * base list fragment. On each load, and as the list scrolls, the fragment recomputes the current
 * index and pushes the title through the activity's title listener. Each item view gets handlers
 * for accept, reject, contact and review, which call the application-wide OrderManager
 * asynchronously behind a spinner dialog and then refresh the list. A listener registered with
 * OrderStatusManager for the fragment's lifetime marks orders reviewed when that manager reports a
 * review.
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
import com.raltalia.landlord.manager.OrderStatusManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.adapter.OrderListAdapter;
import com.raltalia.landlord.pages.order.data.OrderLeavingModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 订单管理==》入住中
 * 
 */
@SuppressLint("ValidFragment")
public class OrderLeavingFragment extends ListViewOrderFragment<OrderDetail> implements RefreshListView.OnItemClickListener {
	//指示标记
	private int selectedIndex =1;
	// Model
	private OrderLeavingModel orderModel;
	// 更新顶部的listener
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	// adapter
	private OrderListAdapter orderListAdapter;
	//操作订单状态的listener
	private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();
	//跳转时传入的关注用户id
	private String init_focus_user_id;
	
	/**
	 * A fragment built with the no-argument constructor has no model; createModel, onScroll and
	 * the title methods all dereference orderModel.
	 */
	public OrderLeavingFragment(OrderLeavingModel model){
		orderModel = model;
		orderModel.addListener(this);
		LandlordApplication.getInstance().getOrderStatusManager().addOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the listener added in the constructor, so the application-scope status manager
		// stops calling into this fragment after it is destroyed.
		LandlordApplication.getInstance().getOrderStatusManager().removeOrderListUpdateListener(onUpdateOrderStateListener);
	}
	
	public OrderLeavingFragment(){
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new adapter is made on each view creation; it must exist before getAdapter() is used
		// in the calls below.
		orderListAdapter  = new OrderListAdapter(getActivity(),2);

		// Inflated without a parent; the returned view is attached by the fragment framework.
		containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment,
				null, false);
		listView = (RefreshListView) this.containerView
				.findViewById(R.id.lv_pull_refresh);
		// 设置选项
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(this.getAdapter());
		listView.setRefreshListViewListener(this);
		// The adapter reports back to this fragment through the listener interfaces the base class
		// implements.
		getAdapter().setAdapterListener(this);
		
		// initData must run before initListener, because the item-view callback reads
		// init_focus_user_id to decide whether to hide the contact button.
		initData();
		initListener();
		return containerView;
	}
	
	@Override
	public void onModelDidFinishLoad(Model model) {
		// The title listener must be set before the first load completes, since it is used here
		// without a null check.
		super.onModelDidFinishLoad(model);
		//更新顶部数据
		getUpdateOrderTitleListener().initOrderTitle(3 ,"入住中(" + getTitleNum(1) + "/"+ orderModel.getTotalRoomNum() + ")");
		//显示或隐藏底部提示
		if (orderModel != null) {
			// With 5 rooms in total and 5 rows loaded the end-of-list tip shows; with 8 in total
			// and 5 loaded it stays hidden.
			if (orderModel.getTotalRoomNum() <= orderListAdapter.getCount()) {
				listView.setShowFootTip(true);
				listView.showFootTips();
			} else {
				listView.setShowFootTip(false);
				listView.hideFootTips();
			}
		}
	}
	
	private void initData(){
		//读取跳转时指定的用户id
		init_focus_user_id = getActivity().getIntent().getStringExtra("focus_user_id");
	}
	@Override
	protected void createModel() {
		super.createModel();
		// Hands the externally supplied model to the base class instead of letting it build one.
		setModel(orderModel);
	}
	public BaseOrderListAdapter getAdapter(){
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

	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The pager can call this before onCreateView, so listView is checked; on becoming visible
		// the list reloads, jumps to the top and the title resets to index 1.
		if (isVisibleToUser && listView != null) {
			reload();
			listView.setSelection(0);
			selectedIndex =1;
			updateSelecedTitle();
			//友盟统计
			MobclickAgent.onEvent(getActivity(),"to_be_paid");
		}
	}
	
	private int listViemItemTop;
	private int position;
	private void initListener(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//是否滑动了
				if (firstVisibleItem != 0) {
					// The index is 1-based and capped at the total: with 10 rooms,
					// firstVisibleItem 3 gives 4, while firstVisibleItem 10 gives 11, which
					// exceeds 10, so 10 is kept.
					selectedIndex = (firstVisibleItem + 1 <= orderModel.getTotalRoomNum()) ? firstVisibleItem + 1:firstVisibleItem;
					updateSelecedTitle();
				}else{
					selectedIndex =1;
					updateSelecedTitle();
				}
			}
		});
		getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			@Override
			public void onCreateView(View view) {
				// Assumes the adapter only creates OrderManageItemView rows.
				final OrderManageItemView itemView = (OrderManageItemView) view;
				if (init_focus_user_id != null) {
					// INVISIBLE keeps the button's space so the row layout does not shift.
					itemView.btnContactHer.setVisibility(View.INVISIBLE);
				}
				itemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
					@Override
					public void onAcceptOrder(OrderDetail roomInfo) {
						acceptOrder(roomInfo);
					}

					@Override
					public void onRejectOrder(OrderDetail roomInfo) {
						rejectOrder(roomInfo);
					}

					@Override
					public void onTalkToOrderSubmitter(OrderDetail roomInfo) {
						MobclickAgent.onEvent(getActivity(),"contact_user");
						// Orders flagged as contactable offer a choice of chat or phone call; all
						// others open the chat directly.
						if(roomInfo.isContact()){
							showPayMenu(roomInfo);
						}else{
							talkToOrderSubmitter(roomInfo);
						}
					}

					@Override
					public void onCommentReview(OrderDetail roomInfo) {
						reviewOrder(roomInfo,itemView);
					}
				});
			}
		});
		//如果当前没有订单,则获取订单
		if(LandlordApplication.getInstance().getOrderManager().getOrders().size() ==0){
			forceRefresh();
		}
	}

	/**
	 * 聊天方式对话框 <br/>
	 * 
	 */
	protected void showPayMenu(final OrderDetail orderInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择聊天方式");
		builder.setItems(talkTitles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is made by comparing the label text, so these literals must match the
				// entries in talkTitles exactly.
				if ((talkTitles[which]).equals("在线聊天")) {
					talkToOrderSubmitter(orderInfo);
				} else if ((talkTitles[which]).equals("拨打电话")) {
					String telphone = orderInfo.getSubmiter().getMobile();
					// A null or empty mobile number does nothing; the dialog simply closes.
					if (telphone != null && telphone.length() > 0) {
						IntentUtils.showDialToActivity(getActivity(), telphone);
					}
				} else if ((talkTitles[which]).equals("取消")) {
				}

			}
		});
		builder.show();
	}

	
	/**
	 * The array order is the order of the rows in the chat-method dialog.
	 */
	String[] talkTitles = {"在线聊天","拨打电话","取消"};

	/**
	 * Outside touches cannot dismiss the spinner, but the back button can, and that cancels the
	 * pending request through the order manager.
	 */
	private void acceptOrder(final OrderDetail orderInfo) {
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
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
		LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				MobclickAgent.onEvent(getActivity(),"order_confirmation");
				// Removes the same object shown in the row from the model's list before the list
				// is rebuilt; on failure the list is left unchanged and only the error message is
				// shown.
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
	 * Same flow as acceptOrder, but it calls the reject request and logs a different analytics
	 * event.
	 */
	private void rejectOrder(final OrderDetail orderInfo) {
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
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
		LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				//拒绝订单
				MobclickAgent.onEvent(getActivity(),"refuse");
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

	/**
	 * 服务器申请评价订单
	 * @param orderInfo
	 */
	private void reviewOrder(final OrderDetail orderInfo,final OrderManageItemView itemView) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				// Cancelling the spinner cancels only the pending review request.
				LandlordApplication.getInstance().getOrderManager().cancelHandleReviewOrder();
			}
		});
		dialog.show();
		LandlordApplication.getInstance().getOrderManager().reviewOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				// On success the order stays in the list; the adapter only marks it as reviewed
				// and redraws.
				orderListAdapter.updateReviewed(orderInfo.getId());
				orderListAdapter.notifyDataSetChanged();
				Toast.makeText(getActivity(), "已经将请求评价的短信发给房客，请关注房客评价", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onHandleFailed(Exception error) {
				dialog.dismiss();
				Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * Builds chat session data from the order's submitter and opens the chat screen with it.
	 */
	private void talkToOrderSubmitter(OrderDetail orderInfo) {
		RawSessionData rawSessionData = new RawSessionData();
		rawSessionData.setRoomId(orderInfo.getRoomId());
		rawSessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
		rawSessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
		rawSessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
		Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(rawSessionData.getTargetUserId());
		// An existing session with this user that has a non-zero room id overrides the order's
		// room id, so the chat continues in that session's room.
		if (session != null && session.getRoomId() != 0) {
			rawSessionData.setRoomId(session.getRoomId());
		}
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		intent.putExtra("session_data", rawSessionData);
		startActivity(intent);
	}
	
	private void forceRefresh() {
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
		LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}

	private void updateData() {
		// Pushes the model's current list, already shortened by accept or reject, into the
		// adapter, then reloads and refreshes the title.
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		reload();
		updateSelecedTitle();
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}

	private void updateOrderState(OrderDetail roomInfo){
		// Used for reviews reported by the status manager, which may come from outside this
		// fragment; it gives the same row update as a local review success.
		orderListAdapter.updateReviewed(roomInfo.getId());
		orderListAdapter.notifyDataSetChanged();
	}
	/**
	 * Only review events change this list; the accept and reject callbacks do nothing here.
	 */
	class OnUpdateOrderStateListener implements OrderStatusManager.OnOrderStateUpdateListener{

		@Override
		public void onOrderAccept(OrderDetail roomInfo) {
		}
		
		@Override
		public void onOrderReject(OrderDetail roomInfo) {
			
		}
		@Override
		public void onCommentReview(OrderDetail roomInfo) {
			updateOrderState(roomInfo);
		}
		
	}

	public void updateSelecedTitle(){
		// Uses the index tracked by scrolling, whereas onModelDidFinishLoad always shows index 1.
		getUpdateOrderTitleListener().updateOrderTitle(3 ,"入住中(" + getTitleNum(selectedIndex) + "/"+ orderModel.getTotalRoomNum() + ")");
	}

	private int  getTitleNum(int selectedIndex){
		// When there are no rooms the shown index is 0, giving "入住中(0/0)"; with 6 rooms and index
		// 2 it gives "入住中(2/6)".
		return orderModel.getTotalRoomNum() == 0 ? 0:selectedIndex;
	}
}
