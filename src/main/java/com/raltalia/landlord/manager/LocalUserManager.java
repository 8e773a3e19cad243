/*
 * Holds the logged-in user, mirrors it into the user table through UserDao, and notifies listeners
 * on login and logout. The constructor loads any stored user and hooks the location manager so
 * that each location fix runs initDeviceData. setUser clears the stored row, then either stores
 * the new user and notifies login, or notifies logout. initDeviceData sends saved coordinates to
 * the server and merges the returned server list into a per-user cache file, keeping each cached
 * item's hide-dot flag. Listeners are keys of a WeakHashMap, so registering does not keep them
 * alive.
 */
package com.raltalia.landlord.manager;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.StreamUtil;
import com.raltalia.landlord.amap.AmapLocationManager;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ListServer;
import com.raltalia.landlord.beans.LocalUser;
import com.raltalia.landlord.beans.LocationInfo;
import com.raltalia.landlord.beans.ServerItem;
import com.raltalia.landlord.database.DatabaseHelper;
import com.raltalia.landlord.database.UserDao;
import com.raltalia.landlord.network.LandlordRequestFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账户管理类
 * 
 */
public class LocalUserManager {

	/**
	 * 当前登录用户信息
	 */
	private LocalUser user;

	/**
	 * 账户验证监听事件。设置为弱引用。
	 */
	private WeakHashMap<AccountManagerListener, Void> listeners = new WeakHashMap<AccountManagerListener, Void>();

	private Context context;
	private UserDao userDao;

	/**
	 * loadUser runs here, so getUser reflects any stored user as soon as the manager exists.
	 */
	public LocalUserManager(Context context, DatabaseHelper dbHelper) {
		this.context = context;
		userDao = new UserDao(dbHelper);
		loadUser();
	}

	/**
	 * 获取当前登录用户，如果未登录则返回null
	 * 
	 * @return
	 */
	public LocalUser getUser() {
		return user;
	}

	/**
	 * 登录系统
	 * 
	 * @param user
	 */
	public void setUser(LocalUser user) {
		// The stored user is cleared before anything else. A new user then replaces the old row
		// when onLogin creates it, and null leaves the table empty.
		userDao.deleteUser();
		this.user = user;

		if (user != null) {
			onLogin();
		} else {
			onLogout();
		}
	}

	/**
	 * Both callbacks fire after the user field and the user table have been updated.
	 */
	public interface AccountManagerListener {
		void onUserLogedin();

		void onUserLogedout();
	}
	

	private void loadUser() {
		// The user may be null if nothing is stored. Every successful location fix re-runs
		// initDeviceData, while a failed fix does nothing.
		user = userDao.queryUser();
		LandlordApplication.getInstance().getAmapLocationManager()
				.setListener(new AmapLocationManager.LocationChangedListener() {
					@Override
					public void onLocationSuccess(AMapLocation amapLocation) {
						initDeviceData();
					}

					@Override
					public void onLocationFaield() {
						
					}});
		Log.i("yyc", "loadUser..");
	}

	/**
	 * 添加账户验证事件
	 * 
	 * @param listener
	 */
	public void addListener(AccountManagerListener listener) {
		// The value is unused; adding the same listener twice still leaves one entry.
		listeners.put(listener, null);
	}

	/**
	 * 移除账户验证事件
	 * 
	 * @param listener
	 */
	public void removeListener(AccountManagerListener listener) {
		listeners.remove(listener);
	}

	private void onLogin() {
		userDao.createUser(user);
		// The keys are copied first, so a listener that adds or removes itself inside the callback
		// does not change the map while it is being iterated.
		ArrayList<AccountManagerListener> list = new ArrayList<AccountManagerListener>(listeners.keySet());
		for (AccountManagerListener aListener : list) {
			aListener.onUserLogedin();
		}

		// This runs after the user is set, so the request can go out at once if coordinates are
		// already saved.
		initDeviceData();

	}
	/**获取用户设置屏蔽的套系*/
	private void initDeviceData() {
		/**
		 * 1.拿到用户经纬度信息
		 * 2.上传到服务器,刷新本地用户屏蔽数据
		 */
		LandlordApplication.getInstance().getAmapLocationManager().stopLocationReq();
		// Coordinates come from the "syslat" file. If it can't be read, or no user is logged in
		// yet (the first run), no request is made; the login runs this again.
		LocationInfo syslat = (LocationInfo) StreamUtil.deserializeObject(
							LandlordApplication.getInstance().getFilesDir().getPath()+File.separator+"syslat");
		Log.i("yyc","initDeviceData.."+syslat);
		if(syslat != null && user != null){
			
			// The request is sent asynchronously, so the handler below may run after the logged-in
			// user has changed. That is why it reads the user from the user manager again.
			HttpRequest request = LandlordRequestFactory.createInitializeDeviceDataRequest(syslat.getLatitude(), 
																syslat.getLongitude());
			request.setResponseHandler(new ApiResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(Object content) {
					super.onSuccess(content);
					ListServer server = null;
					// The "data" field is parsed by Gson into a ListServer. A JSON or syntax error
					// is only printed and leaves server null, so nothing is cached.
					JSONObject jsonObject = (JSONObject) content;
					Gson gson = new Gson();
					try {
						server = gson.fromJson(jsonObject.getString("data"), ListServer.class);
					} catch (JsonSyntaxException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(server != null && server.getListServer() != null
							&& LandlordApplication.getInstance().getUserManager().getUser() != null) {
						ListServer temp = null;
						// The cache is per user, at filesDir + separator + userId + "sysdev". For
						// example, userId "123" gives ".../123sysdev". Nothing is saved if no user
						// is logged in when the response arrives.
						temp = (ListServer)StreamUtil.deserializeObject(
								LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
								+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev");
						String path = LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
								+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev";
						// Each server item takes the hideDot of any cached item with the same
						// serverId, and null entries are skipped. With server ids [1, 2] and a
						// cached id 1 whose hideDot is true, item 1 becomes true and item 2 keeps
						// what the server sent.
						if(temp != null && temp.getListServer() != null){
							//如果保存文件中有内容在做的判断赋值
							for (int i = 0; i < server.getListServer().length; i++) {
								for(int j = 0; j < temp.getListServer().length; j++){
									ServerItem itemSave = server.getListServer()[i];
									ServerItem itemTemp = temp.getListServer()[j];
									if(itemSave == null || itemTemp == null)
										continue;
									if(itemSave.getServerId() == itemTemp.getServerId())
										itemSave.setHideDot(itemTemp.isHideDot());
								}
							}
							// The merged list overwrites the cache file, and the return skips the
							// plain save below.
							StreamUtil.serializeObject(server, LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
									+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev");
							path =LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
									+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev";
							return;
						}
						
						//文件中没有内容直接保存服务器请求到的数据
						StreamUtil.serializeObject(server, LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
								+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev");
						path =LandlordApplication.getInstance().getFilesDir().getPath()+File.separator
								+LandlordApplication.getInstance().getUserManager().getUser().getUserId()+"sysdev";
					}		
				}

				@Override
				public void onFailure(Exception error) {
					super.onFailure(error);
				}
			});
			// The request runs on the application's shared HTTP engine.
			request.start(LandlordApplication.getInstance().getHttpEngine());
		}
	}

	/**
	 * Listeners are notified over a copied key set, as in onLogin.
	 */
	private void onLogout() {
		userDao.deleteUser();
		ArrayList<AccountManagerListener> list = new ArrayList<AccountManagerListener>(listeners.keySet());
		for (AccountManagerListener aListener : list) {
			aListener.onUserLogedout();
		}
	}

}
