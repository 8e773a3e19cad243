/*
 * Fragment that lists completed grab orders from a ReceiveOrderCompletedModel passed in by the
 * caller, shown through ReceiveOrderListAdapter in a pull-to-refresh list. onCreateView builds the
 * adapter and list, then attaches a listener to every row view so its accept and chat actions
 * reach acceptOrder and talkToOrderSubmitter. Becoming visible reloads the model and scrolls to
 * the top. After each load, the footer tip is shown once the adapter holds at least the server's
 * total. Accepting an order goes through the application's OrderManager, and on success the order
 * is removed from the model's list before reloading.
 */
package com.raltalia.landlord.pages.receiveorder.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.adapter.BaseOrderListAdapter;
import com.raltalia.common.fragment.ListViewOrderFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.ReceiveOrderDetail;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.receiveorder.adapter.ReceiveOrderListAdapter;
import com.raltalia.landlord.pages.receiveorder.data.ReceiveOrderCompletedModel;
import com.raltalia.landlord.pages.receiveorder.view.ReceiveOrderManageItemView;
import com.umeng.analytics.MobclickAgent;

/**
 * The constructor that takes an argument is not the kind the platform can use to recreate a
 * fragment, which is why this lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class ReceiveOrderCompletedFragment extends ListViewOrderFragment<ReceiveOrderDetail> implements RefreshListView.OnItemClickListener {
    private ReceiveOrderCompletedModel orderModel;

    private ReceiveOrderListAdapter orderListAdapter;

    private PopupWindow popupWindow;
    private View layoutPopup, layoutClose;
    private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;

    /**
     * Leaves orderModel null, so createModel sets a null model and onModelDidFinishLoad skips the
     * footer logic.
     */
    public ReceiveOrderCompletedFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public ReceiveOrderCompletedFragment(ReceiveOrderCompletedModel orderModel) {
        super();

        this.orderModel = orderModel;
        // Registers this fragment so it gets the model's load callbacks, such as
        // onModelDidFinishLoad.
        this.orderModel.addListener(this);
    }

    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // Built before the list so that getAdapter returns it when setAdapter and
        // setAdapterListener are called below.
        orderListAdapter = new ReceiveOrderListAdapter(getActivity(), 1);
        containerView = (ViewGroup) paramLayoutInflater.inflate(R.layout.receive_order_list_fragment_to, null, false);
        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);

        // Loading further pages by pulling up is disabled here, and only pull-down refresh is on.
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        getAdapter().setAdapterListener(this);
        initData();
        // Must run after the adapter exists, because it installs the per-row view listener on it.
        initListener();
        return containerView;
    }

    @Override
    public void onModelDidFinishLoad(Model paramModel) {
        super.onModelDidFinishLoad(paramModel);

        if (orderModel != null) {
            // Shows the end-of-list tip when every server-side order is already in the list. For
            // example, a total of 12 with 12 rows shows it, and a total of 30 with 20 rows hides
            // it.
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
    }

    @Override
    protected void createModel() {
        super.createModel();
        // Hands the injected model to the base fragment after the base createModel has run.
        setModel(orderModel);
    }

    @Override
    public BaseOrderListAdapter getAdapter() {
        return orderListAdapter;
    }

    @Override
    protected void configEmptyView(View emptyView) {
        super.configEmptyView(emptyView);
        ImageView emptyIconView = (ImageView) emptyView
                .findViewById(R.id.iv_model_fragment_empty_icon);
        TextView emptyTitleView = (TextView) emptyView
                .findViewById(R.id.tv_model_fragment_empty_title);
        emptyIconView.setBackgroundResource(R.drawable.order_is_null);
        // Sets the empty-state icon and the text shown when there are no completed grab orders.
        emptyTitleView.setText("暂无已完成的抢单需求");
    }

    public TabOrderManagerActivity.UpdateOrderTitleListener getUpdateOrderTitleListener() {
        return updateOrderTitleListener;
    }

    public void setUpdateOrderTitleListener(TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener) {
        this.updateOrderTitleListener = updateOrderTitleListener;
    }

    /**
     * Row clicks do nothing; the row's own buttons handle the actions.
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
        // listView is null before onCreateView, so a visibility change before the view exists
        // skips the reload.
        if (isVisibleToUser && listView != null) {
            reload();
            listView.setSelection(0);

            // Records an analytics event each time the tab becomes visible.
            MobclickAgent.onEvent(getActivity(), "waiting_for_confirmation");
        }
    }

    private void initListener() {
        // Runs for each newly created row view, so every row gets its own accept and chat
        // handlers.
        getAdapter().setOnGetViewListener(new BaseOrderListAdapter.OnGetViewListener() {
            @Override
            public void onCreateView(View convertVeiw) {
                // The cast holds because the adapter's createItemView always returns a
                // ReceiveOrderManageItemView.
                ReceiveOrderManageItemView orderView = (ReceiveOrderManageItemView) convertVeiw;
                orderView.setOnHandleOrderListener(new ReceiveOrderManageItemView.OnHandleOrderListener() {
                    @Override
                    public void onAcceptOrder(ReceiveOrderDetail roomInfo) {
                        acceptOrder(roomInfo);
                    }

                    @Override
                    public void onTalkToOrderSubmitter(ReceiveOrderDetail roomInfo) {
                        talkToOrderSubmitter(roomInfo); //进入聊天
                    }
                });
            }
        });
        OrderManager orderManage = LandlordApplication.getInstance().getOrderManager();
        int num = orderManage.getOrders().size();
        // Asks the OrderManager for a forced refresh when its own order cache is empty at view
        // creation.
        if (num == 0) {
            forceRefresh();
        }
    }


    /**
     * 显示抢单介绍弹窗
     */
    private void showIntroSpinner() {
        View contentView = LayoutInflater.from(getActivity()).inflate(
                R.layout.receive_order_intro_item_view, null);

        // Tapping either the close area or the popup body dismisses the popup.
        layoutPopup = contentView.findViewById(R.id.layout_popup);
        layoutClose = contentView.findViewById(R.id.layout_close);
        layoutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
            }
        });

        layoutPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPopWindow();
            }
        });

        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, false);
        // Setting a background drawable is what lets an outside touch or Back dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.AnimBottom);
        popupWindow.showAtLocation(listView, Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs after dismissal, when isShowing is already false, so cancelPopWindow does
                // nothing here.
                cancelPopWindow();
            }
        });

        popupWindow.showAsDropDown(contentView);
    }

    private void cancelPopWindow() {
        // Guards against a popup that was never created or has already been closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }


    private void acceptOrder(final ReceiveOrderDetail orderInfo) {
        final ProgressDialog progressDlg = new ProgressDialog(getActivity());
        progressDlg.setMessage("正在处理...");
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Backing out of the progress dialog asks the OrderManager to cancel the request in
        // flight.
        progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
            }
        });
        progressDlg.show();
        LandlordApplication.getInstance().getOrderManager()
                .acceptOrder(String.valueOf(orderInfo.getOrderId()), new OrderManager.OnHandleOrderCompleteListener() {
                    @Override
                    public void onHandleSuccess(String orderId) {
                        progressDlg.dismiss();
                        MobclickAgent.onEvent(getActivity(), "order_confirmation");
                        // Removes the order locally before reloading, so the row disappears even
                        // before the reload returns.
                        orderModel.getOrders().remove(orderInfo);
                        Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT).show();
                        updateData();
                    }

                    @Override
                    public void onHandleFailed(Exception ex) {
                        progressDlg.dismiss();
                        // Shows the exception message from the OrderManager in a short toast, and
                        // the list is left unchanged.
                        Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 联系订单的发布者
     *
     * @param orderInfo
     */
    private void talkToOrderSubmitter(ReceiveOrderDetail orderInfo) {

        RawSessionData sessionData = new RawSessionData();

        // The room id comes from the order at first, and a non-zero room id from an existing
        // session with the same user replaces it.
        sessionData.setRoomId(orderInfo.getRoomId());
        sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
        sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
        // The submitter's numeric id is stored as text because the session manager looks sessions
        // up by string id.
        sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));

        Session session = LandlordApplication.getInstance().getSessionManager()
                .getSessionOfUser(sessionData.getTargetUserId());
        if (session != null && session.getRoomId() != 0) {
            sessionData.setRoomId(session.getRoomId());
        }
        MobclickAgent.onEvent(getActivity(), "contact_user");
        Intent intent = new Intent(getActivity(), ChattingActivity.class);
        // Starts the chat screen, which receives the session data under the "session_data" key.
        intent.putExtra("session_data", sessionData);
        startActivity(intent);
    }

    private void forceRefresh() {
        LandlordApplication application = LandlordApplication.getInstance();

        int originOrderCount = application.getOrderManager().getOrders().size();

        // 需要再进行刷新
        application.getOrderManager().forceRefreshOrders();
    }

    /**
     * 更新数据
     */
    private void updateData() {
        //执行更新
        reload();

        LandlordApplication application = LandlordApplication.getInstance();
        int originOrderCount2 = application.getOrderManager().getOrders().size();
    }


}
