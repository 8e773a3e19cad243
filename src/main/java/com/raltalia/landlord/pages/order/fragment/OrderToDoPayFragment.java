/*
 * Shows the orders held by an OrderToDoPayModel in a pull-to-refresh list and keeps a tab title of
 * the form "(position/total)" in step with scrolling. Each row can accept or reject its order, or
 * open a chat with the person who submitted it. The model comes in through the constructor, which
 * registers this fragment as its listener, and createModel hands the same model to the base class.
 * Accept and reject share one flow: a spinner dialog, a call to the application's OrderManager,
 * then on success the order is removed from the model's list and the view is rebuilt through
 * updateData. Title changes go through UpdateOrderTitleListener, and the code calls it without a
 * null check, so the listener has to be set before data loads or the list scrolls.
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
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.adapter.OrderListAdapter;
import com.raltalia.landlord.pages.order.data.OrderToDoPayModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class OrderToDoPayFragment extends ListViewOrderFragment<OrderDetail> implements
        RefreshListView.OnItemClickListener {

    /**
     * Public no-argument constructor that sets no model, so orderModel stays null when this one is
     * used.
     */
    public OrderToDoPayFragment() {
    }

    /**
     * Keeps the model and registers this fragment as its listener, so the base class's load
     * callbacks such as onModelDidFinishLoad reach this fragment.
     */
    @SuppressLint("ValidFragment")
    public OrderToDoPayFragment(OrderToDoPayModel model) {
        this.orderModel = model;
        this.orderModel.addListener(this);

    }

    /**
     * One-based position of the topmost visible order, as shown in the title. It is reset to 1
     * whenever the tab becomes visible or the list is scrolled back to the top.
     */
    private int selectedIndex = 1;

    /**
     * The adapter is built before the list, because getAdapter returns this field and the steps
     * below pass it to setAdapter and setAdapterListener. Only pull-to-refresh is enabled;
     * load-more paging is turned off.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化适配器
        orderListAdapter = new OrderListAdapter(getActivity(), 1);

        containerView = (ViewGroup) inflater.inflate(R.layout.order_list_fragment,
                null, false);
        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);// 下拉刷新可用
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this); // 设置下拉刷新监听器
        getAdapter().setAdapterListener(this);
        // initData has to run before any row is created, because the row-creation hook set up in
        // initListener reads init_focus_user_id.
        initData();
        initListener();
        return containerView;
    }

    @Override
    public void onModelDidFinishLoad(Model model) {
        super.onModelDidFinishLoad(model);
        // The title starts at position 1, or 0 when there are no orders.
        getUpdateOrderTitleListener().initOrderTitle(1,
                "待付款(" + getTitleNum(1) + "/"
                        + orderModel.getTotalRoomNum() + ")");
        if (orderModel != null){
            if (orderModel.getTotalRoomNum() <= orderListAdapter.getCount()){
                listView.setShowFootTip(true);
                listView.showFootTips();
            } else {
                listView.setShowFootTip(false);
                listView.hideFootTips();
            }
        }

    }

    /**
     * Reads "focus_user_id" from the host activity's intent. A non-null value hides the contact
     * button on every row.
     */
    private void initData() {
        init_focus_user_id = getActivity().getIntent().getStringExtra("focus_user_id");
    }

    /**
     * Null unless the host activity's intent carried "focus_user_id".
     */
    private String init_focus_user_id;

    /**
     * The one adapter for this fragment; getAdapter, updateData and the title code all use this
     * instance.
     */
    private OrderListAdapter orderListAdapter;
    @Override
    protected void createModel() {
        super.createModel();
        setModel(orderModel);
    }

    private OrderToDoPayModel orderModel;

    @Override
    public BaseOrderListAdapter getAdapter() {
        return orderListAdapter;
    }

    @Override
    protected void configEmptyView(View v) {
        super.configEmptyView(v);
        ImageView imageView = (ImageView) v
                .findViewById(R.id.iv_model_fragment_empty_icon);
        TextView tvContent = (TextView) v
                .findViewById(R.id.tv_model_fragment_empty_title);
        imageView.setBackgroundResource(R.drawable.order_is_null);
        tvContent.setText("不好意思,暂时没有订单,点击重新刷新");
    }

    /**
     * Receives both the first title and every later update. It has to be set before loading or
     * scrolling happens.
     */
    private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;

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
            public void onScrollStateChanged(final AbsListView view,
                                             final int scrollState) {
            }

            @Override
            public void onScroll(final AbsListView view,
                                 final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
                // The position is firstVisibleItem + 1, but only while that does not pass the
                // model's total. For example, with a total of 10, firstVisibleItem 3 gives 4,
                // while firstVisibleItem 10 gives 11, which exceeds 10, so 10 is kept.
                if (firstVisibleItem != 0) {
                    selectedIndex = firstVisibleItem + 1 <= OrderToDoPayFragment.this.orderModel
                            .getTotalRoomNum() ? firstVisibleItem + 1
                            : firstVisibleItem;
                    updateSelecedTitle();
                } else {
                    selectedIndex = 1;
                    updateSelecedTitle();
                }
            }

        });
        // Runs for each row view the adapter creates. The cast assumes every row is an
        // OrderManageItemView.
        getAdapter().setOnGetViewListener(
                new BaseOrderListAdapter.OnGetViewListener() {

                    @Override
                    public void onCreateView(View onCreatedView) {
                        OrderManageItemView orderManageItemView = (OrderManageItemView) onCreatedView;
                        // When the screen was opened with a focus user, the contact button is
                        // hidden but still takes its space.
                        if (init_focus_user_id != null) {
                            orderManageItemView.btnContactHer.setVisibility(View.INVISIBLE);
                        }
                        orderManageItemView
                                .setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {

                                    @Override
                                    public void onAcceptOrder(OrderDetail orderInfo) {
                                        acceptOrder(orderInfo);
                                    }

                                    @Override
                                    public void onCommentReview(OrderDetail orderInfo) {

                                    }

                                    @Override
                                    public void onRejectOrder(OrderDetail orderInfo) {
                                        rejectOrder(orderInfo);
                                    }

                                    @Override
                                    public void onTalkToOrderSubmitter(
                                            OrderDetail orderInfo) {
                                        talkToOrderSubmitter(orderInfo);
                                    }

                                });
                    }
                });
        // If the shared OrderManager holds no orders yet, this asks it once, at listener setup, to
        // fetch them.
        if (LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0) {
            forceRefresh();
        }
    }

    /**
     * Shows a spinner that an outside touch cannot dismiss, though the back key can; cancelling
     * tells OrderManager to stop the pending request. On failure only the dialog is closed and the
     * exception message is shown, so the list stays as it was.
     */
    private void acceptOrder(final OrderDetail orderInfo) {
        // 显示对话框并且设置取消监听器
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在处理..."); //$NON-NLS-1$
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
        flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));

        LandlordApplication.getInstance().getOrderManager()
                .acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
                    @Override
                    public void onHandleSuccess(String id) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(getActivity(), "order_confirmation");
                        // The order is taken out of the model's list before updateData, so the
                        // rebuilt adapter no longer shows it.
                        OrderToDoPayFragment.this.orderModel.getOrders().remove(orderInfo);
                        Toast.makeText(OrderToDoPayFragment.this.getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                        OrderToDoPayFragment.this.updateData();
                    }

                    @Override
                    public void onHandleFailed(Exception exception) {
                        dialog.dismiss();
                        Toast.makeText(OrderToDoPayFragment.this.getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Follows the same flow as acceptOrder, but calls rejectOrder on OrderManager and logs a
     * different event and message.
     */
    private void rejectOrder(final OrderDetail orderInfo) {
        // 显示对话框并且设置取消监听器
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在处理..."); //$NON-NLS-1$
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
            }
        });
        dialog.show();
        HashMap<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
        flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
        flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
        LandlordApplication.getInstance().getOrderManager()
                .rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
                    @Override
                    public void onHandleSuccess(String id) {
                        dialog.dismiss();
                        MobclickAgent.onEvent(getActivity(), "refuse");
                        // Removing the order first lets updateData rebuild the list without the
                        // rejected order.
                        OrderToDoPayFragment.this.orderModel.getOrders().remove(orderInfo);
                        Toast.makeText(OrderToDoPayFragment.this.getActivity(), "拒绝订单成功", Toast.LENGTH_SHORT).show();
                        OrderToDoPayFragment.this.updateData();
                    }

                    @Override
                    public void onHandleFailed(Exception exception) {
                        dialog.dismiss();
                        Toast.makeText(OrderToDoPayFragment.this.getActivity(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Builds the chat target from the order's submitter and uses the order's room by default. If a
     * session with that user already exists and has a non-zero room id, that room is used instead;
     * a room id of 0 keeps the order's room.
     */
    private void talkToOrderSubmitter(OrderDetail orderInfo) {
        RawSessionData sessionData = new RawSessionData();
        sessionData.setRoomId(orderInfo.getRoomId());
        sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
        sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
        sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
        Session session = LandlordApplication.getInstance().getSessionManager()
                .getSessionOfUser(sessionData.getTargetUserId());
        if (session != null) {
            if (session.getRoomId() != 0 ) {
                sessionData.setRoomId(session.getRoomId());
            }
        }
        MobclickAgent.onEvent(getActivity(), "contact_user");
        Intent intent = new Intent(getActivity(), ChattingActivity.class);
        // ChattingActivity receives everything it needs through the "session_data" extra.
        intent.putExtra("session_data", sessionData);
        startActivity(intent);
    }

    /**
     * Asks the shared OrderManager to fetch its orders again. Nothing here waits for the result.
     */
    private void forceRefresh() {
        int count = LandlordApplication.getInstance().getOrderManager()
                .getOrders().size();
        LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
    }

    /**
     * Points the adapter at the model's current list and sets it on the list view again. It then
     * reloads and recomputes the title, which keeps the total in step after a row is removed.
     */
    private void updateData() {
        orderListAdapter.setRoomItemsArray(orderModel.getOrders());
        listView.setAdapter(orderListAdapter);
        reload();
        updateSelecedTitle();
        int count = LandlordApplication.getInstance().getOrderManager()
                .getOrders().size();
    }

    /**
     * Formats the title from the current position and the model's total. For example, position 4
     * with a total of 10 gives "(4/10)", and a total of 0 gives "(0/0)".
     */
    public void updateSelecedTitle() {
        getUpdateOrderTitleListener().updateOrderTitle(
                1,
                "待付款(" + getTitleNum(selectedIndex) + "/"
                        + orderModel.getTotalRoomNum() + ")");
    }

    /**
     * Returns 0 when the model's total is 0, so an empty list never shows position 1. Otherwise it
     * returns the index it was given.
     */
    private int getTitleNum(int selectedIndex) {
        return orderModel.getTotalRoomNum() == 0 ? 0
                : selectedIndex;
    }

}
