/*
 * Shows a header above a chat with the room tied to the session and a button that opens the order
 * screen. setSessionData drives everything. It stores the session and fetches the room's detail
 * over HTTP. It relabels the order button from the order manager. It then registers three
 * listeners with the application's message center and order manager, which removeListeners later
 * takes back off. The room reply flows through createRoomInfo's response handler into updateRoom,
 * which fills the views and records currentRoomId and shouldShowRoomInfo. Those two fields guard
 * repeat loads and showRoomInfoView. Order-list updates are posted back to updateOrders.
 */
package com.raltalia.landlord.pages.chat.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.common.utils.Logger;
import com.raltalia.common.utils.PxUtils;
import com.raltalia.common.utils.StringUtil;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatRoomInfo;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.messagecenter.IReceiveChatMessageListener;
import com.raltalia.landlord.messagecenter.IUpdateRoomListListener;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.order.activitys.OrderManageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgTopView extends LinearLayout {

    /**
     * One logger shared by every instance; only the message listener writes to it.
     */
    private static Logger logger = new Logger(ChatMsgTopView.class);

    private Context context;

    /**
     * Set by setSessionData. The room request callback, the order button click and updateOrders
     * all read the room id and target user id from it, so it must be set before any of them runs.
     */
    private RawSessionData sessionData;

    /**
     * The three listener fields keep the exact instances setupListeners registered, so
     * removeListeners can pass the same objects back to unregister them.
     */
    private ReceiveMessageListener receiveMessageListener;

    private RoomListUpdateListener roomListUpdateListener;

    private OrderListUpdateListener orderListUpdateListener;

    private LinearLayout layoutRoom;
    private LinearLayout layoutOrder;
    private TextView tvRoomTitle;
    private TextView tvRoomType;
    private ImageView landlord_iconView;
    private ProgressBar pb;
    private View fl_toast;
    private TextView tvLoddingFail;

    // 当前房源ID
    private long currentRoomId = 0;

    // 实际是否显示房源
    private boolean shouldShowRoomInfo = false;

    public ChatMsgTopView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Only this constructor inflates chatting_top_item and binds the child views that every other
     * method uses.
     */
    public ChatMsgTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chatting_top_item, this, true);
        initView();
    }

    /**
     * 设置聊天room/order的相关信息
     * @param sessionData
     */
    public void setSessionData(RawSessionData sessionData) {
        this.sessionData = sessionData;

        // The room request runs asynchronously, so the room views update later, after the order
        // label below has already changed.
        createRoomInfo(sessionData.getRoomId());

        updateOrders();

        setupListeners();
    }

    /**
     * This only takes effect after updateRoom has shown a room. If the last reply had no room, the
     * header stays hidden.
     */
    public void showRoomInfoView() {
        if(shouldShowRoomInfo)
            layoutRoom.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏房源信息
     */
    public void hideRoomInfoView() {
        // This leaves shouldShowRoomInfo untouched, so a later showRoomInfoView call can bring the
        // room back.
        layoutRoom.setVisibility(View.GONE);
    }

    private void initView() {
        layoutRoom = (LinearLayout) findViewById(R.id.chat_relative_room_layout);
        layoutOrder = (LinearLayout) findViewById(R.id.chat_relative_order_layout);

        pb = (ProgressBar) findViewById(R.id.pb);
        fl_toast = findViewById(R.id.fl_toast);
        // The overlay stays hidden until a room request starts.
        fl_toast.setVisibility(View.GONE);
        tvLoddingFail = (TextView) findViewById(R.id.chat_room_lodding_fail);
        landlord_iconView = (ImageView) findViewById(R.id.landlord_icon);
        tvRoomTitle = (TextView) findViewById(R.id.chat_room_title);
        tvRoomTitle.setText("");
        tvRoomType = (TextView) findViewById(R.id.chat_room_type);
        tvRoomType.setText("");

        Button btnToOrder = (Button) findViewById(R.id.btn_to_order);
        // The first label uses the order count across all users. updateOrders replaces it with the
        // count for this session's user when that count is above zero.
        btnToOrder.setText(context.getString(R.string.session_send_order_page, LandlordApplication.getInstance().getOrderManager().getOrders().size()));
        btnToOrder.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, OrderManageActivity.class);
                // The target user id goes out as "focus_user_id", so a tap before setSessionData
                // has no session to read from.
                intent.putExtra("focus_user_id", sessionData.getTargetUserId());
                context.startActivity(intent);
            }
        });
    }

    private void createRoomInfo(final long id) {
        // A repeat request for the room already shown is skipped, but id 0 always fetches. For
        // example, if currentRoomId is 12 and the id is 12, it returns early. If both are 0, the
        // id != 0 test fails and the request goes out.
        if (id == currentRoomId && id != 0) {
            return;
        }

        final HttpRequest request = LandlordRequestFactory.createOneRoomDetailRequest(id + "");
        request.setResponseHandler(new ResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The overlay and spinner are visible for the whole time the request is in flight.
                fl_toast.setVisibility(View.VISIBLE);
                pb.setVisibility(View.VISIBLE);
            }
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // All loading indicators are cleared before parsing, so they stay hidden whether
                // or not the body parses.
                fl_toast.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                tvLoddingFail.setVisibility(View.GONE);

                Gson gson = new Gson();
                ChatRoomInfo response = null;
                try {
                    System.out.println("1111111111aaaa;" + result.toString());
                    // The body must be a JSON object whose "data" value holds the ChatRoomInfo
                    // JSON. A body that isn't an object, or has no "data", raises JSONException,
                    // shows the "room may be deleted" toast and leaves the views as they were. A
                    // Gson syntax error instead leaves response null, so nothing updates and no
                    // toast shows.
                    JSONObject obj = new JSONObject(result.toString());

                    response = gson.fromJson(obj.getString("data"), ChatRoomInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.showShortToast(context, "房源信息不存在，可能已删除");
                    return;
                }
                // A reply for a room other than the session's current room is dropped, so a slow
                // reply can't overwrite a newer room.
                if (response != null && id == sessionData.getRoomId()){
                    System.out.println("1111111111bbbb;" + response);
                    if (response.getRoomDetail() != null) {
                        response.getRoomDetail().getImageUrl();
                        response.getRoomDetail().getDayPrice();
                        response.getRoomDetail().getStateDesc();
                    }
                    // A null room detail reaches updateRoom, which hides the room strip.
                    updateRoom(id, response.getRoomDetail());
                }
            }

            @Override
            public void onFailure(Exception exception) {
                super.onFailure(exception);
                // INVISIBLE keeps the spinner's space, and the overlay shown in onStart stays
                // visible around the failure text.
                pb.setVisibility(View.INVISIBLE);
                tvLoddingFail.setVisibility(View.VISIBLE);
            }
        });
        request.start(LandlordApplication.getInstance().getHttpEngine());

    }

    /**
     * 更新房源信息状态
     */
    private void updateRoom(long id,RoomSimpleInfo room) {
        // With no room, the strip and the flag are cleared, but currentRoomId keeps its earlier
        // value.
        if (room == null) {
            shouldShowRoomInfo = false;
            layoutRoom.setVisibility(View.GONE);
            return;
        }

        String imageUrl = room.getImageUrl();
        // The URL is rewritten for a 50dp square converted to pixels. The cast means this view
        // must live in an Activity context.
        imageUrl = StringUtil.getImageUrlByArgAndQuality(imageUrl, PxUtils.dip2px((Activity) context, 50), PxUtils.dip2px((Activity) context, 50), true, 4);
        // An empty URL skips loading, so the icon keeps whatever it showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avtar).showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading().cacheOnDisc().cacheInMemory().build();
            LandlordApplication.imageLoader.displayImage(imageUrl, landlord_iconView, options);
        }
        tvRoomTitle.setText(room.getName());
        // For example, dayPrice 300 and stateDesc S give "300元/晚 - S".
        tvRoomType.setText(room.getDayPrice()+"元/晚" + " - " + room.getStateDesc());
        layoutRoom.setVisibility(View.VISIBLE);

        // The id is recorded only once a room is shown, so createRoomInfo's early return applies
        // only to rooms that actually loaded.
        currentRoomId = id;
        shouldShowRoomInfo = true;
    }

    private void updateOrders() {
        // The target user id must parse as a long, otherwise parseLong throws
        // NumberFormatException. This runs again on every order-list update.
        long userId = Long.parseLong(sessionData.getTargetUserId());
        int orderSize = LandlordApplication.getInstance().getOrderManager().getOrderCountOfUser(userId);
        // With zero orders the button keeps its previous label. layoutOrder ends up GONE in both
        // branches.
        if (orderSize > 0) {
            Button btnToOrder = (Button) findViewById(R.id.btn_to_order);
            btnToOrder.setText(context.getString(R.string.session_send_order_page, orderSize));

            layoutOrder.setVisibility(View.GONE);
        } else {
            layoutOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Each call creates and registers a fresh set of listeners. The fields keep only the newest
     * set, which is the set removeListeners removes.
     */
    private void setupListeners() {
        receiveMessageListener = new ReceiveMessageListener();

        LandlordApplication.getInstance().getMessageCenter().addReceiveMessageListener(receiveMessageListener);

        roomListUpdateListener = new RoomListUpdateListener();
        LandlordApplication.getInstance().getMessageCenter().addUpdateRoomListListener(roomListUpdateListener);

        orderListUpdateListener = new OrderListUpdateListener();
        LandlordApplication.getInstance().getOrderManager().addOrderListUpdateListener(orderListUpdateListener);
    }

    /**
     * Removes the listeners that setSessionData registered; the chat screen calls this when it
     * drops this view.
     */
    public void removeListeners() {
        LandlordApplication.getInstance().getMessageCenter().removeReceiveMessageListener(receiveMessageListener);
        LandlordApplication.getInstance().getMessageCenter().removeUpdateRoomListListener(roomListUpdateListener);
        LandlordApplication.getInstance().getOrderManager().removeOrderListUpdateListener(orderListUpdateListener);
    }

    /**
     * The message center asks this listener whether an incoming message needs a system
     * notification.
     */
    private class ReceiveMessageListener implements IReceiveChatMessageListener {

        @Override
        public boolean shouldPostNotification(RawSessionData sessionData) {
            logger.i("shouldPostNotification");
            // 不在ChattingActivity界面、应用不在前台或不是和当前用户对话时，应该post消息
            if (!(LandlordApplication.getCurrentActivity() instanceof ChattingActivity) || !BackgroundUtils.getInstance().isAppOnForeground() || !sessionData.getTargetUserId().equalsIgnoreCase(ChatMsgTopView.this.sessionData.getTargetUserId())) {
                return true;
            }
            return false;
        }

        @Override
        public void onReceiveMessages(List<RawSessionData> rawSessionDatas, long timeStamp) {
            for(RawSessionData rawSessionData : rawSessionDatas) {
                if(rawSessionData.getTargetUserId().equalsIgnoreCase(rawSessionData.getTargetUserId())) {
                }
            }
        }

    }

    private class RoomListUpdateListener implements IUpdateRoomListListener {

        @Override
        public void onRoomListUpdated(List<RoomDetail> roomDetailTos, long updateTimeStamp) {
        }

    }

    /**
     * Of the manager's callbacks, only the list-completed one acts.
     */
    private class OrderListUpdateListener implements OrderManager.OnOrderListUpdateListener {

        @Override
        public void onOrderListUpdateCompleted(List<OrderDetailTo> OrderDetailTos) {
            // updateOrders touches views, so it is handed to the application's handler and runs on
            // that handler's looper rather than on the thread the manager calls back on.
            LandlordApplication.handler.post(new Runnable() {

                @Override
                public void run() {
                    updateOrders();
                }
            });
        }

        @Override
        public void onOrderListUpdateCompleted(int totalOrderCount) {

        }

        @Override
        public void onOrderListUpdateCompleted(boolean shouldSendNotification) {

        }

        @Override
        public void onOrderListUpdateFailed(Exception exception) {

        }

        @Override
        public boolean shouldPostNewOrderNotification() {
            // New-order notifications are always allowed while this view is registered.
            return true;
        }

    }

}
