/*
 * Shows the landlord's orders that await a guest review as a pull-to-refresh list, backed by an
 * injected OrderToDoCommentModel. Row views get a per-row listener that routes accept, reject,
 * contact and review-request actions to OrderManager calls; each call shows a cancellable spinner
 * and updates the list when its callback arrives. The tab title "待评价(n/total)" is pushed to the
 * host activity through UpdateOrderTitleListener. It is set when the model finishes loading, and
 * again on scroll, on visibility and after updates. The model constructor registers a status
 * listener with OrderStatusManager, and onDestroy removes it.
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
import com.raltalia.landlord.pages.order.data.OrderToDoCommentModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Lint is silenced because the class has a non-default constructor; only that constructor sets
 * orderModel and registers the listeners, while the no-arg constructor leaves both unset.
 */
@SuppressLint("ValidFragment")
public class OrderToDoCommentFragment extends ListViewOrderFragment<OrderDetail> implements RefreshListView.OnItemClickListener {

    /**
     * Built in onCreateView; getAdapter() returns this field, so it must exist before the list is
     * wired to it.
     */
    private OrderListAdapter orderListAdapter;
    /**
     * Supplied by the hosting activity through the setter and read by onModelDidFinishLoad and
     * updateSelecedTitle without a null check, so it has to be set before either runs.
     */
    private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;

    /**
     * Read from the hosting activity's intent in initData; when present, every row created
     * afterwards has its contact button hidden.
     */
    private String init_focus_user_id;
    /**
     * One-based position of the top visible order, used as the numerator of the tab title; reset
     * to 1 whenever the list returns to the top.
     */
    private int selectedIndex = 1;

    /**
     * Kept in a field so the very same instance added in the constructor can be removed in
     * onDestroy.
     */
    private OnUpdateOrderStateListener onUpdateOrderStateListener = new OnUpdateOrderStateListener();

    /**
     * showPayMenu picks the action by comparing the chosen entry's text with these literals, so
     * any text changed here must be changed there too.
     */
    String talkTitles[] = {"在线聊天", "拨打电话", "取消"};

    private OrderToDoCommentModel orderModel;

    public OrderToDoCommentFragment(){

    }

    @SuppressLint("ValidFragment")
    public OrderToDoCommentFragment(OrderToDoCommentModel model) {
        this.orderModel = model;
        // Registers this fragment with the model so that model load events (such as
        // onModelDidFinishLoad) reach it.
        this.orderModel.addListener(this);
        LandlordApplication.getInstance().getOrderStatusManager().addOrderListUpdateListener(onUpdateOrderStateListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the application-wide status manager would keep calling into a
        // destroyed fragment.
        LandlordApplication.getInstance().getOrderStatusManager().removeOrderListUpdateListener(onUpdateOrderStateListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here rather than at construction, so it is rebuilt each time the view is created
        // and bound to the current activity.
        orderListAdapter = new OrderListAdapter(getActivity(), 3);

        // Inflated with no parent; the returned tree is handed back to the fragment system below.
        containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment, null, false);
        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        //设置列表加载屏蔽
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        // The adapter is attached before its listener and the row callbacks are set; initListener
        // relies on getAdapter() already being non-null.
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        getAdapter().setAdapterListener(this);
        // Must run before initListener, because the row-creation callback reads init_focus_user_id
        // when deciding whether to hide the contact button.
        initData();
        initListener();

        return containerView;
    }

    @Override
    public void onModelDidFinishLoad(Model sender) {
        super.onModelDidFinishLoad(sender);
        // Tab 5 starts on item 1; with 8 orders the title becomes "待评价(1/8)", and with none
        // getTitleNum returns 0, giving "待评价(0/0)".
        getUpdateOrderTitleListener().initOrderTitle(5, "待评价(" + getTitleNum(1) + "/" + orderModel.getTotalRoomNum() + ")");
        if (orderModel != null) {
            // The footer tip shows once the adapter holds every order the model reports: total 10
            // with 10 rows shows it, total 10 with 6 rows hides it.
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
        // Replaces whatever model the base class created with the injected one, so loading and
        // listeners go through orderModel.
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

    /**
     * Row taps do nothing; all order actions come from the buttons inside OrderManageItemView.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
        return updateOrderTitleListener;
    }

    public void setUpdateOrderTitleListener(TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
        this.updateOrderTitleListener = updateOrderTitleListener;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when listView is still null; in that case
        // nothing is reloaded.
        if (isVisibleToUser && listView != null) {
            // Becoming visible reloads data, scrolls to the top and resets the title counter to 1
            // so it matches the scroll position.
            reload();
            listView.setSelection(0);
            selectedIndex = 1;
            updateSelecedTitle();
            MobclickAgent.onEvent(getActivity(), "cancel");
        }
    }

    private void initListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem != 0) {
                    // Clamped to the total: with 8 orders, first visible item 3 gives 4, but first
                    // visible item 8 stays 8 instead of 9.
                    selectedIndex = firstVisibleItem + 1 <= orderModel.getTotalRoomNum() ? firstVisibleItem + 1 : firstVisibleItem;
                    updateSelecedTitle();
                } else {
                    selectedIndex = 1;
                    updateSelecedTitle();
                }
            }
        });
        // Called for each newly created row view; the cast requires the adapter to create
        // OrderManageItemView rows.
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
                    public void onRejectOrder(OrderDetail roomInfo) {
                        rejectOrder(roomInfo);
                    }

                    @Override
                    public void onTalkToOrderSubmitter(OrderDetail roomInfo) {
                        MobclickAgent.onEvent(getActivity(), "contact_user");
                        // When the order allows contact the user chooses between chat and phone;
                        // otherwise chat opens straight away.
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
        // Checks the application-wide OrderManager's list, not this fragment's model, before
        // forcing a refresh.
        if(LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0) {
            //订单为空时强制刷新
            forceRefresh();
        }
    }

    protected void showPayMenu(final OrderDetail orderInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择聊天方式");
        builder.setItems(talkTitles, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the two action entries do anything; choosing cancel just closes the dialog.
                if (talkTitles[which].equals("在线聊天")) {
                    talkToOrderSubmitter(orderInfo);
                } else if (talkTitles[which].equals("拨打电话")) {
                    String telphone = orderInfo.getSubmiter().getMobile();
                    // With a null or empty mobile number the choice is silently ignored.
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
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back-press cancels the dialog and asks OrderManager to abandon the pending request;
        // outside touches are blocked above so this is the only way to cancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
            }
        });
        dialog.show();

        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
        flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
        flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));

        // On success the order is dropped from the model's list before updateData refreshes the
        // adapter; Toasts check getActivity() because the callback can arrive after the fragment
        // detaches.
        LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleSuccess(String orderId) {
                dialog.dismiss();
                orderModel.getOrders().remove(orderInfo);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                }
                updateData();
            }

            @Override
            public void onHandleFailed(Exception error) {
                dialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same flow as acceptOrder, but the call goes to rejectOrder and a different success message
     * is shown.
     */
    private void rejectOrder(final OrderDetail orderInfo) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
            }
        });
        dialog.show();

        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
        flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
        flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));

        LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleSuccess(String orderId) {
                dialog.dismiss();
                orderModel.getOrders().remove(orderInfo);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "拒绝订单成功", Toast.LENGTH_SHORT).show();
                }
                updateData();
            }

            @Override
            public void onHandleFailed(Exception error) {
                dialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 请求房客对订单评价
     */
    private void reviewOrder(final OrderDetail orderInfo, final OrderManageItemView itemView) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在处理...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Review requests use their own cancel call, separate from the one used for accept
                // and reject.
                LandlordApplication.getInstance().getOrderManager().cancelHandleReviewOrder();
            }
        });
        dialog.show();

        LandlordApplication.getInstance().getOrderManager().reviewOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleSuccess(String orderId) {
                dialog.dismiss();
                // Unlike accept and reject, the order stays in the list and is only marked as
                // reviewed in the adapter.
                orderListAdapter.updateReviewed(orderInfo.getId());
                orderListAdapter.notifyDataSetChanged();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "已经将请求评价的短信发给房客，请关注房客评价", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onHandleFailed(Exception error) {
                dialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the chat target from the order submitter and opens ChattingActivity with it as the
     * "session_data" extra.
     */
    private void talkToOrderSubmitter(OrderDetail orderInfo) {
        RawSessionData sessionData = new RawSessionData();
        sessionData.setRoomId(orderInfo.getRoomId());
        sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
        sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
        sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));

        Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(sessionData.getTargetUserId());

        if(session != null) {
            // An existing session with a non-zero room id overrides the order's room id, so the
            // chat continues in that room.
            if(session.getRoomId() != 0) {
                sessionData.setRoomId(session.getRoomId());
            }
        }

        Intent chatIntent = new Intent(getActivity(), ChattingActivity.class);
        chatIntent.putExtra("session_data", sessionData);
        startActivity(chatIntent);
    }

    /**
     * Asks OrderManager to reload orders regardless of what it currently holds.
     */
    private void forceRefresh() {
        LandlordApplication.getInstance().getOrderManager().getOrders().size();
        LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
    }

    /**
     * Notifies, then reattaches the adapter so the list redraws from its current data; the title
     * is then recomputed with the current selectedIndex.
     */
    private void updateData() {
        getAdapter().notifyDataSetChanged();
        listView.setAdapter(getAdapter());
        updateSelecedTitle();
        LandlordApplication.getInstance().getOrderManager().getOrders().size();
    }

    /**
     * Only review events change this list; accept and reject notifications are ignored here.
     */
    class OnUpdateOrderStateListener implements OrderStatusManager.OnOrderStateUpdateListener {

        @Override
        public void onOrderAccept(OrderDetail order) {
        }

        @Override
        public void onOrderReject(OrderDetail order) {
        }

        @Override
        public void onCommentReview(OrderDetail order) {
            updateOrderState(order);
        }
    }

    /**
     * Marks the matching row as reviewed and redraws, mirroring the local success path of
     * reviewOrder.
     */
    private void updateOrderState(OrderDetail orderInfo) {
        orderListAdapter.updateReviewed(orderInfo.getId());
        orderListAdapter.notifyDataSetChanged();
    }

    public void updateSelecedTitle() {
        // Uses the same tab index 5 as onModelDidFinishLoad, so both update the same title.
        getUpdateOrderTitleListener().updateOrderTitle(5, "待评价(" + getTitleNum(selectedIndex) + "/" + orderModel.getTotalRoomNum() + ")");
    }

    private int getTitleNum(int selectedIndex) {
        // A total of 0 forces the numerator to 0, so an empty list shows "0/0" instead of "1/0".
        if (orderModel.getTotalRoomNum() == 0) {
            return 0;
        } else {
            return selectedIndex;
        }
    }
}
