/*
 * Application class that acts as the process-wide registry. At startup it configures the image
 * loader and push SDK, and it lazily builds and caches the manager objects that other code fetches
 * through getInstance(). It keeps a static stack of weak activity references, with the most recent
 * at index 0. onCreate creates the location manager, error manager and background utilities,
 * initializes the image loader and push SDK, runs initUserData and sets the shared preferences
 * last. User-scoped managers, the per-user database and the message service exist only while a
 * user is logged in; logout stops and drops them, clears the activity stack and then shows the
 * login screen or posts a notification.
 */
package com.raltalia.landlord.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.raltalia.common.BaseApplication;
import com.raltalia.common.model.Model;
import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.BaseConfig;
import com.raltalia.landlord.amap.AmapLocationManager;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.database.DatabaseHelper;
import com.raltalia.landlord.manager.ChatMessageManager;
import com.raltalia.landlord.manager.LocalUserManager;
import com.raltalia.landlord.manager.NotificationManager;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.manager.OrderStatusManager;
import com.raltalia.landlord.manager.ReceiveOrderManager;
import com.raltalia.landlord.manager.RoomListManager;
import com.raltalia.landlord.manager.SessionManager;
import com.raltalia.landlord.manager.SettingManager;
import com.raltalia.landlord.messagecenter.MessageCenter;
import com.raltalia.landlord.network.ErrorManager;
import com.raltalia.landlord.pages.calendar.manager.CalendarUpdateManager;
import com.raltalia.landlord.pages.home.TabHostActivity;
import com.raltalia.landlord.pages.login.TabLoginManagerActivity;
import com.raltalia.landlord.push.PushManager2;
import com.raltalia.landlord.service.MessageService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public class LandlordApplication extends BaseApplication {

    public static final String CACHE_IMAGE_PATH = "/landlord/cache";

    private PushManager2 pushManager2;
    private MessageCenter messageCenter;
    private LocalUserManager userManager;
    private ChatMessageManager chatMessageManager;
    private SessionManager sessionManager;
    private RoomListManager roomListManager;
    private OrderManager orderManager;
    private ReceiveOrderManager receiveOrderManager;
    private SettingManager settingManager;
    private NotificationManager notificationManager;
    private CalendarUpdateManager calendarManager;
    private OrderStatusManager orderStatusManager;
    private AmapLocationManager amapLocationManager;
    /**
     * Shared database, created once and never reset by logout; it also backs the user and setting
     * managers.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Per-user database named after the logged-in user's id; null while logged out, and closed by
     * logout.
     */
    private DatabaseHelper userDatabaseHelper;

    private static Logger logger = new Logger(LandlordApplication.class);
    private Model model;

    /**
     * Created when the class is initialized and bound to that thread's looper. Both
     * runOnMainThread overloads post to it, and logout removes pending work from it.
     */
    public static Handler handler = new Handler();

    /**
     * Holds the newest activity at index 0. Weak references let finished activities be collected,
     * and removeEmptyStack prunes the cleared entries.
     */
    private static List<WeakReference<Activity>> sGlobalActivityStack = new LinkedList<WeakReference<Activity>>();

    /**
     * Set at the end of onCreate, so getSharedPreferences returns null to anything called earlier
     * in that method, including initUserData.
     */
    private static SharedPreferences pref;

    public static ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate() {
        super.onCreate();
        // Creating the location manager here starts a location request at once, because its
        // constructor starts one.
        getAmapLocationManager();
        ErrorManager.getInstance();
        BackgroundUtils.getInstance();
        initImageLoader(getApplicationContext());
        // 初始化推送SDK
        Log.d("GetuiSdkDemo", "initializing sdk...");
        PushManager.getInstance().initialize(this.getApplicationContext());
        initUserData();
        pref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected String getDefaultApiBaseUrl() {
        // Supplies BASE_URL_TEST as the base class's default API base URL.
        return BaseConfig.BASE_URL_TEST;
    }
    
    /**
     * 初始化ImageLoader
     */
    public static void initImageLoader(Context context) {
        // Load threads run at NORM_PRIORITY - 1 (5 - 1 = 4) and tasks are processed
        // first-in-first-out. Only one size per image is kept in memory, the memory cache holds 2
        // MB (2 * 1024 * 1024 = 2097152 bytes) and the disk cache holds 10 MB or 100 files, with
        // MD5 file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(10 * 1024 * 1024).discCacheFileCount(100)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder())
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the base class's static instance cast to this type; the cast assumes the running
     * application is a LandlordApplication.
     */
    public static LandlordApplication getInstance() {
        return (LandlordApplication) LandlordApplication.instance;
    }

    public static SharedPreferences getSharedPreferences() {
        return pref;
    }

    public static void pushStack(Activity activity) {
        // Removing an earlier entry for the same activity keeps each activity on the stack at most
        // once and moves it to the top. The loop breaks right after remove, before the iterator
        // advances, which avoids a ConcurrentModificationException.
        for (WeakReference<Activity> ref : sGlobalActivityStack) {
            if (ref.get() == activity) {
                sGlobalActivityStack.remove(ref);
                logger.i("remove from stack");
                break;
            }
        }
        sGlobalActivityStack.add(0, new WeakReference<Activity>(activity));
    }

    public static void popStack(Activity activity) {
        if (sGlobalActivityStack.size() > 0) {
            WeakReference<Activity> top = sGlobalActivityStack.get(0);
            // Only the top entry is removed, and only when it is this activity. Otherwise the
            // activity stays and only cleared references are pruned, e.g. stack [B, A] with
            // popStack(A) leaves A in place.
            if (top.get() == activity) {
                sGlobalActivityStack.remove(0);
            } else {
                removeEmptyStack();
            }
        }
    }

    public static Context getCurrentActivity() {
        // Pruning first makes index 0 a live activity when one exists; an empty stack gives null.
        removeEmptyStack();

        Activity activity = null;
        if (sGlobalActivityStack.size() > 0) {
            activity = sGlobalActivityStack.get(0).get();
        }

        return activity;
    }

    public static Activity geTabHostActivity() {
        removeEmptyStack();

        Activity activity = null;
        // Scans from newest to oldest and returns the first TabHostActivity, or null when none is
        // on the stack.
        for (WeakReference<Activity> act : sGlobalActivityStack) {
            if (act.get() instanceof TabHostActivity) {
                activity = act.get();
                break;
            }
        }

        return activity;
    }

    public static void clearStack() {
        // Finishes each activity that is still alive, then empties the list, so later lookups
        // return null until something is pushed again.
        for (WeakReference<Activity> activity : sGlobalActivityStack) {
            if (activity.get() != null)
                activity.get().finish();
        }
        sGlobalActivityStack.clear();
    }

    private static void removeEmptyStack() {
        Activity activity = null;
        for (int idx = 0; idx < sGlobalActivityStack.size(); idx++) {
            activity = sGlobalActivityStack.get(idx).get();
            if (activity == null) {
                // idx-- re-examines the element that shifted into the freed slot, e.g. [null,
                // null, X] drops both nulls instead of skipping the second.
                sGlobalActivityStack.remove(idx);
                idx--;
                logger.i("remove empty from stack");
            }
        }
    }

    /**
     * Each getter below creates its object on the first call and returns the cached one
     * afterwards. logout sets the user-scoped ones back to null, so the next call builds fresh
     * instances.
     */
    public PushManager2 getPushManager() {
        if (pushManager2 == null)
            pushManager2 = new PushManager2(getApplicationContext());
        return pushManager2;
    }

    /**
     * Built with the shared database helper, so the first call also creates that database and
     * opens it for writing.
     */
    public LocalUserManager getUserManager() {
        if (userManager == null)
            userManager = new LocalUserManager(getApplicationContext(),
                    getDatabaseHelper());
        return userManager;
    }

    public MessageCenter getMessageCenter() {
        if (messageCenter == null)
            messageCenter = new MessageCenter(getApplicationContext());
        return messageCenter;
    }

    public ChatMessageManager getChatMessageManager() {
        if (chatMessageManager == null)
            chatMessageManager = new ChatMessageManager(getApplicationContext());
        return chatMessageManager;
    }

    public SessionManager getSessionManager() {
        if (sessionManager == null)
            sessionManager = new SessionManager(getApplicationContext());
        return sessionManager;
    }

    public RoomListManager getRoomListManager() {
        if (roomListManager == null)
            roomListManager = new RoomListManager(getApplicationContext());
        return roomListManager;
    }

    public OrderManager getOrderManager() {
        if (orderManager == null)
            orderManager = new OrderManager(getApplicationContext());
        return orderManager;
    }

    public ReceiveOrderManager getReceiveOrderManager() {
        if (receiveOrderManager == null)
            receiveOrderManager = new ReceiveOrderManager(
                    getApplicationContext());
        return receiveOrderManager;
    }

    public SettingManager getSettingManager() {
        if (settingManager == null)
            settingManager = new SettingManager(getApplicationContext(),
                    getDatabaseHelper());
        return settingManager;
    }

    public NotificationManager getNotificationManager() {
        if (notificationManager == null)
            notificationManager = new NotificationManager(
                    getApplicationContext());
        return notificationManager;
    }

    public CalendarUpdateManager getCalendarManager() {
        if (calendarManager == null)
            calendarManager = new CalendarUpdateManager();
        return calendarManager;
    }

    public OrderStatusManager getOrderStatusManager() {
        if (orderStatusManager == null)
            orderStatusManager = new OrderStatusManager(getApplicationContext());
        return orderStatusManager;
    }

    /**
     * Building the manager registers a receiver and starts location requests, so the first call
     * has that side effect.
     */
    public AmapLocationManager getAmapLocationManager() {
        if (amapLocationManager == null) {
            amapLocationManager = new AmapLocationManager();
        }
        return amapLocationManager;
    }

    public DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(getApplicationContext());
            // 触发 onCreate/onUpgrade，否则数据库升级逻辑只会在第一次查询数据库时执行
            databaseHelper.getWritableDatabase();
        }
        return databaseHelper;
    }

    /**
     * Returns null while no user is set; otherwise it builds user_<id>.sqlite once, e.g. user id
     * 42 gives user_42.sqlite. The helper is kept until logout, so it stays tied to the user
     * present when it was first built.
     */
    public DatabaseHelper getUserDatabaseHelper() {
        if (userDatabaseHelper == null
                && getUserManager().getUser() != null) {
            String databaseName = String.format("user_%s.sqlite",
                    getUserManager().getUser().getUserId());
            userDatabaseHelper = new DatabaseHelper(getApplicationContext(),
                    databaseName);
        }
        return userDatabaseHelper;
    }

    /**
     * Called from onCreate and AutoStartReceiver. The calendar manager is always created. Chat,
     * room, session and order managers and the message service start only with a logged-in user.
     */
    public void initUserData() {
        // Because the getters cache, calling this again reuses existing managers but repeats
        // orderManager.start() and startService.
        getCalendarManager();

        if (getUserManager().getUser() != null) {
            getChatMessageManager();
            getRoomListManager();
            getSessionManager();
            getOrderManager().start();
            // 启动消息服务
            Intent serviceIntent = new Intent(getContext(),
                    MessageService.class);
            startService(serviceIntent);
        }
    }

    public void logout() {
        // Foreground state is sampled before any teardown and decides at the end whether the login
        // screen opens or a notification is posted.
        boolean isAppOnForeground = BackgroundUtils.getInstance()
                .isAppOnForeground();

        // Finishes every tracked activity before the user's data is cleared.
        clearStack();

        // 停止后台服务
        context.stopService(new Intent(context, MessageService.class));

        // Stopped while the user and the user's database still exist: stop builds the center's
        // parts if start never ran, and they read the database.
        if (messageCenter != null)
            messageCenter.stop();
        messageCenter = null;

        // 清除上一个用户的数据
        userManager.setUser(null);
        // userManager was used above without a null check; it is non-null because onCreate's
        // initUserData always calls getUserManager. These fields are nulled so the getters rebuild
        // them for the next user, and the order manager is stopped before it is dropped.
        roomListManager = null;
        chatMessageManager = null;
        sessionManager = null;
        if (orderManager != null)
            orderManager.stop();
        orderManager = null;
        settingManager = null;
        // Closing and nulling the per-user helper makes getUserDatabaseHelper open the next user's
        // file instead of reusing this one.
        if (userDatabaseHelper != null)
            userDatabaseHelper.close();
        userDatabaseHelper = null;
        getNotificationManager().clearAllNotifications();
        handler.removeCallbacks(null);
        handler.removeMessages(0);

        if (isAppOnForeground) {
            // 显示登陆界面
            Intent showLoginIntent = new Intent(context, TabLoginManagerActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
            // context.
            showLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showLoginIntent);
        } else {
            getNotificationManager().postLoginTicketExpiredNotification();
        }
    }

    /**
     * Posts to the static handler; the overload below waits delayMillis before running.
     */
    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Returns data only when exactly one user has unread messages, taking id, name, avatar URL and
     * room from the first session with a positive unread count. With zero unread users, two or
     * more, or no matching session, it returns null.
     */
    public static RawSessionData getMessageNotification() {
        RawSessionData sessionData = null;
        if (LandlordApplication.getInstance().getSessionManager().getTotalUnreadMessageUserCount() == 1) {
            Session session = null;
            for (Session aSession : LandlordApplication.getInstance()
                    .getSessionManager().getAllSessions()) {
                if (aSession.getUnreadMessageCount() > 0) {
                    session = aSession;
                    break;
                }
            }

            if (session != null) {
                sessionData = new RawSessionData();
                sessionData.setTargetUserId(String.valueOf(session
                        .getTargetUserId()));
                sessionData.setTargetUserName(session.getTargetUserName());
                sessionData.setTargetUserHeadImageUrl(session
                        .getTargetUserHeadImageUrl());
                sessionData.setRoomId(session.getRoomId());
            }

            return sessionData;
        }

        return sessionData;

    }

    public Model getOnLineModel() {
        return model;
    }

    public void setOnLineModel(Model model) {
        this.model = model;
    }

}
