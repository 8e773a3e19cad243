/*
 * Shows a pull-to-refresh list of orders backed by the OrderLeavedModel given to the constructor,
 * and keeps the hosting tab's title in the form "入住完成(current/total)". When the model finishes
 * loading, the title and the footer tip are updated. Scrolling moves the current index, and each
 * scroll pushes a new title. Each row view gets handlers for accept, reject and contact. Accept
 * and reject call the application's OrderManager behind a progress dialog, and on success remove
 * the order from the model's list and redraw. The title listener is used without a null check, so
 * it must be set before the model loads or the list scrolls.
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
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.TabOrderManagerActivity;
import com.raltalia.landlord.pages.order.adapter.OrderListAdapter;
import com.raltalia.landlord.pages.order.data.OrderLeavedModel;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.IntentUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * The lint check is silenced because the fragment takes its model through a constructor with
 * arguments. A framework re-creation goes through the no-argument constructor and gets no model.
 */
@SuppressLint("ValidFragment")
public class OrderLeavedFragment extends ListViewOrderFragment<OrderDetail> implements
		RefreshListView.OnItemClickListener {

    /**
     * This is the 1-based row number shown as the numerator of the title. It is reset to 1 when
     * the tab becomes visible or the list is scrolled to the top.
     */
    private int selectedIndex =1;
    /**
     * This callback into the tab activity is dereferenced directly in every title update.
     */
    private TabOrderManagerActivity.UpdateOrderTitleListener updateOrderTitleListener;
	private OrderLeavedModel orderModel;
	/**
	 * This comes from the launching intent's "focus_user_id" extra. When it is non-null, each
	 * row's contact button is made invisible.
	 */
	private String init_focus_user_id;
	/**
	 * The adapter is created in onCreateView, so getAdapter returns null before the view exists.
	 */
	private OrderListAdapter orderListAdapter;

	public OrderLeavedFragment() {}

	@SuppressLint("ValidFragment")
	public OrderLeavedFragment(OrderLeavedModel orderModel) {
		this.orderModel = orderModel;
        this.orderModel.addListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		orderListAdapter=new OrderListAdapter(getActivity(), 3);
		containerView = (ViewGroup) inflater.inflate(
				R.layout.order_list_fragment, null, false);
		listView = (RefreshListView) containerView
				.findViewById(R.id.lv_pull_refresh);
		listView.setPullLoadEnable(false);// 不显示“上拉加载”
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		// The adapter is attached before its listener is set and before initListener installs the
		// row hook.
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);

		// initData must run first, because initListener and the row hook read init_focus_user_id.
		initData();
		initListener();
		return containerView;
	}

    @Override
    public void onModelDidFinishLoad(Model model) {
        super.onModelDidFinishLoad(model);


        // The numerator is getTitleNum(1). For example, with a total of 5 the title reads
        // "入住完成(1/5)", and with a total of 0 it reads "(0/0)".
        getUpdateOrderTitleListener().initOrderTitle(3, "入住完成(" + getTitleNum(1) + "/" + orderModel.getTotalRoomNum() + ")");

        if(orderModel!=null){
            // The footer tip is shown once the adapter holds at least the total count of rows. For
            // example, a total of 10 with 10 rows shows the tip, while 8 rows hides it.
            if(orderModel.getTotalRoomNum()<=orderListAdapter.getCount()){
                listView.setShowFootTip(true);
                listView.showFootTips();
            }else{
                listView.setShowFootTip(false);
                listView.hideFootTips();
            }
        }

    }

	private void initData() {
		// The intent belongs to the hosting activity. The value is null when the extra is absent.
		init_focus_user_id = getActivity().getIntent().getStringExtra(
				"focus_user_id");
	}

	@Override
	protected void createModel() {
		super.createModel();
		setModel(orderModel);
	}

	@Override
	public BaseOrderListAdapter getAdapter() {
		return orderListAdapter ;
	}

	@Override
	protected void configEmptyView(View emptyView) {
		super.configEmptyView(emptyView);
		// This customises the shared empty view with the order icon and a tap-to-refresh message.
		ImageView emptyIconImageView = (ImageView) emptyView
				.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView emptyTitleTextView = (TextView) emptyView
				.findViewById(R.id.tv_model_fragment_empty_title);
		emptyIconImageView.setBackgroundResource(R.drawable.order_is_null);
		emptyTitleTextView
				.setText("不好意思,暂时没有订单,点击重新刷新");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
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
        // listView is null until onCreateView runs, so a visibility call made before that does
        // nothing. Afterwards, showing the tab reloads the list, scrolls it to the top, resets the
        // title to row 1 and logs an analytics event.
        if (isVisibleToUser) {

            if(listView!=null){
                reload();
                listView.setSelection(0);
                selectedIndex=1;
                updateSelecedTitle();
                MobclickAgent.onEvent(getActivity(),"occupancy");
            }

        }
    }

    private void initListener()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // 指示下如果是0 就是指向第一个
                if(firstVisibleItem!=0){
                    // The index is the first visible position plus one, capped at the total. For
                    // example, with a total of 5, position 3 gives 4, and position 5 gives 6,
                    // which is above 5, so it stays at 5.
                    selectedIndex  = firstVisibleItem+1 <= orderModel.getTotalRoomNum()? firstVisibleItem+1:firstVisibleItem ;
                    updateSelecedTitle();
                }else{
                    selectedIndex =1;
                    updateSelecedTitle();

                }


            }


        });



        // This runs for each newly created row view. The cast requires the adapter to produce
        // OrderManageItemView rows.
        getAdapter().setOnGetViewListener(
                new BaseOrderListAdapter.OnGetViewListener() {

                    @Override
                    public void onCreateView(View view) {
                        OrderManageItemView showItemView = (OrderManageItemView) view;
                        if (init_focus_user_id != null) {
                            showItemView.btnContactHer.setVisibility(View.INVISIBLE);
                        }

                        // Each row's action callbacks are routed to this fragment's order
                        // handlers.
                        showItemView.setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener() {

                            @Override
                            public void onAcceptOrder(OrderDetail detailEvent) {
                                acceptOrder(detailEvent);
                            }

                            @Override
                            public void onRejectOrder(OrderDetail detailEvent) {
                                rejectOrder(detailEvent);
                            }

                            @Override
                            public void onTalkToOrderSubmitter(
                                    OrderDetail detailEvent) {
                                talkToOrderSubmitter(detailEvent);
                            }

                            @Override
                            public void onCommentReview(
                                    OrderDetail detailEvent) {

                            }
                        });
                    }
                });

        if (init_focus_user_id != null) {
            int matchIndex = -1;
            List<OrderDetailTo> orders = LandlordApplication.getInstance()
                    .getOrderManager().getOrders();
            for (int i = 0; i < orders.size(); i++) {
            }

            if (matchIndex > 0)
                listView.setSelection(matchIndex);
        }

        // When the OrderManager holds no orders at all, a forced reload is requested from it.
        int orderCount = LandlordApplication.getInstance().getOrderManager()
                .getOrders().size();
        if (orderCount == 0)
            forceRefresh();
    }

    private void acceptOrder(OrderDetail detailEvent) {
        // Touching outside the spinner does not close it. Cancelling with back aborts the pending
        // request through cancelHandleOrder.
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

        final OrderDetail orderInfo = detailEvent;

        HashMap<String, String> stat = new HashMap<String, String>();
        stat.put("order_id", String.valueOf(orderInfo.getId()));
        stat.put("room_id", String.valueOf(orderInfo.getRoomId()));
        stat.put("submitter_id",
                String.valueOf(orderInfo.getSubmiter().getUserId()));

        // The order id is sent as a string. Both callbacks dismiss the dialog.
        LandlordApplication.getInstance().getOrderManager()
                .acceptOrder(String.valueOf(orderInfo.getId()),
                        new OrderManager.OnHandleOrderCompleteListener() {

                            @Override
                            public void onHandleSuccess(String orderId) {
                                dialog.dismiss();
                                // On success, the same OrderDetail object is removed from the
                                // model's list, and updateData then redraws the list and the
                                // title.
                                orderModel.getOrders().remove(orderInfo);

                                Toast.makeText(getActivity(), "确认订单成功", Toast.LENGTH_SHORT)
                                        .show();
                              updateData();
                            }

                            @Override
                            public void onHandleFailed(Exception ex) {
                                dialog.dismiss();
                                // A failure leaves the list unchanged and shows the exception's
                                // message.
                                Toast.makeText(getActivity(), ex.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });

    }

    /**
     * This mirrors acceptOrder, except that it calls rejectOrder on the manager and shows a
     * different success toast.
     */
    private void rejectOrder(OrderDetail detailEvent) {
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

        final OrderDetail orderInfo = detailEvent;

        HashMap<String, String> stat = new HashMap<String, String>();
        stat.put("order_id", String.valueOf(orderInfo.getId()));
        stat.put("room_id", String.valueOf(orderInfo.getRoomId()));
        stat.put("submitter_id",
                String.valueOf(orderInfo.getSubmiter().getUserId()));

        LandlordApplication.getInstance().getOrderManager()
                .rejectOrder(String.valueOf(orderInfo.getId()),
                        new OrderManager.OnHandleOrderCompleteListener() {

                            @Override
                            public void onHandleSuccess(String orderId) {
                                dialog.dismiss();

                                orderModel.getOrders().remove(orderInfo);

                                Toast.makeText(getActivity(), "拒绝订单成功", Toast.LENGTH_SHORT)
                                        .show();

                                updateData();
                            }

                            @Override
                            public void onHandleFailed(Exception ex) {
                                dialog.dismiss();
                                Toast.makeText(getActivity(), ex.getMessage(),
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
    }


    /**
     * Builds chat session data from the order's submitter and opens ChattingActivity with it under
     * the "session_data" extra.
     */
    private void talkToOrderSubmitter(OrderDetail detailEvent) {
        final OrderDetail orderInfo = detailEvent;
        RawSessionData sessionData = new RawSessionData();
        sessionData.setRoomId(orderInfo.getRoomId());
        sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
        sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter()
                .getHeadImgUrl());
        sessionData
                .setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));

        Session session = LandlordApplication.getInstance().getSessionManager()
                .getSessionOfUser(sessionData.getTargetUserId());
        // An existing session with a nonzero room id overrides the order's room. For example,
        // order room 12 with session room 30 gives 30, while session room 0 keeps 12.
        if (session != null) {
            if (session.getRoomId() != 0)
                sessionData.setRoomId(session.getRoomId());
        }

        MobclickAgent.onEvent(getActivity(), "contact_user");

        Intent chatting = new Intent(getActivity(), ChattingActivity.class);
        chatting.putExtra("session_data", sessionData);
        startActivity(chatting);
    }



    /**
     * The menu choice is matched by label text, so renaming an entry requires changing the
     * comparisons in showPayMenu as well.
     */
    String talkTitles[] =new String[]{"在线聊天","拨打电话","取消"};
    /**
     * Offers an online chat or a phone call with the order's submitter.
     */
    protected void showPayMenu(final OrderDetail orderEvent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择聊天方式");
        builder.setItems(talkTitles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(talkTitles[which].equals("在线聊天")){
                    // 联系房客
                    talkToOrderSubmitter(orderEvent);
                }else if(talkTitles[which].equals("拨打电话")){
                    // 打电话
                    String telphone = orderEvent.getSubmiter().getMobile();
                    // The dialer opens only for a non-null, non-empty mobile number. Otherwise the
                    // tap does nothing.
                    if (telphone != null && telphone.length() > 0)
                        IntentUtils.showDialToActivity(getActivity(), telphone);

                }if(talkTitles[which].equals("取消")){

                }

            }
        });
        builder.show();
    }

    /**
     * Asks the OrderManager to reload its orders.
     */
    private void forceRefresh() {

        int orderCount = LandlordApplication.getInstance().getOrderManager()
                .getOrders().size();


        LandlordApplication.getInstance().getOrderManager()
                .forceRefreshOrders();


    }

    /**
     * Notifies the adapter, sets it on the list again, then rebuilds the title from the current
     * selectedIndex.
     */
    private void updateData() {
        getAdapter().notifyDataSetChanged();

        listView.setAdapter(getAdapter());

        updateSelecedTitle();

        int orderCount = LandlordApplication.getInstance().getOrderManager()
                .getOrders().size();

    }


    public void updateSelecedTitle(){
        // The tab index and label match those used in onModelDidFinishLoad.
        getUpdateOrderTitleListener().updateOrderTitle(3,"入住完成(" + getTitleNum(selectedIndex) + "/" + orderModel.getTotalRoomNum() + ")");
    }

    private int getTitleNum(int num){
        // Returns 0 when the total is 0, so an empty list reads "0/0" rather than "1/0". Otherwise
        // it returns num unchanged.
        return orderModel.getTotalRoomNum() == 0 ? 0 : num ;
    }
}
