/*
 * Shows a pull-to-refresh list of orders held by an OrderInvalidModel, reports a "current/total"
 * counter to the hosting tab through UpdateOrderTitleListener, and wires each item's accept,
 * reject, contact and review buttons to OrderManager requests. The model and the
 * OrderStatusManager listener are attached in the one-argument constructor, so the no-argument
 * constructor leaves orderModel null. onCreateView builds the list, reads the focus id from the
 * activity intent, then installs the scroll and item-view listeners. A successful accept or reject
 * removes the order from the model's list and rebuilds the adapter; accept or reject events from
 * OrderStatusManager rebuild it and restore the saved scroll position.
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
import com.raltalia.landlord.pages.order.data.OrderInvalidModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class OrderInvalidFragment extends ListViewOrderFragment<OrderDetail> implements
		RefreshListView.OnItemClickListener {
	/**
	 * Receives counter text under tab index 6; it is dereferenced without a null check, so the
	 * setter must run before data loads or the list scrolls.
	 */
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;

	private OrderListAdapter orderListAdapter;
	private OrderInvalidModel orderModel;
	/**
	 * One-based index of the first visible order, shown as the counter's numerator.
	 */
	private int selectedIndex = 1;
	/**
	 * First visible position saved when scrolling stops, restored by updateOrderState after the
	 * adapter is rebuilt.
	 */
	private int position;
	/**
	 * Pixel offset of the first visible child at that moment, passed back to setSelectionFromTop.
	 */
	private int listViemItemTop;
	/**
	 * Kept as one instance so the same object added in the constructor can be removed in
	 * onDestroy.
	 */
	private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();
	/**
	 * Non-null when the activity intent carries "focus_user_id"; contact buttons on items are then
	 * hidden.
	 */
	private String init_focus_user_id;
	/**
	 * showPayMenu matches the clicked entry by its text, so renaming an entry here needs the same
	 * change there.
	 */
	String[] talkTitles = { "在线聊天", "拨打电话", "取消" };

	public OrderInvalidFragment() {

	}

	/**
	 * Registers this fragment as a model listener and subscribes to order status events;
	 * orderModel must be non-null.
	 */
	public OrderInvalidFragment(OrderInvalidModel orderModel) {
		this.orderModel = orderModel;
		this.orderModel.addListener(this);
		LandlordApplication.getInstance().getOrderStatusManager()
				.addOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in the constructor so the application-level manager stops
		// calling into a destroyed fragment.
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
		// Paging is off; new data comes only from pull-to-refresh or a reload.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		// getAdapter returns orderListAdapter, so the adapter must be created first, as it is
		// above.
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);

		// initData must precede initListener, because the item-view callback reads
		// init_focus_user_id.
		initData();
		initListener();

		return containerView;
	}

	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		// The counter starts at 1, or 0 when the total is 0; a total of 5 gives "失效(1/5)".
		getUpdateOrderTitleListener().initOrderTitle(6,
				"失效(" + getTitleNum(1) + "/" + orderModel.getTotalRoomNum() + ")");
		if (orderModel != null) {
			// With every order loaded (e.g. 5 items for a total of 5), the footer tip is shown;
			// otherwise it is hidden.
			if(orderModel.getTotalRoomNum() <= orderListAdapter.getCount()) {
				listView.setShowFootTip(true);
				listView.showFootTips();
			} else {
				listView.setShowFootTip(false);
				listView.hideFootTips();
			}
		}
	}
	
	private void initData() {
		// 关注的Id
		init_focus_user_id = getActivity().getIntent().getStringExtra(
				"focus_user_id");
	}

	@Override
	protected void createModel() {
		super.createModel();
		// Hands the constructor-supplied model to the base class, which loads it and then calls
		// onModelDidFinishLoad.
		setModel(orderModel);
	}

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}

	/**
	 * Row clicks do nothing; actions go through the buttons on each item view.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView emptyIcon = (ImageView) v
				.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView emptyTitle = (TextView) v
				.findViewById(R.id.tv_model_fragment_empty_title);

		emptyIcon
				.setBackgroundResource(R.drawable.order_is_null);
		emptyTitle.setText("不好意思,暂时没有订单,点击重新刷新");
	}

	public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
		return updateOrderTitleListener;
	}

	public void setUpdateOrderTitleListener(
			TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
		this.updateOrderTitleListener = updateOrderTitleListener;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// listView is null until onCreateView runs, so the reload, scroll to top and counter reset
		// happen only once views exist.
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
				// Position and offset are sampled only when scrolling settles, giving
				// updateOrderState a stable point to return to.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					position = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					// An empty list has no child at index 0, so the offset falls back to 0.
					listViemItemTop = (v == null) ? 0 : v.getTop();
					System.out.println("scroll:" + position + "," + listViemItemTop);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The numerator is the first visible position plus one, capped at the total: first
				// visible 3 with total 10 gives 4, first visible 10 with total 10 stays 10;
				// position 0 resets it to 1.
				if (firstVisibleItem != 0) {
					selectedIndex = (firstVisibleItem + 1) <= orderModel
							.getTotalRoomNum() ? firstVisibleItem + 1
							: firstVisibleItem;
					updateSelecedTitle();
				} else {
					selectedIndex = 1;
					updateSelecedTitle();
				}
			}
		});

		getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			@Override
			public void onCreateView(View view) {
				final OrderManageItemView itemView = (OrderManageItemView) view;
				// When opened for a specific user, the contact button is hidden but still takes up
				// its space.
				if (init_focus_user_id != null) {
					itemView.btnContactHer.setVisibility(View.INVISIBLE);
				}
				itemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
							@Override
							public void onAcceptOrder(OrderDetail roomInfo) {
								acceptOrder(roomInfo);
							}

							@Override
							public void onRejectOrder(OrderDetail roomInfo) {
								// 弹出确认对话框
								showDialog(roomInfo);
							}

							@Override
							public void onTalkToOrderSubmitter(
									OrderDetail roomInfo) {
								MobclickAgent.onEvent(getActivity(),
										"contact_user");
								// Submitters marked as contactable get a menu with chat and phone
								// options; others go straight to chat.
								if (roomInfo.isContact()) {
									showPayMenu(roomInfo);
								} else {
									talkToOrderSubmitter(roomInfo);
								}
							}

							@Override
							public void onCommentReview(OrderDetail roomInfo) {
								reviewOrder(roomInfo, itemView);
							}
						});
			}
		});
		// When OrderManager holds no cached orders, a server refresh is forced once the list is
		// set up.
		if (LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0) {
			forceRefresh();
		}

	}

	// 选择电话或者消息对话框
	protected void showPayMenu(final OrderDetail orderInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择聊天方式").setItems(talkTitles,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (talkTitles[which].equals("在线聊天")) {
							// 在线聊天
							talkToOrderSubmitter(orderInfo);
						} else if (talkTitles[which].equals("拨打电话")) {
							// 拨打电话
							String telphone = orderInfo.getSubmiter()
									.getMobile();
							// Dialing is started only for a non-empty mobile number; an empty one
							// does nothing.
							if (telphone != null && telphone.length() > 0) {
								IntentUtils.showDialToActivity(
										getActivity(), telphone);
							}
						} else if (talkTitles[which].equals("取消")) {
							// 取消
						}
					}
				});
		builder.show();
	}

	private void acceptOrder(final OrderDetail orderInfo) {
		// The spinner ignores outside touches; cancelling it, e.g. with back, aborts the request
		// through cancelHandleOrder.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog.show();
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id",
				String.valueOf(orderInfo.getSubmiter().getUserId()));
		LandlordApplication.getInstance().getOrderManager()
				.acceptOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {
							@Override
							public void onHandleSuccess(String orderId) {
								dialog.dismiss();
								MobclickAgent.onEvent(getActivity(),
										"order_confirmation");
								// The accepted order leaves the model's list and the manager's
								// total drops by one; updateData then rebuilds the adapter from
								// the shorter list.
								orderModel.getOrders().remove(orderInfo);
								LandlordApplication.getInstance().getOrderManager().minTotalOrder();
								Toast.makeText(getActivity(), "确认订单成功",
										Toast.LENGTH_SHORT).show();
								updateData();
							}

							@Override
							public void onHandleFailed(Exception exception) {
								// On failure the list is left unchanged and the exception message
								// is shown.
								dialog.dismiss();
								Toast.makeText(getActivity(),
										exception.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Same flow as acceptOrder but sends a reject request and logs "refuse"; it runs only after
	 * the confirmation in showDialog.
	 */
	private void rejectOrder(final OrderDetail orderInfo) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog.show();
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id",
				String.valueOf(orderInfo.getSubmiter().getUserId()));
		LandlordApplication.getInstance().getOrderManager()
				.rejectOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {
							@Override
							public void onHandleSuccess(String orderId) {
								dialog.dismiss();
								MobclickAgent.onEvent(getActivity(), "refuse");
								orderModel.getOrders().remove(orderInfo);
								LandlordApplication.getInstance().getOrderManager().minTotalOrder();
								Toast.makeText(getActivity(), "拒绝订单成功",
										Toast.LENGTH_SHORT).show();
								updateData();
							}

							@Override
							public void onHandleFailed(Exception exception) {
								dialog.dismiss();
								Toast.makeText(getActivity(),
										exception.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Unlike accept and reject, a review request keeps the order in the list and only marks it
	 * reviewed in the adapter; cancelling uses cancelHandleReviewOrder.
	 */
	private void reviewOrder(final OrderDetail orderInfo, OrderManageItemView cell) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleReviewOrder();
			}
		});
		dialog.show();
		LandlordApplication.getInstance().getOrderManager()
				.reviewOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {
							@Override
							public void onHandleSuccess(String orderId) {
								dialog.dismiss();
								orderListAdapter.updateReviewed(orderInfo
										.getId());
								orderListAdapter.notifyDataSetChanged();

								Toast.makeText(getActivity(),
										"已经将请求评价的短信发给房客，请关注房客评价",
										Toast.LENGTH_LONG).show();
							}

							@Override
							public void onHandleFailed(Exception exception) {
								dialog.dismiss();
								Toast.makeText(getActivity(),
										exception.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Builds chat session data from the order's submitter and opens ChattingActivity with it under
	 * "session_data".
	 */
	private void talkToOrderSubmitter(OrderDetail orderInfo) {
		RawSessionData sessionData = new RawSessionData();
		sessionData.setRoomId(orderInfo.getRoomId());
		sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
		sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter()
				.getHeadImgUrl());
		sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter()
				.getUserId()));

		Session session = LandlordApplication.getInstance().getSessionManager()
				.getSessionOfUser(sessionData.getTargetUserId());
		// A room id from an existing session with this user replaces the order's room id, unless
		// that session's room id is 0.
		if (session != null && session.getRoomId() != 0) {
			sessionData.setRoomId(session.getRoomId());
		}
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		intent.putExtra("session_data", sessionData);
		startActivity(intent);
	}

	private void forceRefresh() {
		LandlordApplication.getInstance().getOrderManager().getOrders()
				.size();
		LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}

	/**
	 * Rebuilds the list from the model's current orders, reloads, and refreshes the counter.
	 */
	private void updateData() {
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		reload();
		updateSelecedTitle();
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}

	/**
	 * Rebuilds after an external accept or reject and returns to the saved spot, one row further
	 * down when possible: saved 4 with 10 rows gives 5, saved 9 with 10 rows stays 9.
	 */
	private void updateOrderState(OrderDetail orderDetail) {
		reload();
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		int position_v = position + 1 < listView.getCount() ? position + 1
				: position;
		listView.setSelectionFromTop(position_v, listViemItemTop);
		updateSelecedTitle();
	}

	/**
	 * Review events change only the item's reviewed state, so a redraw suffices without reloading.
	 */
	private void updateReviewOrderState(OrderDetail orderDetail) {
		orderListAdapter.updateReviewed(orderDetail.getId());
		orderListAdapter.notifyDataSetChanged();
	}

	/**
	 * Routes OrderStatusManager events: accept and reject rebuild the list, review only marks the
	 * item.
	 */
	class OnUpdateOrderStateListener implements OrderStatusManager
			.OnOrderStateUpdateListener {
		@Override
		public void onOrderAccept(OrderDetail orderDetail) {
			updateOrderState(orderDetail);
		}

		@Override
		public void onOrderReject(OrderDetail orderDetail) {
			updateOrderState(orderDetail);
		}

		@Override
		public void onCommentReview(OrderDetail orderDetail) {
			updateReviewOrderState(orderDetail);
		}
	}

	/**
	 * Pushes "失效(selected/total)" to tab 6; it needs updateOrderTitleListener and orderModel to be
	 * set.
	 */
	public void updateSelecedTitle() {
		getUpdateOrderTitleListener().updateOrderTitle(
				6,
				"失效(" + getTitleNum(selectedIndex) + "/"
						+ orderModel.getTotalRoomNum() + ")");
	}

	private int getTitleNum(int selectedIndex) {
		// Returns 0 when there are no orders, so an empty list reads "0/0" rather than "1/0".
		return orderModel.getTotalRoomNum() == 0 ? 0 : selectedIndex;
	}
	
	/**
	 * Confirmation before rejecting; only the positive button calls rejectOrder, and both buttons
	 * dismiss the dialog.
	 */
	private void showDialog(final OrderDetail roomInfo) {
		Dialog dialog = new AlertDialog.Builder(
				getActivity())
				.setTitle("提示")
				.setMessage("拒绝该订单?")
				.setPositiveButton(
						"确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								rejectOrder(roomInfo);
							}
						})
				.setNegativeButton(
						"取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
}
