/*
 * Chat input bar that sends typed text and room-recommendation messages and shows a swipeable
 * panel of recommended rooms. On construction it inflates its layout, binds the child widgets,
 * then fills the panel from the application's online room model. Each room is wrapped in an item
 * whose recommend action builds a JSON message. Outgoing messages go to the IGetMessageListener,
 * which must be set for anything to be sent. Whether the keyboard is up is inferred from layout
 * bounds, and that guess, along with panel open and close, is reported through
 * OnClickInputListener.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalia.common.model.Model;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.beans.RoomSimpleInfo;
import com.raltalia.landlord.messagecenter.IGetMessageListener;
import com.raltalia.landlord.messagecenter.IUpdateRoomListListener;
import com.raltalia.landlord.pages.chat.adapter.BottomRecommendRoomAdapter;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;
import com.raltalia.landlord.pages.chat.item.RoomListItem;
import com.raltalia.landlord.pages.roomlist.data.OnLineRoomListModel;
import com.raltalia.landlord.ui.MayiGallery;
import com.raltalia.landlord.utils.InputMethodUtils;
import com.raltalia.landlord.utils.MessageIdGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgBottomView extends BaseItemView implements View.OnClickListener {

    private Context context;
    /** * 日志管理 */
    private Logger logger = new Logger(ChatMsgBottomView.class);
    /**是否显示推荐房源 */
    private IsDisplayCard isDisplayCard = IsDisplayCard.NO;
    /**获取消息监听器*/
    private IGetMessageListener iGetMessageListener;
    /**是否第一次显示 */
    private boolean isFirst = false;
    /**是否点击了EditText*/
    private boolean isClickEditText = false;
    /**LayoutInflater 实例 */
    public LayoutInflater layoutInflater;
    /** 输入框*/
    private EditText etInputContent;
    /** 编辑框发送内容*/
    private String sendContext;
    /** 推荐房源按钮选择按钮 */
    public Button btnChange;
    /** 发送文本按钮*/
    public Button btnSendText;
    /** 当前页和总页数*/
    private TextView tvCurrentPage, tvTotalPage;
    /**进度条*/
    private ProgressBar pb;
    /** BottomRecommendRoomAdapter */
    private BottomRecommendRoomAdapter adapter;
    /** 滚动控件*/
    private MayiGallery mayiGallery;
    /** 展示推荐房源的面板*/
    private View layout_recommend_room_resource;
    /** RoomListItem*/
    private ArrayList<RoomListItem> items = new ArrayList<RoomListItem>();
    /**  房源推荐更新列表的监听器。 */
    private IUpdateRoomListListener updateRoomListListener;

    /**
     * Receives startInput/endInput both from keyboard detection in onLayout and from panel
     * toggling, so it may see several calls in a row for one visible change.
     */
    private OnClickInputListener onClickInputListener;
    /**用于计算键盘高度 */
    private int maxHeight = 0;
    private int oldTop = 0;
    /**
     * Keeps the hide callback to one call per keyboard close: it fires only when this flips from
     * false back to true.
     */
    private boolean mIsKeyboardHide = true;

    public ChatMsgBottomView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * 点击返回键时, 若推荐房源面板正在显示则先关闭面板;
     * @return 面板已关闭时返回false, 否则返回true
     */
    public boolean onBack() {
        // Starts as true, meaning the press was not used here. It becomes false when an open panel
        // is closed, so the caller can skip its own back handling.
        boolean bl = true;
        if (View.GONE != layout_recommend_room_resource.getVisibility()) {
            closeRecommendPanel();
            bl = false;
        }
        return bl;
    }

    /**
     * 推荐房源面板是否显示。
     * @return 面板显示 返回true， 反之。
     */
    public boolean isRecommendPanelShow() {
        return View.GONE != layout_recommend_room_resource.getVisibility();
    }

    public ChatMsgBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflation must come first. initView looks up children that only exist once the layout is
        // attached to this view, and loadRoomList then uses pb and mayiGallery from initView.
        LayoutInflater.from(context).inflate(R.layout.chatting_bottom_item, this, true);
        initView();
        loadRoomList();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // A bottom edge at or above the largest seen means full height, so the keyboard counts as
        // hidden. Example: maxHeight 1800 with b 1800 and the keyboard marked shown, so
        // onKeyBoardHide runs once.
        if (maxHeight <= b) {
            maxHeight = b;
            if (!mIsKeyboardHide) {
                onKeyBoardHide();
                mIsKeyboardHide = true;
            }
        } else if (b != oldTop) {
            onKeyBoardShow(oldTop - b);
            mIsKeyboardHide = false;
            oldTop = b;
        }
        oldTop = b;
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only logs and forwards endInput. It does not change panel or focus state.
     */
    private void onKeyBoardHide() {
        logger.i("onKeyBoardHide");
        if (onClickInputListener != null) {
            onClickInputListener.endInput();
        }
    }

    private void onKeyBoardShow(int keyBoardHeight) {
        logger.i("onKeyBoardShow");
        if (onClickInputListener != null) {
            onClickInputListener.startInput();
        }
    }

    /**
     * 创建房源推荐列表更新监听器。
     */
    private void createRoomListUpateListener() {
        updateRoomListListener = new IUpdateRoomListListener() {
            @Override
            public void onRoomListUpdated(List<RoomDetail> data, long session) {

                // Rooms arriving from the message center are appended to the items already shown,
                // not swapped in for them.
                handleNewRoomList(data);
            }
        };
        LandlordApplication.getInstance().getMessageCenter()
                .addUpdateRoomListListener(updateRoomListListener);
    }

    /**
     * 处理 RecommendRoom 页的新数据
     *
     * @param data
     *            RecommendRoom 页新请求到的未处理的房间列表数据
     */
    private void handleNewRoomList(List<RoomDetail> data) {
        for (int i=0; i<data.size(); i++) {
            RoomDetail roomDetail = data.get(i);
            RoomListItem item = new RoomListItem(roomDetail);
            items.add(item);
        }

        // A new adapter is built over the whole items list on each update, and the gallery is
        // pointed at it again.
        adapter = new BottomRecommendRoomAdapter(context, items);
        mayiGallery.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnGetViewListener(new BottomRecommendRoomAdapter.OnGetViewListener() {
            @Override
            public void onUpdateView(View view, Object roomListItem) {
                // The cast assumes the adapter's item views are ChatBottomRoomItemView. Any other
                // view type would throw ClassCastException here.
                ChatBottomRoomItemView bottomRoomItemView = (ChatBottomRoomItemView) view;
                bottomRoomItemView.setRecommendListener(new ChatBottomRoomItemView.OnRecommendListener() {
                    @Override
                    public void onRecommendRoom(RoomDetail roomInfo) {
                        sendRecommendMessage(roomInfo);
                    }
                });
            }
        });
        setPage();
    }


    /**
     * 从首页在线房源数据加载推荐房源列表。
     * 在线房源数据加载中时显示进度条。
     */
    private void loadRoomList() {
        final Model onLineModel = LandlordApplication.getInstance().getOnLineModel();
        // With no online model nothing is loaded and setPage is not called, so the page labels
        // keep their layout text.
        if (null != onLineModel) {
            // Loading ends on this (main) thread, so it cannot be waited for here; the rooms
            // loaded so far are taken.
            if ((onLineModel.isLoadingData() || onLineModel.isLoadingMoreData())) {
                pb.setVisibility(View.VISIBLE);
            }
            pb.setVisibility(View.GONE);
            // Assumes the application's online model is an OnLineRoomListModel. The cast fails for
            // any other Model.
            OnLineRoomListModel pageModel = (OnLineRoomListModel) onLineModel;
            List<RoomSimpleInfo> data = pageModel.getRooms();
            hanldeNewRoomList(data);
            return;
        }
    }

    /**
     * 处理新的数据
     *
     * @param data 房间列表
     */
    private void hanldeNewRoomList(List<RoomSimpleInfo> data) {
        for (int i=0; i<data.size(); i++) {
            RoomSimpleInfo roomSimpleInfo = data.get(i);
            // Converts each summary room into a RoomDetail by copying ten fields, including id,
            // city, url, name, image, lease type, address, room type, district and day price.
            // These are the fields sendRecommendMessage later reads when it builds the JSON.
            RoomDetail roomDetail = new RoomDetail();
            roomDetail.setRoomId(roomSimpleInfo.getRoomId());
            roomDetail.setCityId(roomSimpleInfo.getCityId());
            roomDetail.setRoomInfoUrl(roomSimpleInfo.getUrl());
            roomDetail.setRoomName(roomSimpleInfo.getName());
            roomDetail.setRoomImageUrl(roomSimpleInfo.getImageUrl());
            roomDetail.setLeaseType(roomSimpleInfo.getLeasetype());
            roomDetail.setAddress(roomSimpleInfo.getShowAddress());
            roomDetail.setRoomType(roomSimpleInfo.getRoomtype());
            roomDetail.setDistrictName(roomSimpleInfo.getDistrictName());
            roomDetail.setDayPrice(roomSimpleInfo.getDayPrice());
            RoomListItem item = new RoomListItem(roomDetail);
            items.add(item);
        }

        adapter = new BottomRecommendRoomAdapter(context, items);
        mayiGallery.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        adapter.setOnGetViewListener(new BottomRecommendRoomAdapter.OnGetViewListener() {
            @Override
            public void onUpdateView(View view, Object roomListItem) {
                ChatBottomRoomItemView bottomRoomItemView = (ChatBottomRoomItemView) view;
                bottomRoomItemView.setRecommendListener(new ChatBottomRoomItemView.OnRecommendListener() {
                    @Override
                    public void onRecommendRoom(RoomDetail roomInfo) {
                        sendRecommendMessage(roomInfo);
                    }
                });
            }
        });
        setPage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch delivered to this view closes the panel and hides the keyboard before the
        // default touch handling runs.
        closeRecommendPanel();
        return super.onTouchEvent(event);
    }

    private void closeRecommendPanel() {
        // Hides the panel, hides the keyboard, and makes the input box focusable again. It then
        // resets the toggle button and state to closed and reports endInput.
        isFirst = true;
        layout_recommend_room_resource.setVisibility(View.GONE);
        InputMethodUtils.hideInputMethod(btnChange, context);
        isRequestFoucse(true);
        btnChange.setBackgroundResource(R.drawable.open);
        isDisplayCard = IsDisplayCard.NO;
        if (onClickInputListener != null) {
            onClickInputListener.endInput();
        }
    }

    /**
     * 初始化View
     */
    public void initView() {
        btnChange = (Button) findViewById(R.id.iv_change);
        btnChange.setOnClickListener(this);
        btnSendText = (Button) findViewById(R.id.btn_send);
        btnSendText.setOnClickListener(this);
        layout_recommend_room_resource = findViewById(R.id.layout_recommend_room_resource);
        etInputContent = (EditText) findViewById(R.id.input_content);
        etInputContent.addTextChangedListener(new MyTextWatcher());
        etInputContent.setOnClickListener(this);
        tvCurrentPage = (TextView) findViewById(R.id.tv_current_page);
        tvTotalPage = (TextView) findViewById(R.id.tv_total_page);
        pb = (ProgressBar) findViewById(R.id.pb);
        mayiGallery = (MayiGallery) findViewById(R.id.mygallery);
        mayiGallery.setSpacing(2);
        mayiGallery.setFadingEdgeLength(0);
        mayiGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int id, long position) {
                String strPage = String.format(context.getString(R.string.session_recommend_current_page), String.valueOf(position + 1));
                tvCurrentPage.setText(strPage);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setPage() {
        // The total shown is the item count, and the current page resets to 1. Example: 12 rooms
        // gives total 12 and current 1, while an empty list gives 0 and 0.
        String strPage = String.format(context.getString(R.string.session_recommend_current_page), "0");

        if (items != null && items.size() > 0) {
            String strPage1 = String.format(context.getString(R.string.session_recommend_total_page), String.valueOf(items.size() + ""));
            strPage = String.format(context.getString(R.string.session_recommend_current_page), "1");
            tvTotalPage.setText(strPage1);
            tvCurrentPage.setText(strPage);
        } else {
            String strPage1 = String.format(context.getString(R.string.session_recommend_total_page), "0");
            tvTotalPage.setText(strPage1);
            tvCurrentPage.setText(strPage);
        }
    }

    private void sendText() {
        // Trimmed text is stored in sendContext because getMessage reads that field.
        // Whitespace-only input therefore sends nothing and leaves the box unchanged, even though
        // the send button was enabled for it.
        sendContext = etInputContent.getText().toString().trim();
        if (!TextUtils.isEmpty(sendContext) && null != iGetMessageListener) {
            // The box is cleared only after the text has been saved to sendContext, and only when
            // a listener exists to receive the message.
            etInputContent.setText("");
            iGetMessageListener.getSendMessage(getMessage());
        }
    }

    private ChatMessage getMessage() {
        // Builds a TEXT message with a new id from MessageIdGenerator and the last trimmed input
        // as its content.
        ChatMessage message = new ChatMessage();
        message.setMessageType(ChatMessage.MessageType.TEXT);
        message.setMessageId(MessageIdGenerator.generateNewMessageId());
        message.setMessageContent(sendContext);
        return message;
    }

    private void isRequestFoucse(boolean is) {
        // Passing false makes the input box unfocusable while the panel is open. The requestFocus
        // call then runs whatever the flag is.
        etInputContent.setFocusable(is);
        etInputContent.setFocusableInTouchMode(is);
        etInputContent.requestFocus();
    }

    @Override
    public void setItem(ChatMsgEntity item) {
        super.setItem(item);
    }

    @Override
    public void onClick(View v) {
        if (btnChange == v) {
            // The keyboard state is read before anything changes, so the branch below knows
            // whether it has to hide the keyboard first.
            boolean bl = InputMethodUtils.isOpenInputMethod(context);
            if (isDisplayCard == IsDisplayCard.NO) {
                isRequestFoucse(false);
                btnChange.setBackgroundResource(R.drawable.close);
                isDisplayCard = IsDisplayCard.YES;
                // With the keyboard open, it is asked to hide, and the panel is shown 350 ms later
                // on a Handler bound to the calling (UI) thread. Without the keyboard, the panel
                // is shown at once.
                if (bl) {
                    InputMethodUtils.hideInputMethod(btnChange, context);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            layout_recommend_room_resource
                                    .setVisibility(View.VISIBLE);
                            requestLayout();
                            if (onClickInputListener != null) {
                                onClickInputListener.startInput();
                            }

                        }

                    }, 350);

                } else {
                    layout_recommend_room_resource.setVisibility(View.VISIBLE);
                    if (onClickInputListener != null) {
                        onClickInputListener.startInput();
                    }

                }
            } else {
                // Closing here matches closeRecommendPanel, except the keyboard is not hidden and
                // the focus is given back to the input box.
                isFirst = true;
                layout_recommend_room_resource.setVisibility(View.GONE);
                isRequestFoucse(true);
                btnChange.setBackgroundResource(R.drawable.open);
                isDisplayCard = IsDisplayCard.NO;
                if (onClickInputListener != null) {
                    onClickInputListener.endInput();
                }

            }
        } else if (v == etInputContent) {
            isClickEditText = true;
            isRequestFoucse(true);
            btnChange.setBackgroundResource(R.drawable.open);
            isDisplayCard = IsDisplayCard.NO;
            // Tapping the input box always closes the panel and opens the keyboard. It reports
            // startInput even when the keyboard was already up.
            InputMethodUtils.disPlayInputMethod(v, context);
            layout_recommend_room_resource.setVisibility(View.GONE);
            if (onClickInputListener != null) {
                onClickInputListener.startInput();
            }
        } else if (v == btnSendText) {
            sendText();
        }
        // The layout request runs after every click, so onLayout can recheck the bounds and report
        // keyboard changes.
        requestLayout();
    }

    /**
     * 显示类型
     */
    public static enum IsDisplayCard implements Serializable {
        YES, NO
    }

    /**
     * 发送房源推荐消息
     *
     * @param roomInfo
     */
    public void sendRecommendMessage(RoomDetail roomInfo) {
        ChatMessage message = new ChatMessage();
        message.setRelativeRoomId(roomInfo.getRoomId());
        message.setMessageType(ChatMessage.MessageType.ROOM_RECOMMEND);
        message.setMessageId(MessageIdGenerator.generateNewMessageId());
        // city_id and room_id are written unquoted, straight from the getters. The other fields go
        // through escapeJson and are wrapped in quotes.
        String content = "{\"city_id\":" + (roomInfo.getCityId())
                + ",\"room_id\":" + roomInfo.getRoomId()
                + ",\"room_url\":\"" + escapeJson(roomInfo.getRoomInfoUrl())
                + "\",\"room_name\":\"" + escapeJson(roomInfo.getRoomName())
                + "\",\"room_image_url\":\"" + escapeJson(roomInfo.getRoomImageUrl())
                + "\",\"lease_type\":\"" + escapeJson(roomInfo.getLeaseType())
                + "\",\"room_address\":\"" + escapeJson(roomInfo.getAddress())
                + "\",\"room_type\":\"" + escapeJson(roomInfo.getRoomType()) + "\"}";
        System.out.println("qwe111:" + content);
        logger.i("content:%s", content);
        message.setMessageContent(content);
        if (null != iGetMessageListener) {
            iGetMessageListener.getSendMessage(message);
        }
    }

    /**
     * 转义JSON字符串值中的反斜杠和引号
     */
    private static String escapeJson(Object value) {
        // String.valueOf turns a null field into the text null, which then ends up inside quotes.
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. Example: a"b\c becomes a\"b\\c.
        String text = String.valueOf(value);
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Set GetMessageListener
     *
     * @param getMessageListener
     */
    public void setGetMessageListener(IGetMessageListener getMessageListener) {
        this.iGetMessageListener = getMessageListener;
    }

    /**
     * 获得键盘状态监听器
     * @return
     */
    public OnClickInputListener getOnClickInputListener() {
        return this.onClickInputListener;
    }

    /**
     * 设置键盘状态监听器
     * @param onClickInputListener
     */
    public void setOnClickInputListener(OnClickInputListener onClickInputListener) {
        this.onClickInputListener = onClickInputListener;
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button is enabled for any non-empty text, spaces included, and is switched
            // to its inactive drawable when the box is empty.
            if (!TextUtils.isEmpty(s)) {
                btnSendText.setEnabled(true);
                btnSendText.setBackgroundResource(R.drawable.btn_send_text);
            } else {
                btnSendText.setEnabled(false);
                btnSendText.setBackgroundResource(R.drawable.btn_send_h);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 键盘状态监听器
     */
    public interface OnClickInputListener {

        /**
         * 结束输入 （键盘隐藏）
         */
        void endInput();

        /**
         * 开始输入 （键盘显示）
         */
        void startInput();
    }

}
