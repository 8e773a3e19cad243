/*
 * Shows a chat with one other user. The session passed in the intent builds a ChatMessageModel,
 * and the MessageListViewAdapter reads that model to fill the list. The bottom input view hands
 * each composed message to sendMessage, which stamps it, records it with the chat message and
 * session managers, sends it through the message center and appends it to the model. onCreate and
 * onNewIntent both run initData before initViews, because the views need the user info, session
 * and adapter that initData builds. onResume and onPause set and clear the application's talking
 * user id, and onDestroy and onNewIntent detach the model and header listeners.
 */
package com.raltalia.landlord.pages.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.common.utils.Logger;
import com.raltalia.common.utils.PxUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.SimpleUserInfo;
import com.raltalia.landlord.messagecenter.IGetMessageListener;
import com.raltalia.landlord.pages.chat.adapter.MessageListViewAdapter;
import com.raltalia.landlord.pages.chat.data.ChatMessageModel;
import com.raltalia.landlord.pages.chat.views.ChatMsgBottomView;
import com.raltalia.landlord.pages.chat.views.ChatMsgTopView;
import com.raltalia.landlord.pages.chat.views.ListViewWrapper;
import com.raltalia.landlord.pages.chat.views.LoadMoreMessagesView;
import com.raltalia.landlord.pages.chat.views.SendMessageView;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.InputMethodUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 该页面显示两个用户的聊天信息，包括展示聊天历史消息、发送/接收消息、分享心意房源 目前加载与用户聊天的历史信息仅需要关注
 * {@link ChattingActivity#sessionData}的targetUserId属性
 *
 */
public class ChattingActivity extends BaseActivity {

    private static Logger logger = new Logger(ChattingActivity.class);

    /**
     * 聊天消息列表的适配器
     * */
    private MessageListViewAdapter messageListAdapter;

    /**
     * 消息列表ListView的包装类
     * */
    private ListViewWrapper listViewWrapper;

    /**
     * title--goback button
     * */
    private Button butnBack;
    /**
     * title--main title display
     * */
    private TextView tvMainTitle;

    /**
     * 当前对话人的自身信息
     * */
    private SimpleUserInfo targetUserInfo;

    /**
     * 管理底部输入内容的view
     * */
    private ChatMsgBottomView chatMsgBottomView;
    /**
     * Layout for enter-to-room info
     * */
    private View chatMsgTopInfoView;
    /**
     * 被点击进入编辑模式
     * */
    private boolean isClickInput = false;

    /**
     * 所有聊天记录的model对象
     * */
    private ChatMessageModel messageModel;

    /**
     * 需要显示的session数据
     * */
    private RawSessionData sessionData;

    /**
     * 延迟设置对话人id的任务
     * */
    private Runnable talkingTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将界面添加到堆栈中记录
        LandlordApplication.pushStack(this);
        // initData must come first: initTitle reads targetUserInfo and initListView attaches
        // messageListAdapter, and both are created in initData.
        initData();
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 将界面添加到堆栈中记录
        LandlordApplication.pushStack(this);
        // The old session's model and header stop listening before the new ones are built.
        messageModel.removeReceiveMessagesListener();
        ((ChatMsgTopView) findViewById(R.id.chat_msg_top_view)).removeListeners();
        // setIntent has to come before initData, which reads the session_data extra through
        // getIntent(); without it the old session would be rebuilt, and initViews then calls
        // setContentView again so the page gets fresh views for the new session.
        setIntent(intent);
        // 初始化数据
        initData();
        // 初始化View
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 将界面从堆栈中移除
        LandlordApplication.popStack(this);
        // Detaches the model's receive listener and the top view's listeners so they are not left
        // registered once this page is gone.
        messageModel.removeReceiveMessagesListener();
        ((ChatMsgTopView) findViewById(R.id.chat_msg_top_view)).removeListeners();

        // The talking user id is cleared here only when the user manager has a current user, that
        // is, when getUser() is non-null.
        if (LandlordApplication.getInstance().getUserManager().getUser() != null) {
            LandlordApplication.getInstance().getSessionManager()
                    .setTalkingUserId(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        logger.i("onResume");

        // The task sets the talking user id to the target's id, read from targetUserInfo when it
        // runs.
        talkingTask = new Runnable() {
            @Override
            public void run() {
                LandlordApplication.getInstance().getSessionManager()
                        .setTalkingUserId(
                                String.valueOf(targetUserInfo.getUserId()));

            }
        };
        // The same id is set twice: once right away below and again by the task 500 ms later.
        LandlordApplication.handler.postDelayed(talkingTask, 500);
        LandlordApplication.getInstance().getSessionManager()
                .setTalkingUserId(String.valueOf(targetUserInfo.getUserId()));
        // Chat message notifications are cleared each time this page comes to the front.
        LandlordApplication.getInstance().getNotificationManager()
                .clearChatMessageNotification();
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.i("onPause");
        // Removing the pending task first means a pause within the 500 ms delay cannot set the id
        // again after it is cleared to null below.
        LandlordApplication.handler.removeCallbacks(talkingTask);
        LandlordApplication.getInstance().getSessionManager()
                .setTalkingUserId(null);
    }

    private void initData() {
        // The intent must carry a RawSessionData under "session_data"; if the extra is missing,
        // sessionData is null and the toString call below throws a NullPointerException.
        sessionData = (RawSessionData) getIntent().getSerializableExtra(
                "session_data");

        logger.i("session data:%s", sessionData.toString());

        targetUserInfo = new SimpleUserInfo();
        targetUserInfo.setUeadHeadImageUrl(sessionData
                .getTargetUserHeadImageUrl());
        targetUserInfo.setUserName(sessionData.getTargetUserName());
        // The target id must be a decimal long, e.g. "1024" becomes 1024L; any other text throws
        // NumberFormatException.
        targetUserInfo.setUserId(Long.parseLong(sessionData.getTargetUserId()));

        // The model is built from this session and shared with the adapter, which reads the
        // model's items on every list query.
        messageModel = new ChatMessageModel(sessionData);

        this.messageListAdapter = new MessageListViewAdapter(this, messageModel);

        // Each newly inflated row's inner item view goes to onCreateListItemView once so its
        // buttons get wired; onWillDisplayView needs no work here.
        this.messageListAdapter
                .setViewUpdateListener(new MessageListViewAdapter.ViewUpdateListener() {
                    @Override
                    public void onCreateView(View viewWrapper, Object item) {
                        onCreateListItemView(viewWrapper);
                    }

                    @Override
                    public void onWillDisplayView(View view, Object item) {
                    }

                });
    }

    private void initViews() {
        // 设置view
        setContentView(R.layout.chatting_page);

        // 初始化左上角的title
        initTitle();
        // 初始化ListView
        initListView();

        // 底部聊天输入界面实例化
        chatMsgBottomView = (ChatMsgBottomView) findViewById(R.id.chat_msg_bottom_view);
        // Messages composed in the bottom view go straight to sendMessage.
        chatMsgBottomView.setGetMessageListener(new IGetMessageListener() {

            @Override
            public void getSendMessage(ChatMessage messageObj) {
                sendMessage(messageObj);
            }
        });
        final ChatMsgTopView chatMsgTopView = (ChatMsgTopView) findViewById(R.id.chat_msg_top_view);
        chatMsgTopView.setSessionData(sessionData);

        chatMsgTopInfoView = chatMsgTopView
                .findViewById(R.id.chat_relative_room_layout);

        // 回调监听当键盘弹起时发生的事件!!!
        chatMsgBottomView
                .setOnClickInputListener(new ChatMsgBottomView.OnClickInputListener() {

                    @Override
                    public void startInput() {
                        // The layout change is posted to the handler so it runs after the current
                        // callback has returned, not inside it.
                        LandlordApplication.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams) listViewWrapper
                                        .getLayoutParams();
                                // The list's bottom margin leaves room for the input area: 240 dp
                                // while the recommend-room panel is showing, 40 dp otherwise.
                                if (chatMsgBottomView.isRecommendPanelShow()) {
                                    LParams.setMargins(0, 0, 0, PxUtils
                                            .dip2px(ChattingActivity.this,
                                                    240));
                                } else {
                                    LParams.setMargins(0, 0, 0, PxUtils
                                            .dip2px(ChattingActivity.this,
                                                    40));
                                }
                                listViewWrapper
                                        .setLayoutParams(LParams);
                                chatMsgTopView.hideRoomInfoView(); // 获取焦点则隐藏房间信息
                                chatMsgTopView.requestLayout();
                                listViewWrapper.requestLayout();
                            }

                        });
                    }

                    @Override
                    public void endInput() {

                        LandlordApplication.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                LinearLayout.LayoutParams LParams = (LinearLayout.LayoutParams) listViewWrapper
                                        .getLayoutParams();
                                // Ending input always restores the 40 dp bottom margin, whichever
                                // panel was open, and brings the room info header back.
                                LParams.setMargins(0, 0, 0,
                                        PxUtils.dip2px(ChattingActivity.this,
                                                40));

                                listViewWrapper
                                        .setLayoutParams(LParams);
                                chatMsgTopView.showRoomInfoView(); // 失去焦点则显示房间信息
                                chatMsgTopView.requestLayout();
                                listViewWrapper.requestLayout();
                            }
                        });
                    }
                });
        logger.i("init view done");
    }

    /**
     * 初始化ListView
     * */
    private void initListView() {
        listViewWrapper = (ListViewWrapper) findViewById(R.id.listview);

        // The adapter from initData is attached here, so when onNewIntent rebuilds the views the
        // new session's adapter is the one in use.
        listViewWrapper.getListView().setAdapter(messageListAdapter);
    }

    /**
     * 初始化title内的逻辑处理
     * */
    private void initTitle() {
        // 设置左边返回的按钮
        butnBack = (Button) findViewById(R.id.butnLeft);
        butnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runBackAction();
            }
        });
        butnBack.setVisibility(View.VISIBLE);

        // 设置主标题
        tvMainTitle = (TextView) findViewById(R.id.mainTitle);
        tvMainTitle.setVisibility(View.VISIBLE);
        // 标题显示目标用户的名称
        tvMainTitle.setText(targetUserInfo.getUserName());
    }

    /**
     * 标题栏返回按钮的处理逻辑
     * */
    private void runBackAction() {
        finish();
    }

    /**
     * Runs once for each newly inflated row. Recycled rows keep the listeners set here, so they
     * serve every later item shown in that row.
     */
    private void onCreateListItemView(View view) {
        if (view instanceof LoadMoreMessagesView) {
            LoadMoreMessagesView loadMoreView = (LoadMoreMessagesView) view;
            loadMoreView.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCreateListItemView(v);
                    // Clicking load more pulls older messages into the model and repositions the
                    // list.
                    loadMoreMessageAction();
                }
            });
        }
        if (view instanceof SendMessageView) {
            SendMessageView sendMessageView = (SendMessageView) view;
            // Each send row gets its own ResendMessageListener, which receives the message to
            // resend as its argument.
            sendMessageView.setOnResendMessageListener(new ResendMessageListener());
        }
    }

    /**
     * 返回键监听，底部输入区域的onBack返回true时返回上一级，否则不处理该按键
     * */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // A back press is handled only when the bottom view's onBack returns true, and then the
        // page closes. When onBack returns false, the method returns false and super is not
        // called; other keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (chatMsgBottomView.onBack()) {
                ret = true;
                backAction();
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 返回到上一级
     * */
    private void backAction() {
        finish();
    }

    /**
     * 取消选择房间按钮
     * */
    private void confirmExit() {
        isClickInput = false;
        chatMsgTopInfoView.setVisibility(View.VISIBLE);
        InputMethodUtils.hideInputMethod(chatMsgTopInfoView,
                LandlordApplication.getContext());
    }

    /**
     * 点击更多按钮，加载更多消息
     * */
    private void loadMoreMessageAction() {
        // loadMoreMessages returns how many messages were added. Transcript mode is turned off
        // before the refresh so the list does not jump to the bottom. With loadCount 10, position
        // 9 is placed at the top edge; with 0, position 0 is.
        int loadCount = this.messageModel.loadMoreMessages();
        listViewWrapper.getListView().setTranscriptMode(
                ListView.TRANSCRIPT_MODE_DISABLED);
        this.messageListAdapter.notifyDataSetChanged();

        if (loadCount > 0) {
            listViewWrapper.getListView().setSelectionFromTop(loadCount - 1, 0);
        } else {
            listViewWrapper.getListView().setSelectionFromTop(loadCount, 0);
        }
    }

    /**
     * 发送本地消息到服务器
     * */
    private void sendMessage(ChatMessage message) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("target_uid", this.sessionData.getTargetUserId());

        if (message.getMessageType() == ChatMessage.MessageType.TEXT) {
            params.put("type", "text");
        } else {
            params.put("type", "recommend_room");
        }

        // Every outgoing message is stamped with the target id, marked as sent by this user, timed
        // with the current epoch milliseconds and tied to the session's room before it leaves.
        message.setTargetUserId(String.valueOf(this.targetUserInfo.getUserId()));

        // 当前发送出去的消息都设置为自己发送
        message.setFromSelf(true);
        message.setTimeStamp(new Date().getTime());
        message.setRelativeRoomId(this.sessionData.getRoomId());

        // The message starts as UPLOADING and is stored in the chat message manager before it is
        // sent.
        message.setMessageStatus(ChatMessage.MessageStatus.UPLOADING); // 设置消息正在发送中
        LandlordApplication.getInstance().getChatMessageManager()
                .addMessage(message);

        ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
        messages.add(message);

        // The session's message list is replaced by a one-item list holding only this message
        // before the session list is updated.
        sessionData.setMessages(messages);

        LandlordApplication.getInstance().getSessionManager()
                .updateSessionList(sessionData);
        LandlordApplication.getInstance().getMessageCenter()
                .sendMessage(message);

        // ALWAYS_SCROLL makes the list scroll to its last item on data changes, undoing the
        // DISABLED mode that loadMoreMessageAction sets.
        this.listViewWrapper.getListView().setTranscriptMode(
                ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // 将消息更新到messageModel
        this.messageModel.addMessage(message);
    }

    /**
     * 重发消息的点击处理类
     * */
    private class ResendMessageListener implements
            SendMessageView.OnResendMessageListener {
        @Override
        public void onResendMessage(ChatMessage message) {
            // The same message object is sent again as it is; its status and timestamp are not
            // changed here.
            LandlordApplication.getInstance().getMessageCenter()
                    .sendMessage(message);
        }
    }
}
