/*
 * Refreshes the landlord's room list on a timer. A background thread posts runLoop to the main
 * thread every two minutes, and runLoop goes on only when more than three hours have passed since
 * the last local update. checkUpdate asks the server whether anything changed since the stored
 * server timestamp, or fetches at once if either stored time is zero. doUpdate fetches the full
 * list and keeps only Online rooms, then records the new times and hands the list to the single
 * update listener. Each new request cancels the one before, so at most one is pending.
 */
package com.raltalia.landlord.messagecenter;

import android.content.Context;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RoomDetail;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源列表拉取器
 * 
 */
public class RoomListFetcher {
    private static Logger logger = new Logger(RoomListFetcher.class);

    /** 上下文 */
    private Context context;

    /** 上次更新房源的时间戳 */
    private long lastUpdateTimeStamp;

    /** 上次更新房源的本地时间 */
    private long lastUpdateLocalTime;

    /** 是否正在运行 */
    private boolean isRunning = false;

    /** 定时器 */
    private RunLoopThread loopThread;

    /** 当前请求 */
    private HttpRequest request;

    /** 房源更新的监听器 */
    private IUpdateRoomListListener updateListener;

    /**
     * 构造方法
     * 
     * @param context
     *            上下文
     * @param lastUpdateTimeStamp
     *            上次更新房源的时间戳
     * @param lastUpdateLocalTime
     *            上次更新房源的本地时间
     */
    public RoomListFetcher(Context context, long lastUpdateTimeStamp, long lastUpdateLocalTime) {
        this.context = context;
        this.lastUpdateTimeStamp = lastUpdateTimeStamp;
        this.lastUpdateLocalTime = lastUpdateLocalTime;

        logger.i("last update time:%d localtime:%d", lastUpdateTimeStamp, lastUpdateLocalTime);
    }

    /**
     * 获取房源更新的监听器
     * 
     * @return 房源更新的监听器
     */
    public IUpdateRoomListListener getUpdateListener() {
        return updateListener;
    }

    /**
     * 设置房源更新的监听器
     * 
     * @param updateListener
     *            房源更新的监听器
     */
    public void setUpdateListener(IUpdateRoomListListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * 开始
     */
    public void start() {
        logger.i("start");
        // This flag is separate from the thread's own flag; runLoop checks it on the main thread,
        // so a tick already queued when stop runs does nothing.
        isRunning = true;

        // Repeated start calls reuse the running thread. stop sets the field to null, so a later
        // start creates a new thread.
        if (loopThread == null) {
            loopThread = new RunLoopThread();
            loopThread.start();
        }
    }

    /**
     * 停止
     */
    public void stop() {
        logger.i("stop");
        isRunning = false;

        if (loopThread != null) {
            // Clearing the flag ends the while loop, and interrupt wakes the two-minute sleep so
            // the thread exits through InterruptedException instead of waiting.
            loopThread.setRunning(false);
            loopThread.interrupt();
            loopThread = null;
        }

        cancelRequest();
    }

    /**
     * 运行循环
     */
    private void runLoop() {
        logger.i("run loop");
        if (isRunning) {
            // The threshold is 3 × 60 × 60 × 1000 = 10,800,000 ms. With lastUpdateLocalTime at 0
            // the difference is far larger than this, so the first tick checks at once.
            long currentTime = new Date().getTime();
            // 用3个小时来判断是否超时
            if (currentTime - lastUpdateLocalTime > 1000l * 60 * 60 * 3) {
                // 3小时更新一次，符合要求
                checkUpdate();
            }
        }
    }

    /**
     * 取消请求
     */
    private void cancelRequest() {
        if (request != null) {
            // The handler is detached before cancelling, and the field is cleared so later calls
            // see no pending request.
            request.setResponseHandler(null);
            request.cancel();
            request = null;
        }
    }

    /**
     * 检测更新
     */
    private void checkUpdate() {
        logger.i("check update");
        // 如果时间戳或者本地时间为空了，就不需要检测更新了，直接更新
        if (lastUpdateLocalTime == 0 || lastUpdateTimeStamp == 0) {
            doUpdate();
            return;
        }

        // Any pending check or fetch is cancelled before the new check request replaces it in the
        // field.
        cancelRequest();

        request = LandlordRequestFactory.createCheckRoomListUpdateRequest(lastUpdateTimeStamp);
        request.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                JSONObject json = (JSONObject) content;

                JSONObject data = json.optJSONObject("data");
                // optBoolean gives false when the key is missing, so only an explicit true leads
                // to a full fetch.
                boolean shouldUpdate = data.optBoolean("existUpdate");

                if (shouldUpdate) {
                    doUpdate();
                }
            }
        });
        request.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * 执行更新操作
     */
    private void doUpdate() {
        logger.i("do update");
        cancelRequest();

        // The fetch request replaces the check request in the shared field, so stop or a later
        // check cancels this one.
        request = LandlordRequestFactory.createFetchLandloardRoomListRequest();
        request.setResponseHandler(new ApiResponseHandler() {

            @Override
            public void onSuccess(Object content) {
                handleNewRoomListData((JSONObject) content);
            }
        });
        request.start(LandlordApplication.getInstance().getHttpEngine());
    }

    /**
     * 处理新数据
     * 
     * @param json
     *            房源列表数据
     */
    private void handleNewRoomListData(JSONObject json) {
        logger.i("update success,handle data");
        System.out.println("asd:" + json.toString());
        JSONObject object = json.optJSONObject("data");
        // optLong gives 0 when the key is missing. A saved 0 makes the next checkUpdate skip the
        // check and fetch directly.
        long timeStamp = object.optLong("timestamp");
        ArrayList<RoomDetail> rooms = new ArrayList<RoomDetail>();

        // 解析房间信息
        JSONArray jsonRooms = object.optJSONArray("room_array");
        if (jsonRooms != null && jsonRooms.length() > 0) {
            for (int idx = 0; idx < jsonRooms.length(); idx++) {
                try {
                    RoomDetail roomDetail = new RoomDetail(jsonRooms.getJSONObject(idx));
                    // Rooms that are not Online are left out. An entry that fails to parse is
                    // logged and skipped, and the loop goes on with the next one.
                    if (roomDetail.getRoomState() == RoomDetail.RoomState.Online) {
                        rooms.add(roomDetail);
                    }
                } catch (JSONException e) {
                    logger.e("继续房源数据失败:%s", e.toString());
                }
            }
        }

        lastUpdateTimeStamp = timeStamp;
        // The local time is reset only after a full fetch. If a check reports no update, it stays
        // old, so after three hours every two-minute tick checks again until a fetch succeeds.
        lastUpdateLocalTime = new Date().getTime();

        if (updateListener != null) {
            updateListener.onRoomListUpdated(rooms, timeStamp);
        }
    }

    /**
     * 定时器
     */
    private class RunLoopThread extends Thread {

        /** 是否正在运行 */
        private boolean running = true;

        /**
         * 是否正在运行
         * 
         * @return 是否正在运行
         */
        public boolean isRunning() {
            return running;
        }

        /**
         * 设置是否正在运行
         * 
         * @param running
         *            是否正在运行
         */
        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    runLoop();
                }
            };

            try {
                while (isRunning()) {
                    // The tick is posted before the sleep, so the first runLoop happens right
                    // after the thread starts rather than two minutes later.
                    LandlordApplication.getInstance().runOnMainThread(runnable);
                    // 每2分钟执行一次
                    Thread.sleep(1000l * 60 * 2);
                }
            } catch (InterruptedException e) {
                // 被中断时直接结束
            }
        }
    }
}
