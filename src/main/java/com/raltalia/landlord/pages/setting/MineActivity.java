/*
 * Shows the signed-in landlord's profile and routes each tappable row to an action: settings,
 * feedback, about, a FAQ web page, an update check, or a logout confirmation. It can also show a
 * list of service entries, read from a per-user file named from the user id plus "sysdev" in the
 * app's files directory. Tapping one of those entries opens its URL in WebViewActivity, hides its
 * "new" dot, and writes the list back to the same file so the dot stays hidden next time. The
 * activity is pushed onto the application's stack in onCreate and popped in onDestroy. Each resume
 * and pause also reports page timing to analytics.
 */
package com.raltalia.landlord.pages.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltalia.common.utils.StreamUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ListServer;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.beans.ServerItem;
import com.raltalia.landlord.beans.Setting;
import com.raltalia.landlord.manager.SettingManager;
import com.raltalia.landlord.service.DownloadService;
import com.raltalia.landlord.ui.WebViewActivity;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 
 * 我的
 * 
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    private Button butnBack;
    private TextView tvBackLeft;
    private TextView tvMainTitle;
    private View layoutSetting;
    private View layoutHelp;
    private View layoutCheckUpdate;
    private View layoutAbout;
    private SettingManager settingManager;
    /**
     * Setting snapshot read from the manager in onCreate; saveSetting hands it back to the same
     * manager.
     */
    private Setting setting;
    private View layoutCommonQuestion;
    private View layoutFeedBack;
    private View layoutLogout;
    private TextView tvExitLogin;
    private ImageView imageViewLanlordAvtar;
    private TextView tvMsgFrom;
    private TextView tvLandlordMobile;
    /**
     * Deserialized from the per-user file; the adapter serializes this same object back after an
     * entry is tapped.
     */
    private ListServer listServer;
    private ListView lv;
    /**
     * Holds the array from listServer.getListServer(), and only when it is non-empty; otherwise it
     * stays null and no list is shown.
     */
    private ServerItem[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_page);

        settingManager = LandlordApplication.getInstance().getSettingManager();
        setting = settingManager.getSetState();
        initTitle();
        initViews();
        // Balanced by popStack in onDestroy, so the stack holds this activity only while it
        // exists.
        LandlordApplication.pushStack(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LandlordApplication.popStack(this);
    }

    private void saveSetting() {
        if (settingManager != null) settingManager.setSettingState(setting);
    }

    private void initViews() {
        tvExitLogin = (TextView) findViewById(R.id.exit_login);
        tvExitLogin.setOnClickListener(this);
        imageViewLanlordAvtar = (ImageView) findViewById(R.id.landlord_icon);
        tvMsgFrom = (TextView) findViewById(R.id.msg_from);
        tvLandlordMobile = (TextView) findViewById(R.id.landlord_mobile);
        // With no user, every profile value stays null, the views keep their layout content, and
        // no service list is read.
        LocalUser user = LandlordApplication.getInstance().getUserManager().getUser();
        String imageUrl = null;
        String landlordUserName = null;
        String landlordRealName = null;
        String landlordNickName = null;
        String landlordMobile = null;
        if (user != null) {
            imageUrl = user.getUserHeadImageUrl();
            landlordRealName = user.getRealName();
            landlordNickName = user.getNickName();
            landlordUserName = user.getUserName();
            landlordMobile = user.getMobile();
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            // Built only for a non-empty URL. A failed load shows the default avatar; the image is
            // cached in memory and on disk, scaled exactly to the view, decoded as RGB_565, and
            // faded in over 300 ms.
            DisplayImageOptions options = new DisplayImageOptions.Builder()

                    .showImageForEmptyUri(R.drawable.default_avtar)
                    .showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading()
                    .cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            LandlordApplication.imageLoader.displayImage(imageUrl, imageViewLanlordAvtar, options);
        }
        // The first non-empty name wins: real name, then nickname, then user name. For example, an
        // empty real name and a nickname "abc" shows "abc". If all three are empty, the layout
        // text remains.
        if (!TextUtils.isEmpty(landlordRealName)) {
            tvMsgFrom.setText(landlordRealName);
        } else if (!TextUtils.isEmpty(landlordNickName)) {
            tvMsgFrom.setText(landlordNickName);
        } else if (!TextUtils.isEmpty(landlordUserName)) {
            tvMsgFrom.setText(landlordUserName);
        }
        if (!TextUtils.isEmpty(landlordMobile)) {
            tvLandlordMobile.setText(landlordMobile);
        }
        layoutSetting = findViewById(R.id.layout_setting);
        layoutSetting.setOnClickListener(this);
        layoutCommonQuestion = findViewById(R.id.layout_common_question);
        layoutCommonQuestion.setOnClickListener(this);

        layoutFeedBack = findViewById(R.id.layout_feedback);
        layoutFeedBack.setOnClickListener(this);

        layoutAbout = findViewById(R.id.layout_about);
        layoutAbout.setOnClickListener(this);

        layoutLogout = findViewById(R.id.layout_logout);
        layoutLogout.setOnClickListener(this);

        layoutCheckUpdate = findViewById(R.id.layout_check_update);
        layoutCheckUpdate.setOnClickListener(this);

        layoutHelp = findViewById(R.id.layout_help);
        layoutHelp.setOnClickListener(this);

        if (user != null) {
            // The result may be null, which the following check handles by leaving items unset.
            listServer = (ListServer) StreamUtil.deserializeObject(LandlordApplication.getInstance()
                    .getFilesDir().getPath()
                    + File.separator
                    + user.getUserId() + "sysdev");
        }
        if (listServer != null && listServer.getListServer() != null
                && listServer.getListServer().length > 0) {
            items = listServer.getListServer();
        }

        // The list is made visible and given an adapter only when items exist; otherwise it keeps
        // the layout's visibility.
        lv = (ListView) findViewById(R.id.lv);
        if (items != null) {
            lv.setVisibility(View.VISIBLE);
            lv.setAdapter(new MyAdapter(this));
        }
    }

    /**
     * Reads the outer items array directly, so it reports 0 rows whenever items is null.
     */
    class MyAdapter extends BaseAdapter {

        private Context context;

        public MyAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, so each row
            // gets its own listener bound to its own item and dot view.
            View view = View.inflate(context, R.layout.setting_listview_item, null);
            TextView tv = (TextView) view.findViewById(R.id.tv_setting_item_text);
            final ImageView iv_new = (ImageView) view.findViewById(R.id.iv_new);

            final ServerItem serverItem = items[position];
            // The dot is INVISIBLE rather than GONE, so the row keeps the same layout with or
            // without the marker.
            if (serverItem.isHideDot()) {
                iv_new.setVisibility(View.INVISIBLE);
            } else {
                iv_new.setVisibility(View.VISIBLE);
            }
            tv.setText(serverItem.getServerName());

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MineActivity.this, WebViewActivity.class);
                    intent.putExtra("extra_url", serverItem.getServerUrl());
                    intent.putExtra("extra_title", "");
                    intent.putExtra("flag", true);
                    // CLEAR_TOP removes any activities above an existing WebViewActivity instance
                    // in the task before delivering this intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    // The flag is set on the item first and the list is then written back to the
                    // per-user path, so the dot stays hidden after a reload. Rows exist only if a
                    // user was present when the views were built, which is when the list was read.
                    serverItem.setHideDot(true);
                    StreamUtil.serializeObject(listServer, LandlordApplication.getInstance()
                            .getFilesDir().getPath()
                            + File.separator
                            + LandlordApplication.getInstance().getUserManager().getUser()
                                    .getUserId() + "sysdev");
                    // Hides the dot in the current row at once, because the adapter is not asked
                    // to redraw.
                    iv_new.setVisibility(View.INVISIBLE);
                    // The analytics event is chosen by checking the entry name for one of two
                    // substrings; names containing neither send no event.
                    if (serverItem.getServerName().contains("布草")) {
                        MobclickAgent.onEvent(MineActivity.this, "my_linen");
                    } else if (serverItem.getServerName().contains("保洁")) {
                        MobclickAgent.onEvent(MineActivity.this, "my_cleaning");
                    }

                }
            });
            return view;
        }

    }

    private void initTitle() {
        butnBack = (Button) findViewById(R.id.butnLeft);
        tvBackLeft = (TextView) findViewById(R.id.tvButnLeft);
        butnBack.setOnClickListener(this);
        butnBack.setVisibility(View.VISIBLE);
        tvBackLeft.setOnClickListener(this);

        tvMainTitle = (TextView) findViewById(R.id.mainTitle);
        tvMainTitle.setVisibility(View.VISIBLE);
        tvMainTitle.setText(getString(R.string.set_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MineActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View view) {
        if (view == butnBack || view == tvBackLeft) {
            finish();
        } else if (view == tvExitLogin || view == layoutLogout) {
            exitLogin();
        } else if (view == layoutAbout) {
            IntentUtils.showAboutActivity(this);
        } else if (view == layoutHelp) {
            // help entry has no action
        } else if (view == layoutSetting) {
            MobclickAgent.onEvent(this, "my_set");
            IntentUtils.showSetPageActivity(this);
        } else if (view == layoutFeedBack) {
            MobclickAgent.onEvent(this, "feedback");
            IntentUtils.showFeedbackActivity(this);
        } else if (view == layoutCheckUpdate) {
            MobclickAgent.onEvent(this, "check for updates");
            checkAppUpdate();
        } else if (view == layoutCommonQuestion) {
            // The FAQ opens in WebViewActivity with a localized title, and unlike service entries
            // it is started without CLEAR_TOP.
            String linkUrl = "http://m.lodging.example/appFAQ";
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("extra_title", getString(R.string.set_msg_common_question));
            intent.putExtra("extra_url", linkUrl);
            startActivity(intent);
            MobclickAgent.onEvent(this, "faq");
        }
    }

    private void exitLogin() {
        // Only the positive button logs out through the application; the negative button has no
        // listener, so it just closes the dialog.
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage("确定要注销吗?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LandlordApplication.getInstance().logout();

                    }
                }).setNegativeButton("取消", null).create();
        alertDialog.show();
    }

    /**
     * 检查更新
     */
    private void checkAppUpdate() {
        // The update check is handed off to DownloadService, started with the boolean extra "flag"
        // set to true.
        Intent downloadService = new Intent(this, DownloadService.class);
        downloadService.putExtra("flag", true);
        startService(downloadService);

    }
}
