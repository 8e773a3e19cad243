/*
 * Shows the landlord's check-in-completed orders as a pull-to-refresh list and keeps a
 * "selected/total" count in the host's tab title. The fragment must be built with the constructor
 * that takes an OrderCheckInModel, since most methods read orderModel. That constructor also
 * subscribes to the model and to the application-wide OrderStatusManager. onCreateView wires the
 * adapter, list and per-item callbacks. Accept, reject and review actions call OrderManager behind
 * a spinner dialog; on success they edit the local order list or the adapter and redraw it. A
 * title listener must be set through setUpdateOrderTitleListener before the model finishes loading
 * or the list scrolls, because the title updates call it without a null check.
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
import com.raltalia.landlord.pages.order.data.OrderCheckInModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 入住完成的订单页
 */
@SuppressLint("ValidFragment")
public class OrderCheckInFragment extends ListViewOrderFragment<OrderDetail>
		implements RefreshListView.OnItemClickListener {

	/**
	 * Read from the host activity's "focus_user_id" intent extra; when it is present, every item's
	 * contact button is made INVISIBLE, so it still keeps its space in the row layout.
	 */
	private String init_focus_user_id;

	/**
	 * Created in onCreateView and also returned by getAdapter, so the base class and this fragment
	 * work on the same instance.
	 */
	private OrderListAdapter orderListAdapter;
	/**
	 * One-based row number shown as the numerator of the tab title; it is reset to 1 whenever the
	 * top of the list is visible.
	 */
	private int selectedIndex = 1;
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	/**
	 * The same instance is registered in the constructor and removed in onDestroy, so the removal
	 * matches the registration.
	 */
	private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();

	/**
	 * The menu in showPayMenu compares the tapped item's text against these literals, so changing
	 * an entry here also requires changing the matching comparison there.
	 */
	String[] talkTitles = { "在线聊天", "拨打电话", "取消" };

	private OrderCheckInModel orderModel;

	public OrderCheckInFragment() {
	}

	/**
	 * Registering as a model listener is what makes onModelDidFinishLoad run when this model
	 * loads.
	 */
	public OrderCheckInFragment(OrderCheckInModel orderCheckInModel) {
		orderModel = orderCheckInModel;
		orderModel.addListener(this);
		LandlordApplication.getInstance().getOrderStatusManager()
				.addOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered here so the application-wide status manager stops calling back into a
		// destroyed fragment and its views.
		LandlordApplication.getInstance().getOrderStatusManager().removeOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be created before getAdapter() is used below, because getAdapter simply returns
		// this field.
		orderListAdapter = new OrderListAdapter(getActivity(), 1);
		containerView = (ViewGroup) inflater.inflate(
				R.layout.order_list_fragment, null, false);

		listView = (RefreshListView) containerView
				.findViewById(R.id.lv_pull_refresh);
		// Only pull-down refresh is enabled; loading more by pulling up is turned off.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);
		// getActivity() is non-null here, so the intent extra can be read safely at this point in
		// the lifecycle.
		initData();
		initListener();
		return containerView;
	}

	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		// Builds the initial title with numerator 1, or 0 when the total is zero; for example, a
		// total of 5 gives "(1/5)" and a total of 0 gives "(0/0)".
		getUpdateOrderTitleListener().initOrderTitle(
				4,
				"入住完成(" + getTitleNum(1) + "/"
						+ orderModel.getTotalRoomNum()
						+ ")");

		if (orderModel != null) {
			// The footer tip is shown once the adapter holds at least the total count; for
			// example, a total of 12 with 12 rows shows it, while 12 with 8 rows hides it.
			if (orderModel.getTotalRoomNum() <= orderListAdapter
					.getCount()) {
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
		init_focus_user_id = intent.getStringExtra("focus_user_id");
	}

	@Override
	protected void createModel() {
		super.createModel();
		// Hands the base class the injected model instead of a newly created one.
		setModel(orderModel);
	}

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter;
	}

	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView icon = (ImageView) v
				.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView title = (TextView) v
				.findViewById(R.id.tv_model_fragment_empty_title);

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

	/**
	 * Row taps do nothing; every action comes from buttons wired in the item view callback.
	 */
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
		// setUserVisibleHint can arrive before onCreateView, so the list is only touched once it
		// exists. On becoming visible, the list reloads, scrolls to the top, resets the title
		// numerator to 1 and logs an analytics event.
		if (isVisibleToUser) {
			if (listView != null) {
				reload();
				listView.setSelection(0);
				selectedIndex = 1;
				updateSelecedTitle();
				MobclickAgent.onEvent(getActivity(), "waiting_for_confirmation");
			}
		}
	}

	/**
	 * First visible row and its pixel top offset, saved each time scrolling stops;
	 * updateOrderState uses them to restore the view after it resets the adapter.
	 */
	private int position;
	private int listViemItemTop;

	private void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// remember the scroll position so it can be restored after a refresh
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					position = listView.getFirstVisiblePosition();
					View itemView = listView.getChildAt(0);
					// getChildAt(0) is null when no rows are laid out, in which case the offset
					// falls back to 0.
					listViemItemTop = (itemView == null) ? 0 : itemView.getTop();
					System.out.println("scroll:" + position + ","
							+ listViemItemTop);

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					selectedIndex = 1;
					updateSelecedTitle();
				} else {
					// Numerator is firstVisibleItem + 1, capped so it never exceeds the total; for
					// example, with a total of 10, a first visible row of 3 shows 4, while 10
					// would give 11 and so falls back to 10.
					selectedIndex = (firstVisibleItem + 1) <= orderModel
							.getTotalRoomNum() ? firstVisibleItem + 1
							: firstVisibleItem;
					updateSelecedTitle();
				}
			}
		});
		getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			@Override
			public void onCreateView(View view) {
				// The cast requires the adapter to produce OrderManageItemView rows.
				final OrderManageItemView itemView = (OrderManageItemView) view;
				if (init_focus_user_id != null) {
					itemView.btnContactHer.setVisibility(View.INVISIBLE);
				}
				itemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
					@Override
					public void onAcceptOrder(OrderDetail orderInfo) {
						acceptOrder(orderInfo);
					}

					@Override
					public void onRejectOrder(OrderDetail orderInfo) {
						showDialog(orderInfo);
					}

					@Override
					public void onTalkToOrderSubmitter(OrderDetail orderInfo) {
						MobclickAgent.onEvent(getActivity(), "contact_user");
						// Orders flagged as contactable get a choice between chat and a phone
						// call; the rest go straight to chat.
						if (orderInfo.isContact()) {
							showPayMenu(orderInfo);
						} else {
							talkToOrderSubmitter(orderInfo);
						}
					}

					@Override
					public void onCommentReview(OrderDetail orderInfo) {
						reviewOrder(orderInfo, itemView);
					}
				});
			}
		});

		// If the application-wide order list is empty, the manager is asked to refetch the orders.
		if (LandlordApplication.getInstance().getOrderManager().getOrders()
				.size() == 0) {
			forceRefresh();
		}
	}

	/**
	 * 选择联系方式的菜单（在线聊天或拨打电话）
	 */
	protected void showPayMenu(final OrderDetail orderInfo) {
		// Offers chat, call or cancel. Tapping a list item closes an AlertDialog built with
		// setItems, so the cancel branch needs no code.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择聊天方式");
		builder.setItems(talkTitles, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (talkTitles[which].equals("在线聊天")) {
					talkToOrderSubmitter(orderInfo);
				} else if (talkTitles[which].equals("拨打电话")) {
					String telphone = orderInfo.getSubmiter().getMobile();
					// A call is dialled only when the submitter has a non-empty mobile number;
					// otherwise the tap does nothing.
					if (telphone != null && telphone.length() > 0) {
						IntentUtils.showDialToActivity(getActivity(), telphone);
					}
				} else if (talkTitles[which].equals("取消")) {

				}
			}

		});
		builder.show();
	}

	private void acceptOrder(final OrderDetail orderInfo) {
		final ProgressDialog dialog2 = new ProgressDialog(getActivity());
		dialog2.setMessage("正在处理...");
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The dialog cannot be closed by an outside touch; backing out of it cancels the pending
		// request through the manager.
		dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog2.show();
		HashMap<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
		flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
		flurryParams.put("submitter_id",
				String.valueOf(orderInfo.getSubmiter().getUserId()));

		// On success, the order is removed from the model's own list before updateData, so the
		// adapter receives the shortened list; the manager's total is also decremented. On
		// failure, only the exception message is shown.
		LandlordApplication.getInstance().getOrderManager()
				.acceptOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {

							@Override
							public void onHandleSuccess(String orderId) {
								dialog2.dismiss();
								MobclickAgent.onEvent(getActivity(),
										"order_confirmation");
								orderModel.getOrders()
										.remove(orderInfo);
								LandlordApplication.getInstance()
										.getOrderManager().minTotalOrder();
								Toast.makeText(getActivity(), "确认订单成功",
										Toast.LENGTH_SHORT).show();
								updateData();
							}

							@Override
							public void onHandleFailed(Exception e) {
								dialog2.dismiss();
								Toast.makeText(getActivity(), e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Reached only from the confirm button in showDialog; it follows the same flow as acceptOrder
	 * but calls rejectOrder and logs a different event.
	 */
	private void rejectOrder(final OrderDetail orderInfo) {
		final ProgressDialog dialog2 = new ProgressDialog(getActivity());
		dialog2.setMessage("正在处理...");
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleOrder();
			}
		});
		dialog2.show();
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
								dialog2.dismiss();
								MobclickAgent.onEvent(getActivity(), "refuse");
								orderModel.getOrders()
										.remove(orderInfo);
								LandlordApplication.getInstance()
										.getOrderManager().minTotalOrder();
								Toast.makeText(getActivity(), "拒绝订单成功",
										Toast.LENGTH_SHORT).show();
								updateData();
							}

							@Override
							public void onHandleFailed(Exception e) {
								dialog2.dismiss();
								Toast.makeText(getActivity(), e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	private void reviewOrder(final OrderDetail orderInfo,
			final OrderManageItemView orderManageItemView) {
		final ProgressDialog dialog2 = new ProgressDialog(getActivity());
		dialog2.setMessage("正在处理...");
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Uses a separate cancel call from accept and reject, which share cancelHandleOrder.
		dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				LandlordApplication.getInstance().getOrderManager()
						.cancelHandleReviewOrder();
			}
		});
		dialog2.show();
		LandlordApplication.getInstance().getOrderManager()
				.reviewOrder(String.valueOf(orderInfo.getId()),
						new OrderManager.OnHandleOrderCompleteListener() {
							@Override
							public void onHandleSuccess(String orderId) {
								dialog2.dismiss();
								// A successful review request only marks the order as reviewed by
								// id and redraws the rows; the list is not reloaded, so the scroll
								// position stays where it was.
								orderListAdapter.updateReviewed(orderInfo
										.getId());
								orderListAdapter.notifyDataSetChanged();
								Toast.makeText(
										getActivity(),
										"已经将请求评价的短信发给房客，请关注房客评价",
										Toast.LENGTH_LONG).show();

							}

							@Override
							public void onHandleFailed(Exception e) {
								dialog2.dismiss();
								Toast.makeText(getActivity(), e.getMessage(),
										Toast.LENGTH_SHORT).show();
							}
						});
	}

	/**
	 * Builds chat session data from the order's submitter. If a session with that user already
	 * exists and has a nonzero room id, that room replaces the order's room. The data is then
	 * passed to ChattingActivity under "session_data".
	 */
	private void talkToOrderSubmitter(OrderDetail order) {
		RawSessionData sessionData = new RawSessionData();
		sessionData.setRoomId(order.getRoomId());
		sessionData.setTargetUserName(order.getSubmiter().getUserName());
		sessionData.setTargetUserHeadImageUrl(order.getSubmiter()
				.getHeadImgUrl());
		sessionData.setTargetUserId(String.valueOf(order.getSubmiter()
				.getUserId()));

		Session session = LandlordApplication.getInstance().getSessionManager()
				.getSessionOfUser(sessionData.getTargetUserId());
		if (session != null && session.getRoomId() != 0) {
			sessionData.setRoomId(session.getRoomId());
		}
		Intent intent = new Intent(getActivity(), ChattingActivity.class);
		intent.putExtra("session_data", sessionData);
		this.startActivity(intent);
	}

	private void forceRefresh() {
		int size = LandlordApplication.getInstance().getOrderManager()
				.getOrders().size();
		// Refreshes the manager's full order list, not just this fragment's model.
		LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}

	private void updateData() {
		// Setting the adapter again resets the list to the top; updateOrderState restores the
		// saved position afterwards, while this method does not.
		orderListAdapter.setRoomItemsArray(orderModel
				.getOrders());
		listView.setAdapter(orderListAdapter);
		reload();
		updateSelecedTitle();
		int size = LandlordApplication.getInstance().getOrderManager()
				.getOrders().size();
	}

	private void updateOrderState(OrderDetail orderInfo) {
		reload();
		orderListAdapter.setRoomItemsArray(orderModel
				.getOrders());
		listView.setAdapter(orderListAdapter);
		// Moves one row past the saved position when a row exists there, otherwise stays at the
		// saved row, keeping the saved top offset; for example, position 3 in a 10-row list
		// selects row 4.
		listView.setSelectionFromTop(((position + 1) < listView.getCount()) ? (position + 1)
				: position, listViemItemTop);
		updateSelecedTitle();
	}

	/**
	 * Review events change only a row's state, so only the rows are redrawn and the data is not
	 * reloaded.
	 */
	private void updateReviewOrderState(OrderDetail orderInfo) {
		orderListAdapter.updateReviewed(orderInfo.getId());
		orderListAdapter.notifyDataSetChanged();
	}

	public void updateSelecedTitle() {
		// Tab index 4 is the same one onModelDidFinishLoad initialises; this call updates that
		// title on scroll and after data changes.
		getUpdateOrderTitleListener().updateOrderTitle(
				4,
				"入住完成(" + getTitleNum(selectedIndex) + "/"
						+ orderModel.getTotalRoomNum()
						+ ")");
	}

	private int getTitleNum(int selectedIndex) {
		// Returns 0 for an empty total, so the title never reads "(1/0)".
		return orderModel.getTotalRoomNum() == 0 ? 0
				: selectedIndex;
	}

	/**
	 * Only the positive button goes on to rejectOrder; the negative button just closes the dialog.
	 */
	private void showDialog(final OrderDetail roomInfo) {
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("拒绝该订单?")
				.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								rejectOrder(roomInfo);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * Called by OrderStatusManager while registered. Accept and reject events rebuild the list and
	 * restore the scroll position, while review events only mark the order as reviewed.
	 */
	class OnUpdateOrderStateListener implements OrderStatusManager.OnOrderStateUpdateListener {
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
}
