/*
 * Shows a list of paid orders from an injected OrderPayedModel and keeps the tab title at "current
 * position / total" through a TabOrderManagerActivity.UpdateOrderTitleListener. The one-argument
 * constructor stores the model and registers the fragment as its listener, and createModel hands
 * that model to the base class. onCreateView builds the list, the adapter and the scroll and item
 * handlers. Accepting or rejecting an order goes through the application's OrderManager behind a
 * spinner dialog; on success the order is removed from the model and the list reloads. The title
 * listener must be set before the model finishes loading or the list scrolls, because the title
 * methods call it directly.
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
import com.raltalia.landlord.pages.order.data.OrderPayedModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.FlurryUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint check that flags fragments with non-default constructors, which this class
 * has.
 */
@SuppressLint("ValidFragment")
public class OrderPayedFragment extends ListViewOrderFragment<OrderDetail> implements RefreshListView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Created in onCreateView and returned by getAdapter, so getAdapter returns null before the
     * view exists.
     */
    private OrderListAdapter orderListAdapter;

    /**
     * Set only by the one-argument constructor; it supplies the order list, the total count and
     * the tip flag used by the title.
     */
    private OrderPayedModel orderModel;

    public OrderPayedFragment() {
    }

    /**
     * Registering as a listener is what makes the model call back onModelDidFinishLoad after each
     * load.
     */
    @SuppressLint("ValidFragment")
    public OrderPayedFragment(OrderPayedModel model) {
        this.orderModel = model;
        this.orderModel.addListener(this);
    }

    /**
     * Pull-to-refresh is enabled and load-more is disabled. The adapter is created first because
     * getAdapter only returns the field. initData runs before initListener because initListener
     * reads init_focus_user_id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        orderListAdapter = new OrderListAdapter(getActivity(), 4);
        containerView = (ViewGroup) inflater.inflate(R.layout.order_list_to_fragment, null, false);

        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        getAdapter().setAdapterListener(this);
        initData();
        initListener();
        return containerView;
    }

    /**
     * After each load the title is reset to position 1 of the total through initOrderTitle, with
     * tab index 1; for example, five orders give "(1/5)".
     */
    @Override
    public void onModelDidFinishLoad(Model model) {
        super.onModelDidFinishLoad(model);
        getUpdateOrderTitleListener().initOrderTitle(1, "已支付(" + getTitleNum(1) + "/" + orderModel.getTotalRoomNum() + ")");
    }

    /**
     * Reads the "focus_user_id" extra from the hosting activity's intent; it stays null when the
     * extra is absent.
     */
    private void initData()
    {
        this.init_focus_user_id = getActivity().getIntent().getStringExtra("focus_user_id");
    }

    /**
     * Replaces whatever model the base class creates with the injected one, so the list, title and
     * actions all share the same data.
     */
    @Override
    protected void createModel() {
        super.createModel();
        setModel(this.orderModel);
    }

    @Override
    public BaseOrderListAdapter getAdapter() {
        return this.orderListAdapter;
    }



    /**
     * Swaps in this screen's own empty-list icon and message on the view built by the base class.
     */
    @Override
    protected void configEmptyView(View v) {
        super.configEmptyView(v);
        ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
        TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
        icon.setBackgroundResource(R.drawable.order_is_null);
        title.setText("不好意思,暂时没有订单,点击重新刷新");
    }


    @Override
    public ViewGroup getContainer() {
        ViewGroup view = (ViewGroup) containerView.findViewById(R.id.order_list_container);
        return view;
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
    /**
     * The 1-based list position shown in the title; it is reset to 1 when the tab becomes visible
     * or the list is back at the top.
     */
    private int selectedIndex = 1;

    /**
     * listView is null until onCreateView runs, so a visibility hint that arrives earlier is
     * ignored. Otherwise the model reloads, the list scrolls to the top, and the title shows
     * position 1.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && listView != null )
        {
            reload();
            listView.setSelection(0);
            selectedIndex=1;
            updateSelecedTitle();
        }

    }



    /**
     * Wires scroll tracking for the title and the per-row order handlers, and triggers a server
     * refresh when the order manager holds no orders.
     */
    private void initListener() {

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 5 orders, firstVisibleItem 3 gives index 4, while firstVisibleItem
                // 5 gives 6, which is over the total, so the index stays at 5.
                if(firstVisibleItem!=0)
                {
                    selectedIndex = firstVisibleItem+1 <=orderModel.getTotalRoomNum() ?  firstVisibleItem+1 : firstVisibleItem;
                    updateSelecedTitle();
                }else{
                    selectedIndex = 1;
                    updateSelecedTitle();
                }
            }
        });

        // Called for every row view the adapter creates, so each OrderManageItemView gets handlers
        // bound to this fragment's accept, reject and chat methods.
        this.getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
            @Override
            public void onCreateView(View view) {

                OrderManageItemView orderItemView = (OrderManageItemView) view;
                // When a focus user was passed in, the contact button is hidden; INVISIBLE keeps
                // its layout space so row layout does not shift.
                if (OrderPayedFragment.this.init_focus_user_id != null) {
                    orderItemView.btnContactHer.setVisibility(View.INVISIBLE);
                }
                orderItemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {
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
                        talkToOrderSubmitter(roomInfo);
                    }

                    @Override
                    public void onCommentReview(OrderDetail roomInfo) {
                    }
                });
            }
        });

        if(this.init_focus_user_id!=null)
        {
            int located_position = -1;
            List<OrderDetailTo> orderFromServer = LandlordApplication.getInstance().getOrderManager().getOrders();
            for (int i = 0; i < orderFromServer.size(); i++)
            {
            }
            if (located_position > 0) {
                listView.setSelection(located_position);
            }
        }

        // An empty order cache in the manager means nothing has been fetched yet, so a refresh
        // from the server is forced.
        if (LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0)
    {
        this.forceRefresh();
    }
    }

    private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;



    /**
     * The dialog cannot be dismissed by touching outside it, but a back press cancels it, which
     * tells OrderManager to abandon the pending request. An analytics event with the order, room
     * and submitter IDs is logged before the request is sent.
     */
    private void acceptOrder(final OrderDetail orderInfo)
    {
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

        HashMap<String,String> eventParams = new HashMap<String, String>();
        eventParams.put("order_id",String.valueOf(orderInfo.getId()));
        eventParams.put("room_id",String.valueOf(orderInfo.getRoomId()));
        eventParams.put("submitter_id",String.valueOf(orderInfo.getSubmiter().getUserId()));
        FlurryUtil.logEvent("accept_order",eventParams);

        LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleSuccess(String orderID)
            {
                dialog.dismiss();
                // The list is changed in place, so the model's list and the adapter see the
                // removal on the next reload; remove drops the first element equal to orderInfo.
                orderModel.getOrders().remove(orderInfo);

                Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                updateData();

            }

            @Override
            public void onHandleFailed(Exception error) {
                dialog.dismiss();
                // The exception's message is shown as is; the order stays in the list so it can be
                // retried.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Follows the same dialog, logging and success flow as acceptOrder, but calls rejectOrder and
     * logs a different event name.
     */
    private void rejectOrder(final OrderDetail orderInfo)
    {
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

        HashMap<String,String> eventParams = new HashMap<String, String>();
        eventParams.put("order_id",String.valueOf(orderInfo.getId()));
        eventParams.put("room_id",String.valueOf(orderInfo.getRoomId()));
        eventParams.put("submitter_id",String.valueOf(orderInfo.getSubmiter().getUserId()));
        FlurryUtil.logEvent("refuse_order",eventParams);

        LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf(orderInfo.getId()), new OrderManager.OnHandleOrderCompleteListener() {
            @Override
            public void onHandleSuccess(String orderID)
            {
                dialog.dismiss();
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
     * Builds chat session data from the order's submitter. If a session with that user already
     * exists and has a non-zero room, that room replaces the order's room, so the chat continues
     * in the existing conversation. ChattingActivity receives the data under the "session_data"
     * extra.
     */
    private void talkToOrderSubmitter(OrderDetail orderInfo)
    {
        RawSessionData rawSession = new RawSessionData();
        rawSession.setRoomId(orderInfo.getRoomId());
        rawSession.setTargetUserName(orderInfo.getSubmiter().getUserName());
        rawSession.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
        rawSession.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));

        Session existingSession = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(rawSession.getTargetUserId());

        if(existingSession != null)
        {
            if(existingSession.getRoomId() != 0)
            {
                rawSession.setRoomId(existingSession.getRoomId());
            }
        }

        Intent intent = new Intent(getActivity(),ChattingActivity.class);
        intent.putExtra("session_data",rawSession);
        startActivity(intent);
    }


    /**
     * Non-null only when the hosting activity's intent carried "focus_user_id"; it controls
     * whether row contact buttons are hidden.
     */
    private String init_focus_user_id;

    /**
     * Asks the order manager to fetch orders again from the server, ignoring its cache.
     */
    private void forceRefresh()
    {
        LandlordApplication.getInstance().getOrderManager().getOrders().size();

        LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();
    }

    /**
     * After notifying the adapter, it is set on the list again, the model reloads, and the title
     * is recomputed with the current selectedIndex against the new total.
     */
    private void updateData(){

        getAdapter().notifyDataSetChanged();
        this.listView.setAdapter(getAdapter());
        reload();
        updateSelecedTitle();
        LandlordApplication.getInstance().getOrderManager().getOrders().size();
    }

    /**
     * Example: selectedIndex 3 with 7 orders gives "(3/7)"; with no orders getTitleNum returns 0,
     * giving "(0/0)".
     */
    public void updateSelecedTitle()
    {
        getUpdateOrderTitleListener().updateOrderTitle(1, "已支付(" + getTitleNum(selectedIndex) + "/" + orderModel.getTotalRoomNum() + ")");
    }

    /**
     * Besides computing the number, this shows or hides the tab's new-order flag according to the
     * model's tip flag, so every title update also refreshes that flag. It returns 0 when there
     * are no orders, otherwise the given index unchanged.
     */
    private int getTitleNum(int selectedIndex)
    {
        if(orderModel.getShowTip())
        {
            getUpdateOrderTitleListener().showToDoPayOrderNewFlag(true);
        }
        else
        {
            getUpdateOrderTitleListener().showToDoPayOrderNewFlag(false);
        }
        return orderModel.getTotalRoomNum() == 0 ? 0 : selectedIndex;
    }


}
