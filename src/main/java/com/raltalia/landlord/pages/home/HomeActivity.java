package com.raltalia.landlord.pages.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.landlord.BaseConfig;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.manager.SessionManager;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.IntentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener
{
	private ImageView imageViewTotalUnreadMessageCount;
	private ImageView userIcon;
	private TextView textViewTotalUnreadMessageCount;
	private TextView tvOrderManage;
	private TextView tvMsgNotice;
	private View layoutOrderManage;
	private View layoutMessageNotice;
	private TextView tvAccountName;
	private Button btnSet;
	private TextView textViewTotalOrderCount;
	private SessionListUpdateListener sessionListUpdateListener = new SessionListUpdateListener();
	private OrderListUpdateListener orderListUpdateListener = new OrderListUpdateListener();
	String accountName;
	/** 获取传递过来的intent */
	Intent intent = null;
	private LocalUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_page);
		// initParams runs before setUserInfo so the username extra is ready. initTitle and
		// initViews run before the listeners are added, because the callbacks write to the views
		// found there.
		initParams();
		initTitle();
		initViews();
		// 把当前的Activity放入到apllication中
		LandlordApplication.pushStack(this);
		// 给session管理器设置监听器
		LandlordApplication.getInstance().getSessionManager().addSessionListUpdateListener(sessionListUpdateListener);
		LandlordApplication.getInstance().getOrderManager().addOrderListUpdateListener(orderListUpdateListener);
		// Badges are filled from the current totals right away rather than waiting for a listener
		// callback.
		updateUnreadMessageCount(LandlordApplication.getInstance().getSessionManager().getTotalUnreadMessageCount());

		updateOrderCount(LandlordApplication.getInstance().getOrderManager().getOrders().size());
		// user is null when nobody is signed in, and setUserInfo allows for that.
		user = LandlordApplication.getInstance().getUserManager().getUser();
		setUserInfo();
		checkAppUpdate();
	}

	private void setUserInfo()
	{
		String imageUrl = null;
		if (user != null)
		{
			imageUrl = user.getUserHeadImageUrl();
		}
		// With no user or an empty URL, the icon keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(imageUrl))
		{
			// 使用ImageLoader来加载头像
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avtar).showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading()
					.cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			LandlordApplication.imageLoader.displayImage(imageUrl, userIcon, options);

		}
		tvAccountName.setVisibility(View.VISIBLE);
		// A name passed in the intent wins over the stored user's name. If both are missing, the
		// title keeps its layout text.
		if (!TextUtils.isEmpty(accountName))
		{
			tvAccountName.setText(accountName);
		}
		else
		{
			if (user != null)
			{
				tvAccountName.setText(user.getUserName());
			}
		}
	}

	@Override
	protected void onResume()
	{
		// 重新布局未读消息计数视图
		textViewTotalUnreadMessageCount.requestLayout();
		imageViewTotalUnreadMessageCount.requestLayout();
		// The order count is refreshed on every resume, so changes made while other screens were
		// on top show up here.
		updateOrderCount(LandlordApplication.getInstance().getOrderManager().getOrders().size());
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		LandlordApplication.popStack(this);
		// The session listener is removed only while a user is still present.
		if (LandlordApplication.getInstance().getUserManager().getUser() != null)
		{
			LandlordApplication.getInstance().getSessionManager().removeSessionListUpdateListener(sessionListUpdateListener);
		}
		LandlordApplication.getInstance().getOrderManager().removeOrderListUpdateListener(orderListUpdateListener);
	}

	private void initViews()
	{
		layoutOrderManage = findViewById(R.id.layout_order_manage);// 订单管理
		layoutOrderManage.setOnClickListener(this);
		tvOrderManage = (TextView) findViewById(R.id.tv_order_manage);
		tvOrderManage.setOnClickListener(this);

		layoutMessageNotice = findViewById(R.id.layout_order_notice);// 消息通知
		layoutMessageNotice.setOnClickListener(this);
		tvMsgNotice = (TextView) findViewById(R.id.tv_msg_notice);
		tvMsgNotice.setOnClickListener(this);
		imageViewTotalUnreadMessageCount = (ImageView) findViewById(R.id.total_unread_message_count_bg);
		textViewTotalUnreadMessageCount = (TextView) findViewById(R.id.total_unread_message_count_textview);
		textViewTotalOrderCount = (TextView) findViewById(R.id.total_order_count_textview);

	}

	private void initParams()
	{
		intent = getIntent();
		accountName = intent.getStringExtra(BaseConfig.EXTRA_PARAM_USERNAME);
	}

	private void initTitle()
	{
		userIcon = (ImageView) findViewById(R.id.myicon);
		userIcon.setVisibility(View.VISIBLE);
		tvAccountName = (TextView) findViewById(R.id.mainTitle);
		btnSet = (Button) findViewById(R.id.butnRight);
		btnSet.setOnClickListener(this);
		btnSet.setBackgroundResource(R.drawable.header_set);
		btnSet.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v)
	{
		// These are separate checks, not else-if. The views are distinct, so at most one branch
		// runs per click.
		if (v == btnSet)
		{
			IntentUtils.showSetPageActivity(this);
		}
		if (v == layoutOrderManage || v == tvOrderManage)
		{
			IntentUtils.showOrderManageActivity(this);
		}
		if ((v == layoutMessageNotice || v == tvMsgNotice))
		{
			IntentUtils.showSessionListActivity(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag =true;
		// Back closes every activity on the application stack, not just this one.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			LandlordApplication.clearStack();
			this.finish();
			flag = false;
		} else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private class SessionListUpdateListener implements SessionManager.ISessionListUpdateListener
	{
		@Override
		public void onTotalUnreadMessageCountChanged(int totalUnreadMessageCount)
		{
			updateUnreadMessageCount(totalUnreadMessageCount);
		}

		@Override
		public void onSessionUpdate(Session session, int fromIdx)
		{
		}

		@Override
		public void onSessionIndexChanged(Session session, int fromIdx, int toIdx)
		{
		}

		@Override
		public void onNewSession(Session session, int idx)
		{

		}
	}

	private class OrderListUpdateListener implements OrderManager.OnOrderListUpdateListener
	{

		@Override
		public void onOrderListUpdateCompleted(List<OrderDetailTo> orders)
		{
			HomeActivity.this.updateOrderCount(orders.size());
		}

		@Override
		public void onOrderListUpdateFailed(Exception exception)
		{

		}

		@Override
		public boolean shouldPostNewOrderNotification()
		{
			return true;
		}

		@Override
		public void onOrderListUpdateCompleted(boolean isShowTip)
		{
		}

		@Override
		public void onOrderListUpdateCompleted(int totalOrders)
		{

		}
	}

	/**
	 * 1 to 99 shows the number, 100 or more shows "99+", and 0 or less hides the badge.
	 * updateUnreadMessageCount below follows the same rule.
	 */
	private void updateOrderCount(int totalOrderCount)
	{
		if (totalOrderCount > 0)
		{
			textViewTotalOrderCount.setVisibility(View.VISIBLE);
			if (totalOrderCount < 100)
			{
				textViewTotalOrderCount.setText(String.valueOf(totalOrderCount));
			}
			else
			{
				textViewTotalOrderCount.setText("99+");
			}
		}
		else
		{
			textViewTotalOrderCount.setVisibility(View.GONE);
		}
	}

	private void updateUnreadMessageCount(int totalUnreadMessageCount)
	{
		if (totalUnreadMessageCount > 0)
		{
			textViewTotalUnreadMessageCount.setVisibility(View.VISIBLE);
			if (totalUnreadMessageCount < 100)
			{
				textViewTotalUnreadMessageCount.setText(String.valueOf(totalUnreadMessageCount));
			}
			else
			{
				textViewTotalUnreadMessageCount.setText("99+");
			}
		}
		else
		{
			textViewTotalUnreadMessageCount.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查更新
	 */
	private void checkAppUpdate()
	{
		HttpRequest request = LandlordRequestFactory.createCheckUpdateRequest();
		request.setResponseHandler(new ApiResponseHandler()
		{

			@Override
			public void onSuccess(Object content)
			{
				// The reply can arrive after the user has moved on. The dialog appears only while
				// the app is in the foreground and this screen is the current activity, so it
				// never attaches to a hidden screen.
				if (BackgroundUtils.getInstance().isAppOnForeground() && LandlordApplication.getCurrentActivity() instanceof HomeActivity)
				{
					JSONObject jo = (JSONObject) content;
					// Only the first element of "data" is read. A missing or empty array shows no
					// dialog.
					JSONArray infos = jo.optJSONArray("data");
					if (infos != null && infos.length() > 0)
					{
						try
						{
							JSONObject info = infos.getJSONObject(0);
							final String version = info.optString("version");
							String versionIntro = info.optString("updateNotice");
							final String updateUrl = info.optString("updateUrl");

							AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).setTitle("发现新版本(" + version + ")")
									.setMessage(versionIntro).setIcon(R.drawable.icon).setPositiveButton("现在升级", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{

											Intent intent = new Intent();
											// ACTION_VIEW hands updateUrl to whichever installed
											// app handles that URL. The download does not happen
											// inside this app.
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse(updateUrl);
											intent.setData(content_url);
											startActivity(intent);
										}
									}).setNegativeButton("下次再说", null).create();
							alertDialog.show();
						}
						catch (JSONException e)
						{
						}
					}
				}
			}
		});
		// The check runs on every onCreate of this screen.
		request.start(LandlordApplication.getInstance().getHttpEngine());
	}
}
