/*
 * Shows the user's chat sessions in a list and opens a chat screen for a tapped or long-pressed
 * entry. onCreate builds the title bar, the empty-state view and the list. The list's
 * SessionListAdapter loads sessions in its constructor and reports through MyNotifyUpdateUI
 * whether the list or the empty layout should show. A long press stores the chosen item as the
 * list view's tag, so onContextItemSelected can read it back to view or delete that session.
 * Leaving takes two back presses within 2500 ms, and the second one resets the order manager's
 * total to zero.
 */
package com.raltalia.landlord.pages.session;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.raltalia.common.utils.Logger;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import libs.XListView;
import libs.XListViewFooter;

public class SessionListActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	private static Logger logger = new Logger(SessionListActivity.class);
	private Button butnBack;
	private Button butnRight;
	private TextView tvMainTitle;
    private SessionListAdapter mAdapter;
    private Handler mHandler;
    private XListView mListView;
	private XListViewFooter mFooterView;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.session_list_page);
		initTitle();

        // Must run before initListView: the adapter constructor may call isHaveData at once, which
        // shows or hides sessionEmptyLayout, so that view has to be found first.
        initViews();
        initListView();

        // Runs after initListView because it attaches the listener to mListView.
        createLongPressMenu();

        // Paired with popStack in onDestroy.
        LandlordApplication.pushStack(this);

	}

    private View sessionEmptyLayout;

    private void initViews() {
        sessionEmptyLayout = findViewById(R.id.session_empty_layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LandlordApplication.popStack(this);
        // Unregisters the adapter from the session manager so a destroyed screen's adapter no
        // longer gets session callbacks.
        mAdapter.removeUpdateListener();
    }


    private void initListView() {
        mListView = (XListView)findViewById(R.id.listview);

        mFooterView = new XListViewFooter(this);

        mAdapter = new SessionListAdapter(this,new MyNotifyUpdateUI());

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);

        // Pull-to-load and pull-to-refresh are off; the adapter loads every session at once and
        // then follows manager callbacks.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
    }


    private void initTitle() {
        butnBack = (Button)findViewById(R.id.butnLeft);
        // Both side buttons are hidden, so only the title shows in the bar.
        butnBack.setVisibility(View.INVISIBLE);
        butnRight = (Button)findViewById(R.id.butnRight);
        butnRight.setVisibility(View.INVISIBLE);
        tvMainTitle = (TextView)findViewById(R.id.mainTitle);
        tvMainTitle.setVisibility(View.VISIBLE);
        tvMainTitle.setText(getString(R.string.select_order_notice));

    }

    @Override
    public void onClick(View v) {
        if (v == butnBack) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Resolves the row through the list view's own adapter rather than mAdapter directly.
        SessionListItem item = (SessionListItem) mListView.getItemAtPosition(position);
        showChatActivity(item);
    }

    private void showChatActivity(SessionListItem item) {
        // Copies the target user's id, name, avatar URL and room id from the row into the object
        // passed to the chat screen.
        RawSessionData sessionData = new RawSessionData();
        sessionData.setTargetUserId(item.getUserId());
        sessionData.setTargetUserName(item.getUserName());
        sessionData.setTargetUserHeadImageUrl(item.getUserHeadImageUrl());
        sessionData.setRoomId(item.getRoomId());

        logger.i("show session, raw:%s, item:%s",sessionData.toString(), item.toString());


        Intent intent = new Intent(this, ChattingActivity.class);
        // putExtra accepts an object here only as Serializable or Parcelable, so RawSessionData is
        // one of these.
        intent.putExtra("session_data", sessionData);

        startActivity(intent);
    }

    private void createLongPressMenu() {
        mListView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            /**
             * mListView ContextMenu
             */
            @Override
            public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenuInfo contextMenuInfo) {
                /** 当前选择的item的信息 */
                AdapterContextMenuInfo conInfo = (AdapterContextMenuInfo) contextMenuInfo;
                // The chosen row is kept as the list view's tag because onContextItemSelected
                // receives only the MenuItem, not the position.
                SessionListItem item = (SessionListItem) mListView.getItemAtPosition(conInfo.position);
                mListView.setTag(item);

                contextMenu.setHeaderTitle(item.getUserName());

                // Ids 0 and 1 are the values onContextItemSelected checks: 0 opens the chat, 1
                // deletes the session.
                contextMenu.add(Menu.NONE, 0, Menu.NONE, "查看会话");
                contextMenu.add(Menu.NONE, 1, Menu.NONE, "删除会话");
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            SessionListItem aItem = (SessionListItem) mListView.getTag();
            showChatActivity(aItem);
        } else if (item.getItemId() == 1) {
            /** 操作：删除Session、聊天信息 */
            SessionListItem toDeleteItem = (SessionListItem) mListView.getTag();
            // getItems returns the adapter's live list, so this removal changes what the list
            // shows once notifyDataSetChanged runs.
            mAdapter.getItems().remove(toDeleteItem);

            HashMap<String, String> flurryParam = new HashMap<>();
            flurryParam.put("target_uid", toDeleteItem.getUserId());

            // Session and its chat messages are both deleted by the target user id.
            LandlordApplication.getInstance().getSessionManager().deleteSession(toDeleteItem.getUserId());
            LandlordApplication.getInstance().getChatMessageManager().deleteMessages(toDeleteItem.getUserId());

            mAdapter.notifyDataSetChanged();

            // Deleting the last row, e.g. count going from 1 to 0, swaps the list for the empty
            // layout.
            if (mAdapter.getCount() <= 0){
                showEmptyLayout();
            }
        }

        return super.onContextItemSelected(item);
    }


    private void showEmptyLayout(){
        mListView.setVisibility(View.GONE);
        sessionEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyLayout(){
        mListView.setVisibility(View.VISIBLE);
        sessionEmptyLayout.setVisibility(View.GONE);
    }


    /**
     * Receives the adapter's data reports and toggles between the list and the empty layout.
     */
    private class MyNotifyUpdateUI implements SessionListAdapter.NotifyUpdateUI{

        @Override
        public void isHaveData(boolean hasData) {
            if (hasData){
                hideEmptyLayout();
            }else {
                showEmptyLayout();
            }
        }
    }

    @Override
	public void onBackPressed(){
		// exit is true only within 2500 ms of the previous back press; otherwise this press just
		// shows the toast and starts that window.
		if(exit){
			super.onBackPressed();

            LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);

			finish();
		} else{
			confirmExit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both back-key branches return true, so the event is consumed either way; other keys go
		// to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(exit){
                LandlordApplication.getInstance().getOrderManager().resetTotalOrder(0);

                finish();

				return true;
			} else{
				confirmExit();
				return true;				
			}	
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Set by confirmExit and cleared again by a delayed task, so it marks an open exit window.
	 */
	boolean exit = false;
	public void confirmExit(){
		Utils.showToast(this, R.string.msg_exit_message);
		exit = true;
		// Handler on the calling thread; e.g. a second press 1 s later exits, while one 3 s later
		// finds exit false and shows the toast again.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				exit = false;
			}
		}, 2500);
	}


    @Override
    protected void onResume() {
        super.onResume();

        // Logs a "message" event on each resume; onPageStart here pairs with onPageEnd in onPause
        // to time the page.
        MobclickAgent.onEvent(SessionListActivity.this, "message");
        MobclickAgent.onPageStart("SessionListActivity"); // 统计页面
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("SessionListActivity");
        MobclickAgent.onPause(this);
    }
}
