/*
 * Shows every landlord order from the OrderAllModel passed to the constructor in a pull-to-refresh
 * list, and keeps the tab title "全部(n/total)" up to date. The constructor registers the fragment
 * with the model and with the app-wide OrderStatusManager; onDestroy removes only the latter. Each
 * item view gets handlers for accept, reject (after a confirmation dialog), contact and review
 * request. Each of these goes through the app's OrderManager behind a spinner dialog and refreshes
 * the list on success. The title listener must be set before the model loads or the list scrolls,
 * because it is used without a null check.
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
import com.raltalia.landlord.pages.order.data.OrderAllModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Suppresses the lint warning about the non-default constructor. When the framework recreates this
 * fragment it uses the no-argument constructor, which leaves orderModel null and registers no
 * listeners.
 */
@SuppressLint("ValidFragment")
public class OrderAllFragment extends ListViewOrderFragment<OrderDetail> implements
		RefreshListView.OnItemClickListener{

	/**
	 * Receives every title update. It is dereferenced directly in onModelDidFinishLoad and
	 * updateSelecedTitle, so it must be set first.
	 */
	private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	
	private OrderListAdapter orderListAdapter;
	private OrderAllModel orderModel;
	/**
	 * One-based index of the first visible order, used as the numerator of the title count.
	 */
	private int selectedIndex = 1;
	
	/**
	 * Read from the host activity's intent in initData. When it is non-null, the contact button is
	 * hidden on each item view.
	 */
	private String init_focus_user_id;
	
	/**
	 * Built at field initialisation so the same instance added in the constructor is the one
	 * removed in onDestroy.
	 */
	private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();
	
	public OrderAllFragment() {
		
	}
	
	/**
	 * Both values are captured only when scrolling settles idle. updateOrderState reads them back
	 * to restore the scroll offset after it rebuilds the list.
	 */
	private int position;  //滑动前第一条订单的pisition 
    private int listViemItemTop;  //滑动前第一条订单距顶部的距离 
	
	/**
	 * Listeners are registered before any load, so model callbacks and order-state events can
	 * arrive before onCreateView has created listView and the adapter.
	 */
	public OrderAllFragment(OrderAllModel model) {
		super();
		this.orderModel = model;
		this.orderModel.addListener(this);
		LandlordApplication.getInstance().getOrderStatusManager().addOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LandlordApplication.getInstance().getOrderStatusManager().removeOrderListUpdateListener(onUpdateOrderStateListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new adapter is created on every view inflation. getAdapter returns this field, so it
		// is null until onCreateView runs.
		orderListAdapter = new OrderListAdapter(getActivity(), 1);
		containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment, null, false);
		listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh); 
		// Only pull-to-refresh is enabled; scrolling to the bottom does not load further pages.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		
		getAdapter().setAdapterListener(this);
		
		// Must run before initListener, because the item-view callback wired there reads
		// init_focus_user_id.
		initData();
		
		initListener();
		
		return containerView;
	}
	
	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		
		// The numerator starts at 1, or 0 when the total is zero. With a total of 5 the title
		// reads "全部(1/5)"; with a total of 0 it reads "全部(0/0)".
		getUpdateOrderTitleListener().initOrderTitle(4, "全部" + "(" + getTitleNum(1) + "/" + orderModel.getTotalRoomNum()+ ")");
		
		if (orderModel != null) {
			// The footer tip appears once the adapter holds at least the total count. With a total
			// of 3 and 3 rows it is shown; with a total of 10 and 3 rows it is hidden.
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
		// getStringExtra returns null when the extra is absent, which leaves the contact buttons
		// visible.
		init_focus_user_id = getActivity().getIntent().getStringExtra("focus_user_id");
	}

	@Override
	protected void createModel() {
		super.createModel();
		// Replaces whatever the superclass set up with the model injected through the constructor.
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
		// The visibility hint can arrive before onCreateView, hence the listView check. Each time
		// the tab becomes visible, the list reloads, jumps to the top and resets the numerator to
		// 1.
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
				// Capturing only on idle avoids recording half-scrolled offsets. A missing first
				// child yields an offset of 0.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){  
                    //滚动完成，数据稳定以后，保存当前index、top          
                    position = listView.getFirstVisiblePosition();  
                    View v = listView.getChildAt(0);  
                    listViemItemTop = (v == null) ? 0 : v.getTop();  
                    System.out.println("scroll:" + position + "," + listViemItemTop);
                }  
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (orderModel == null) {
					return;
				}
				// The numerator is firstVisibleItem + 1, capped so it never exceeds the total.
				// With 10 orders, firstVisibleItem 4 gives 5, while firstVisibleItem 10 gives 10
				// because 11 would pass the total. Position 0 always gives 1.
				if (firstVisibleItem != 0) {
					selectedIndex = firstVisibleItem + 1 <= orderModel.getTotalRoomNum()
							? firstVisibleItem + 1 : firstVisibleItem;
					updateSelecedTitle();
				} else {
					selectedIndex = 1;
					updateSelecedTitle();
				}
			}
			
		});
		
		// Called for each newly created item view, so every row gets its own order-handling
		// callbacks.
		getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
			
			@Override
			public void onCreateView(View view) {
				final OrderManageItemView itemView = (OrderManageItemView) view;
				if (init_focus_user_id != null) {
					itemView.btnContactHer.setVisibility(View.INVISIBLE);
				}
				itemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
					
					@Override
					public void onAcceptOrder(OrderDetail roomInfo) {
						acceptOrder(roomInfo);
					}

					@Override
					public void onRejectOrder(final OrderDetail roomInfo) {
						showDialog(roomInfo);
					}

					@Override
					public void onTalkToOrderSubmitter(OrderDetail roomInfo) {
						MobclickAgent.onEvent(getActivity(), "contact_user");
						// When the order allows contact, a menu offers chat or phone; otherwise
						// the chat screen opens directly.
						if(roomInfo.isContact()) {
							showPayMenu(roomInfo);
						} else {
							talkToOrderSubmitter(roomInfo);
						}
					}

					@Override
					public void onCommentReview(final OrderDetail roomInfo) {
						reviewOrder(roomInfo, itemView);
					}
					
				});
				
			}
			
		});
		
		// If the app-wide order manager holds no orders yet, a refresh is forced from the manager.
		if (LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0) {
			forceRefresh();
		}
	}
	
	/**
	 * The click handler below matches these labels by their text, so renaming an entry here means
	 * changing the matching comparison too.
	 */
	String[] talkTitles=new String[]{"在线聊天","拨打电话","取消"};
	
	protected void showPayMenu(final OrderDetail orderInfo) {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("请选择聊天方式")
		.setItems(talkTitles, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Matching is by label text rather than index. The cancel entry does nothing,
				// since the item list closes the dialog on any choice.
				if(talkTitles[which].equals("在线聊天")) {
					talkToOrderSubmitter(orderInfo);
				} else if(talkTitles[which].equals("拨打电话")) {
					String telphone=orderInfo.getSubmiter().getMobile();
					// Dialling starts only for a non-null, non-empty mobile number.
					if(telphone!=null&&telphone.length()>0){
						IntentUtils.showDialToActivity(getActivity(),telphone);
					}
				} else if(talkTitles[which].equals("取消")) {
				}
			}
		});
		builder.show();
	}
	
	private void acceptOrder(final OrderDetail orderInfo) {
		// Touching outside does not dismiss the spinner. Cancelling it with back asks the order
		// manager to abandon the pending request.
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
		// On success, the order is removed from the model's list, the manager's total is
		// decremented and the list is rebuilt through updateData. On failure only the dialog is
		// closed and the exception message shown; the list is left unchanged.
		LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				MobclickAgent.onEvent(getActivity(), "order_confirmation");
				
				orderModel.getOrders().remove(orderInfo);
				LandlordApplication.getInstance().getOrderManager().minTotalOrder();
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
	 * Same flow as acceptOrder but calls rejectOrder on the manager. It is reached only after the
	 * user confirms in showDialog.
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
				MobclickAgent.onEvent(getActivity(), "refuse");
				
				orderModel.getOrders().remove(orderInfo);
				LandlordApplication.getInstance().getOrderManager().minTotalOrder();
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
	 * Unlike accept and reject, success keeps the order in the list. The adapter only marks that
	 * order id as reviewed and redraws, and a separate cancel call on the manager is used.
	 */
	private void reviewOrder(final OrderDetail orderInfo, final OrderManageItemView itemView) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在处理...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LandlordApplication.getInstance().getOrderManager().cancelHandleReviewOrder();
			}
		});
		dialog.show();
		
		LandlordApplication.getInstance().getOrderManager().reviewOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
			
			@Override
			public void onHandleSuccess(String orderId) {
				dialog.dismiss();
				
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
	
	//跟房客聊天 orderInfo 字段映射
	private void talkToOrderSubmitter(OrderDetail orderInfo) {
		// Session data targets the order's submitter, starting with the order's room id.
		RawSessionData sessionData = new RawSessionData();
		sessionData.setRoomId(orderInfo.getRoomId());
		sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
		sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
		sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
		
		Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(sessionData.getTargetUserId());
		// An existing session with that user and a non-zero room id overrides the order's room id.
		if (session != null && session.getRoomId() != 0) {
			sessionData.setRoomId(session.getRoomId());
		}
		
		Intent chatIntent = new Intent(getActivity(), ChattingActivity.class);
		chatIntent.putExtra("session_data", sessionData);
		startActivity(chatIntent);
	}
	
	private void forceRefresh() {
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
		// Asks the app-wide order manager to reload its orders regardless of what it already
		// holds.
		LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
	}

	/**
	 * Accept and reject events rebuild the list while keeping the scroll place; review events only
	 * mark the order as reviewed.
	 */
	class OnUpdateOrderStateListener implements OrderStatusManager.OnOrderStateUpdateListener {
		
		@Override
		public void onOrderAccept(OrderDetail roomInfo) {
			updateOrderState(roomInfo);
		}

		@Override
		public void onOrderReject(OrderDetail roomInfo) {
			updateOrderState(roomInfo);
		}

		@Override
		public void onCommentReview(OrderDetail roomInfo) {
			updateReviewOrderState(roomInfo);
		}
		
	}
	
	private void updateData() {
		// Pushes the model's current list into the adapter and rebinds it before reloading, so
		// removed orders disappear. The title is then recomputed with the current selectedIndex.
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		reload();
		updateSelecedTitle();
		
		LandlordApplication.getInstance().getOrderManager().getOrders().size();
	}
	
	private void updateOrderState(OrderDetail orderDetail) {
		reload();
		orderListAdapter.setRoomItemsArray(orderModel.getOrders());
		listView.setAdapter(orderListAdapter);
		// Restores the scroll to one row past the saved position when that row exists. With
		// position 3 and 10 rows it goes to 4; with position 9 and 10 rows it stays at 9, keeping
		// the saved top offset either way.
		listView.setSelectionFromTop(position + 1 < listView.getCount() ? position + 1 : position, listViemItemTop);
		updateSelecedTitle();
	}
	private void updateReviewOrderState(OrderDetail orderInfo) {
		orderListAdapter.updateReviewed(orderInfo.getId());
		orderListAdapter.notifyDataSetChanged();
	}
	
	public void updateSelecedTitle() {
		getUpdateOrderTitleListener().updateOrderTitle(5, "全部" + "(" + getTitleNum(selectedIndex) + "/" + orderModel.getTotalRoomNum()+ ")");
	}
	
	private int getTitleNum(int selectedIndex) {
		// A zero total forces the numerator to 0, so the title never reads "(1/0)".
		return orderModel.getTotalRoomNum() == 0 ? 0 : selectedIndex;
	}

	/**
	 * The positive button closes the dialog and then runs rejectOrder; the negative button only
	 * closes it.
	 */
	private void showDialog(final OrderDetail roomInfo) {
		Dialog alertDialog = new AlertDialog.Builder(getActivity()).
				setTitle("提示").
				setMessage("拒绝该订单?").
				setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
						rejectOrder(roomInfo);
					}
				}).
				setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						dialog.dismiss();
					}
				}).
				create();
		alertDialog.show();
	}
}
