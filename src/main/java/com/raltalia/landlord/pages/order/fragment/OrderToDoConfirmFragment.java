/*
 * Shows the orders still waiting for the landlord's confirmation in a pull-to-refresh list and
 * lets each one be accepted, rejected after a confirmation dialog, or used to open a chat with its
 * submitter. Orders come from the injected OrderToDoConfirmModel. They are removed from the
 * model's list when an accept or reject succeeds here, or when OrderStatusManager reports one
 * handled elsewhere; then the adapter is rebuilt and the tab title "(current/total)" is refreshed.
 * Scroll callbacks keep the current index and save a scroll position for restoring after such
 * updates. The title listener must be set before loading or scrolling starts, because it is used
 * without a null check.
 */
package com.raltalia.landlord.pages.order.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.raltalia.landlord.pages.order.data.OrderToDoConfirmModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * The lint suppression is needed because the working instance receives its model through a
 * constructor argument instead of fragment arguments.
 */
@SuppressLint("ValidFragment")
public class OrderToDoConfirmFragment extends ListViewOrderFragment<OrderDetail> implements
		RefreshListView.OnItemClickListener {

	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	private OrderToDoConfirmModel orderModel;
	private OrderListAdapter orderListAdapter;
	/**
	 * One-based index of the order shown as "current" in the tab title; it is reset to 1 whenever
	 * the list is at its top.
	 */
	private int selectedIndex = 1;
	private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();
	/**
	 * Pixel offset of the first visible row, saved together with position when scrolling stops, so
	 * updateOrderState can restore the view after removing a row.
	 */
	private int listViemItemTop;
	private int position;
	/**
	 * Read from the hosting activity's intent; when present, every item hides its contact button.
	 */
	private String init_focus_user_id;

	/**
	 * This constructor leaves orderModel null and registers no listeners, so only the model-taking
	 * constructor gives a usable fragment.
	 */
	public OrderToDoConfirmFragment() {
	}

	@SuppressLint("ValidFragment")
	public OrderToDoConfirmFragment(OrderToDoConfirmModel model) {
		orderModel = model;
		// Registers for model load callbacks and for app-wide order state changes; the state
		// listener is removed again in onDestroy.
		orderModel.addListener(this);
		LandlordApplication.getInstance()
				.getOrderStatusManager()
				.addOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LandlordApplication.getInstance().getOrderStatusManager().removeOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		orderListAdapter = new OrderListAdapter(getActivity(), 1);
		containerView = (ViewGroup) inflater.inflate(
				R.layout.order_list_fragment, null, false);
		listView = (RefreshListView) containerView
				.findViewById(R.id.lv_pull_refresh);
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);
		// initData runs before initListener so init_focus_user_id is already set when the adapter
		// starts creating item views.
		initData();
		initListener();
		return containerView;
	}

	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		// 订单管理页面小气泡需要在model请求成功之后再去计算一次
		LandlordApplication
				.getInstance()
				.getOrderManager()
				.resetTotalOrder(
						orderModel.getTotalRoomNum());
		// The initial title uses index 1, passed through getTitleNum; with 5 orders it reads
		// "(1/5)", and with 0 orders it reads "(0/0)".
		getUpdateOrderTitleListener()
				.initOrderTitle(
						0,
						"待确认("
								+ getTitleNum(1)
								+ "/" + orderModel.getTotalRoomNum() + ")");
		if (orderModel != null) {
			// The footer tip appears once the adapter holds every order, e.g. total 3 with 3 rows
			// shows it, total 10 with 3 rows hides it.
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
		Intent intent = getActivity().getIntent();
		// Stays null when the activity was started without this extra.
		init_focus_user_id = intent.getStringExtra("focus_user_id");
	}

	@Override
	protected void createModel() {
		super.createModel();
		// Replaces whatever model the base class set up with the injected one, so loading and
		// callbacks use orderModel.
		setModel(orderModel);
	}

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}

	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView iconImageView = (ImageView) v
				.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView titleTextView = (TextView) v
				.findViewById(R.id.tv_model_fragment_empty_title);
		iconImageView.setBackgroundResource(R.drawable.order_is_null);
		titleTextView.setText("不好意思,暂时没有订单,点击重新刷新");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
		return updateOrderTitleListener;
	}

	public void setUpdateOrderTitleListener(
			TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
		this.updateOrderTitleListener = updateOrderTitleListener;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This hint can arrive before onCreateView, when listView is still null; once visible, the
		// list reloads, jumps to the top and the title index is reset.
		if (isVisibleToUser && listView != null) {
			reload();
			listView.setSelection(0);
			selectedIndex = 1;
			updateSelecedTitle();
			MobclickAgent.onEvent(getActivity(), "waiting_for_confirmation");
		}
	}

	private void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Position and offset are saved only when scrolling stops, not on every frame.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 保存索引和top
					position = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					// An empty list has no child view, so the offset falls back to 0.
					listViemItemTop = (v == null) ? 0 : v.getTop();
					System.out.println("scroll:" + position + ","
							+ listViemItemTop);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 根据首个可见项更新标题
				if (firstVisibleItem != 0) {
					// Clamps the index to the order count, e.g. with 4 orders firstVisibleItem 3
					// gives 4, and firstVisibleItem 4 gives 5 > 4 so it stays 4.
					selectedIndex = firstVisibleItem + 1 <= orderModel
							.getOrders().size() ? firstVisibleItem + 1
							: firstVisibleItem;
					updateSelecedTitle();
				} else {
					selectedIndex = 1;
					updateSelecedTitle();
				}
			}
		});
		getAdapter()
				.setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {

					@Override
					public void onCreateView(View v) {
						// The adapter must create OrderManageItemView rows, or this cast fails.
						OrderManageItemView item = (OrderManageItemView) v;
						if (init_focus_user_id != null) {
							item.btnContactHer.setVisibility(View.INVISIBLE);
						}
						item.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {

							@Override
							public void onAcceptOrder(OrderDetail orderDetail) {
								acceptOrder(orderDetail);
							}

							@Override
							public void onRejectOrder(OrderDetail orderDetail) {
								// Rejecting asks for confirmation first, while accepting proceeds
								// immediately.
								showDialog(orderDetail);
							}

							@Override
							public void onCommentReview(OrderDetail orderDetail) {
							}

							@Override
							public void onTalkToOrderSubmitter(
									OrderDetail orderDetail) {
								talkToOrderSubmitter(orderDetail);
							}
						});
					}
				});
		// An empty app-wide order list triggers a forced refresh when the listeners are set up.
		if ((LandlordApplication.getInstance()).getOrderManager().getOrders()
				.size() == 0) {
			forceRefresh();
		}
	}

	/**
	 * Shows a blocking spinner while the order manager accepts the order; backing out cancels the
	 * pending request. On success the order leaves the local list and the view is rebuilt, and on
	 * failure only the error message is shown and the list stays as it was.
	 */
	private void acceptOrder(OrderDetail orderDetail) {
		final OrderDetail orderInfo = orderDetail;
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		// Touching outside the spinner does nothing, so only the back button can cancel it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				(LandlordApplication.getInstance()).getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog.show();
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id",
				String.valueOf(orderInfo.getSubmiter().getUserId()));
		(LandlordApplication.getInstance())
				.getOrderManager()
				.acceptOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {

							@Override
							public void onHandleSuccess(String orderId) {
								dialog.dismiss();
								MobclickAgent.onEvent(getActivity(),
										"order_confirmation");
								Toast.makeText(getActivity(),
										"确认订单成功",
										Toast.LENGTH_SHORT).show();
								// Removes the exact instance the item view passed in, before
								// updateData rebinds the adapter to the shortened list.
								orderModel.getOrders().remove(orderInfo);
								updateData();
							}

							@Override
							public void onHandleFailed(Exception error) {
								dialog.dismiss();
								Toast.makeText(getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	/**
	 * Same flow as acceptOrder but calls rejectOrder on the manager; it is reached only through
	 * the confirm button of showDialog.
	 */
	private void rejectOrder(OrderDetail orderDetail) {
		final OrderDetail orderInfo = orderDetail;
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				(LandlordApplication.getInstance()).getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog.show();
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id",
				String.valueOf(orderInfo.getSubmiter().getUserId()));
		(LandlordApplication.getInstance())
				.getOrderManager()
				.rejectOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {

							@Override
							public void onHandleSuccess(String orderId) {
								dialog.dismiss();
								MobclickAgent.onEvent(getActivity(),
										"refuse");
								Toast.makeText(getActivity(),
										"拒绝订单成功",
										Toast.LENGTH_SHORT).show();
								orderModel.getOrders().remove(orderInfo);
								updateData();
							}

							@Override
							public void onHandleFailed(Exception error) {
								dialog.dismiss();
								Toast.makeText(getActivity(),
										error.getMessage(), Toast.LENGTH_SHORT)
										.show();
							}
						});
	}

	/**
	 * Builds chat session data from the order's submitter and opens ChattingActivity with it.
	 */
	private void talkToOrderSubmitter(OrderDetail orderDetail) {
		final OrderDetail orderInfo = orderDetail;
		RawSessionData data = new RawSessionData();
		data.setRoomId(orderInfo.getRoomId());
		data.setTargetUserName(orderInfo.getSubmiter().getUserName());
		data.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
		data.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));

		Session session = (LandlordApplication.getInstance())
				.getSessionManager().getSessionOfUser(data.getTargetUserId());
		// An existing session's room id wins over the order's, e.g. order room 12 with session
		// room 30 gives 30; a session room of 0 keeps 12.
		if (session != null && session.getRoomId() != 0) {
			data.setRoomId(session.getRoomId());
		}

		MobclickAgent.onEvent(getActivity(), "contact_user");
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		intent.putExtra("session_data", data);
		startActivity(intent);
	}

	private void forceRefresh() {
		int count = (LandlordApplication.getInstance()).getOrderManager()
				.getOrders().size();
		(LandlordApplication.getInstance()).getOrderManager()
				.forceRefreshOrders();
	}

	/**
	 * Rebinds the adapter to the model's current list and reattaches it, then reloads and
	 * refreshes the title.
	 */
	private void updateData() {
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		reload();
		updateSelecedTitle();

		int count = (LandlordApplication.getInstance()).getOrderManager()
				.getOrders().size();
	}

	/**
	 * Handles accept/reject notices from OrderStatusManager; orders are matched by id since the
	 * notice may carry a different object. An order not in this list is ignored.
	 */
	private void updateOrderState(OrderDetail orderDetail) {
		OrderDetail orderInfo = null;
		for (int i = 0; i < orderModel.getOrders().size(); i++) {
			OrderDetail value = orderModel.getOrders().get(i);
			if (value.getId() == orderDetail.getId()) {
				orderInfo = value;
				break;
			}
		}

		if (orderInfo != null) {
			orderModel.getOrders().remove(orderInfo);
			orderListAdapter.setRoomItemsArray(orderModel.getOrders());
			listView.setAdapter(orderListAdapter);
			// Restores the saved scroll one row further when possible, e.g. position 2 of 6 rows
			// gives 3, while position 5 of 6 stays at 5.
			listView.setSelectionFromTop(
					(position + 1) < listView.getCount() ? position + 1
							: position, listViemItemTop);
			// setTotalRoomNum runs before the title update so the title reads the total it leaves.
			orderModel.setTotalRoomNum();
			updateSelecedTitle();
		}
	}

	/**
	 * Unlike onModelDidFinishLoad, which calls initOrderTitle, this updates the title from the
	 * current selectedIndex.
	 */
	public void updateSelecedTitle() {
		getUpdateOrderTitleListener()
				.updateOrderTitle(
						0,
						"待确认("
								+ getTitleNum(selectedIndex)
								+ "/"
								+ orderModel.getTotalRoomNum()
								+ ")");

	}

	/**
	 * Also shows or hides the new-order flag as a side effect, so every title update keeps the
	 * flag in step with whether any orders remain.
	 */
	private int getTitleNum(int num) {
		if (orderModel.getTotalRoomNum() == 0) {
			getUpdateOrderTitleListener().showToDoConfirmOrderNewFlag(false);
			num = 0;
		} else {
			getUpdateOrderTitleListener().showToDoConfirmOrderNewFlag(true);
		}
		return num;
	}

	/**
	 * Forwards accept and reject notices to updateOrderState; comment-review notices are ignored.
	 */
	class OnUpdateOrderStateListener implements OrderStatusManager.OnOrderStateUpdateListener {

		@Override
		public void onOrderAccept(OrderDetail orderInfo) {
			updateOrderState(orderInfo);
		}

		@Override
		public void onOrderReject(OrderDetail orderInfo) {
			updateOrderState(orderInfo);
		}

		@Override
		public void onCommentReview(OrderDetail orderInfo) {
		}

	}

	/**
	 * Confirm dismisses the dialog and then starts rejectOrder; cancel only dismisses it.
	 */
	private void showDialog(final OrderDetail orderDetail) {
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("拒绝该订单?")
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								rejectOrder(orderDetail);
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
}
