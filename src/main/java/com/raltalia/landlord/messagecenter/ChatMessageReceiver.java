/*
 * Polls for new chat messages in a loop driven by a main-looper Handler. start posts the runnable,
 * each run starts at most one request, and that request's answer schedules the next run, so the
 * request field also serves as the guard against overlap. Parsing turns each session into a
 * RawSessionData with its ChatMessage list, moves lastTimestamp forward and hands the batch to the
 * listener. stop removes the queued run and detaches and cancels the open request, and a later
 * start resumes from the kept timestamp.
 */
package com.raltalia.landlord.messagecenter;

import android.os.Handler;
import android.os.Looper;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息接收器
 *
 * Asks the server for the messages sent to the user since the last timestamp, every ten seconds
 * on the main thread. The answer is data:{timestamp, sessions:[{fromUser:{id, name,
 * headImageUrl, type}, subject:{id}, messages:[{id, updateTime, content:{data, type}}]}]}, one
 * session per sender.
 */
public class ChatMessageReceiver {
    private static Logger logger = new Logger(ChatMessageReceiver.class);

    /** 每次最多接收的消息条数 */
    private static final int RECEIVE_LIMIT = 20;

    /** 接收间隔：10秒 */
    private static final long RECEIVE_INTERVAL = 1000l * 10;

    /** 上次接收消息的时间戳 */
    private long lastTimestamp;

    /** 是否正在运行 */
    private boolean isRunning = false;

    /** 当前请求 */
    private HttpRequest request;

    /** 接收消息的监听器 */
    private IReceiveChatMessageListener receiveChatMessageListener;

    /**
     * Runs are posted to the main looper, so receiveMessages and the scheduling it does run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A single shared instance, so removeCallbacks in stop and scheduleNext can find and drop any
     * queued run before another is posted.
     */
    private Runnable receiveRunnable = new Runnable() {
        @Override
        public void run() {
            receiveMessages();
        }
    };

    /**
     * 构造方法
     *
     * @param lastTimestamp
     *            上次接收消息的时间戳,0表示从未接收过
     */
    public ChatMessageReceiver(long lastTimestamp) {
        // Sent as-is with the first request and replaced by the timestamp of each parsed answer.
        this.lastTimestamp = lastTimestamp;
    }

    public void setReceiveChatMessageListener(IReceiveChatMessageListener listener) {
        this.receiveChatMessageListener = listener;
    }

    /**
     * 开始：立即接收一次,之后定时接收
     */
    public void start() {
        logger.i("start");
        // A second start while running is ignored, so only one chain of runs is ever queued.
        if (isRunning) {
            return;
        }
        isRunning = true;
        handler.post(receiveRunnable);
    }

    /**
     * 停止：取消定时和正在进行的请求
     */
    public void stop() {
        logger.i("stop");
        isRunning = false;
        handler.removeCallbacks(receiveRunnable);
        if (request != null) {
            // The handler is cleared first so a late answer is not delivered.
            request.setResponseHandler(null);
            request.cancel();
            request = null;
        }
    }

    /**
     * Replaces any pending run with one after the given delay, so at most one run stays queued. It
     * does nothing once stopped, so a late callback can't restart polling.
     */
    private void scheduleNext(long delay) {
        if (isRunning) {
            handler.removeCallbacks(receiveRunnable);
            handler.postDelayed(receiveRunnable, delay);
        }
    }

    /**
     * 接收消息
     */
    private void receiveMessages() {
        // Skips the run when stopped or when the previous request hasn't answered yet, which keeps
        // requests from overlapping.
        if (!isRunning || request != null) {
            return;
        }

        request = LandlordRequestFactory.createReceiveMessageRequest(lastTimestamp, RECEIVE_LIMIT);
        request.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                // Cleared before parsing, so the next run, even one scheduled with zero delay,
                // isn't blocked by the guard in receiveMessages.
                request = null;
                // count is the number of messages kept after parsing: 20 or more re-polls at once
                // (delay 0), while 7 waits 10000 ms.
                int count = handleReceivedData((JSONObject) content);
                // A full batch may leave more messages waiting: ask again at once.
                scheduleNext(count >= RECEIVE_LIMIT ? 0 : RECEIVE_INTERVAL);
            }

            @Override
            public void onFailure(Exception error) {
                logger.e("接收消息失败:%s", error.toString());
                request = null;
                // A failure leaves lastTimestamp unchanged, so the retry ten seconds later asks
                // for the same range again.
                scheduleNext(RECEIVE_INTERVAL);
            }
        });
        request.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * 解析接收到的消息并通知监听器
     *
     * @return 接收到的消息条数
     */
    private int handleReceivedData(JSONObject json) {
        // Without a data object nothing is parsed, the timestamp stays and the listener is not
        // called; returning 0 makes the next poll wait the full interval.
        JSONObject data = json.optJSONObject("data");
        if (data == null) {
            logger.e("接收消息的数据为空:%s", json.toString());
            return 0;
        }

        // A missing timestamp keeps the current one, so the next request repeats the same starting
        // point.
        long timeStamp = data.optLong("timestamp", lastTimestamp);
        ArrayList<RawSessionData> sessions = new ArrayList<RawSessionData>();
        int count = 0;

        JSONArray jsonSessions = data.optJSONArray("sessions");
        if (jsonSessions != null) {
            for (int idx = 0; idx < jsonSessions.length(); idx++) {
                JSONObject jsonSession = jsonSessions.optJSONObject(idx);
                JSONObject fromUser = jsonSession == null ? null : jsonSession.optJSONObject("fromUser");
                if (fromUser == null) {
                    continue;
                }

                // A missing id reads as 0, giving the string "0".
                String targetUserId = String.valueOf(fromUser.optLong("id"));
                JSONObject subject = jsonSession.optJSONObject("subject");
                long roomId = subject == null ? 0 : subject.optLong("id");

                // The JSON constructor leaves the partner and the room unset.
                List<ChatMessage> messages = new ArrayList<ChatMessage>();
                JSONArray jsonMessages = jsonSession.optJSONArray("messages");
                if (jsonMessages != null) {
                    for (int i = 0; i < jsonMessages.length(); i++) {
                        JSONObject jsonMessage = jsonMessages.optJSONObject(i);
                        // Messages without a content object are dropped and don't count toward the
                        // batch size.
                        if (jsonMessage == null || jsonMessage.optJSONObject("content") == null) {
                            continue;
                        }
                        ChatMessage message = new ChatMessage(jsonMessage);
                        message.setTargetUserId(targetUserId);
                        message.setRelativeRoomId(roomId);
                        messages.add(message);
                    }
                }
                // Sessions left with no usable message are not passed on.
                if (messages.isEmpty()) {
                    continue;
                }

                RawSessionData sessionData = new RawSessionData();
                sessionData.setTargetUserId(targetUserId);
                sessionData.setTargetUserName(fromUser.optString("name"));
                sessionData.setTargetUserHeadImageUrl(fromUser.optString("headImageUrl"));
                sessionData.setTargetUserType(fromUser.optInt("type"));
                sessionData.setRoomId(roomId);
                sessionData.setMessages(messages);
                sessions.add(sessionData);
                // Sums across sessions: sessions of 12 and 8 messages give 20, which triggers an
                // immediate re-poll.
                count += messages.size();
            }
        }

        logger.i("接收到%d条消息,timestamp:%d", count, timeStamp);
        // Moved forward even when no message was kept, so an empty answer still advances the
        // starting point.
        lastTimestamp = timeStamp;
        if (receiveChatMessageListener != null) {
            // The listener is called even with an empty list, so it always learns the new
            // timestamp.
            receiveChatMessageListener.onReceiveMessages(sessions, timeStamp);
        }
        return count;
    }
}
