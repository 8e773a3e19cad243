/*
 * Shows the landlord's orders in a list backed by the application-wide OrderManager, and lets the
 * user accept or reject an order or open a chat with its submitter. onCreate wires the title bar,
 * the status panels and the list, then registers a listener with the OrderManager; onDestroy
 * removes it. Each refresh starts either as a modal dialog (when orders are already cached) or as
 * a full-screen loading panel (when none are), and the failure callback uses whichever is showing
 * to choose between a toast and the error panel. The activity is pushed onto the application's
 * stack on create and on new intent, and popped on destroy.
 */
package com.raltalia.landlord.pages.order.activitys;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raltalia.common.utils.BackgroundUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.beans.OrderDetailTo;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.pages.chat.entity.ChatMsgEntity;
import com.raltalia.landlord.pages.order.adapter.OrderManageAdapter;
import com.raltalia.landlord.pages.order.views.OrderManageItemView;
import com.raltalia.landlord.utils.BaseActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class OrderManageActivity extends BaseActivity implements View.OnClickListener
{

  private Button butnBack;
  private Button butnRefresh;
  private LinearLayout orderContentLayout;
  private View loadingLayout;
  private View emptyLayout;
  private TextView tvCurrentPageNum;
  private TextView tvMainTitle;
  private ListView mayiGallery;
  private OrderManageAdapter orderManageAdapter;
  private OrderListUpdateListener orderListUpdateListener;
  private ProgressDialog refreshingDialog;
  /**
   * 加载进度条
   */
  private ProgressBar loadProgressbar;
  /**
   * 初始打开需要查看的目标用户id
   */
  private String init_focus_user_id;
  /**
   * 出现错误时显示的layout
   */
  private View errorLayout;
  private Vector<ChatMsgEntity> vector = new Vector<>();

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.order_manage_page);

    // The order matters: initData sets init_focus_user_id, which the item-view callback reads, and
    // initTitle and initViews must run before initGallery because its forceRefresh uses the
    // progress bar, refresh button and loading panel they look up.
    initData();
    initTitle();
    initViews();
    initGallery();
    setupListener();
    LandlordApplication.pushStack(this);
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    LandlordApplication.pushStack(this);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    LandlordApplication.popStack(this);
    // Unregisters the listener added in setupListener, so update callbacks stop reaching this
    // finished screen and its views.
    LandlordApplication.getInstance().getOrderManager()
        .removeOrderListUpdateListener(orderListUpdateListener);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The list is on screen whenever this activity is resumed, so pending order notifications are
    // cleared here.
    LandlordApplication.getInstance().getNotificationManager().clearOrderNotification();
  }

  private void initViews()
  {
    orderContentLayout = (LinearLayout) findViewById(R.id.order_content_layout);
    loadingLayout = findViewById(R.id.order_loading_layout);
    errorLayout = findViewById(R.id.order_load_failed_layout);
    // Tapping the error panel retries the load.
    errorLayout.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        forceRefresh();

      }
    });
    emptyLayout = findViewById(R.id.order_empty_layout);
    tvCurrentPageNum = (TextView) findViewById(R.id.subTitle);
    // The subtitle acts as a position counter such as "(8/20)"; it is updated by the scroll
    // listener and by updateData.
    tvCurrentPageNum.setVisibility(View.VISIBLE);
  }

  private void initData()
  {
    // Null when the launching intent has no "focus_user_id" extra; when set, every item created
    // afterwards hides its contact button.
    init_focus_user_id = getIntent().getStringExtra("focus_user_id");
  }

  private void initGallery()
  {
    mayiGallery = (ListView) findViewById(R.id.mygallery);
    mayiGallery.setFadingEdgeLength(0);
    orderManageAdapter = new OrderManageAdapter(this);
    mayiGallery.setAdapter(orderManageAdapter);
    mayiGallery.setOnScrollListener(new AbsListView.OnScrollListener()
    {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState)
      {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount)
      {
        // firstVisibleItem is zero-based, so this sum is the one-based number of the last visible
        // row; for example, first row 3 with 5 visible and 20 orders gives "(8/20)". The total
        // comes from the OrderManager's list, not from the adapter.
        int itemNum = firstVisibleItem + visibleItemCount;
        tvCurrentPageNum
            .setText("("
                + itemNum
                + "/"
                + LandlordApplication.getInstance().getOrderManager().getOrders()
                    .size() + ")");

      }
    });

    orderManageAdapter
        .setOnGetViewListener(new OrderManageAdapter.OnGetViewListener()
        {

          @Override
          public void onCreateView(View v)
          {
            // The cast assumes the adapter creates only OrderManageItemView rows.
            OrderManageItemView itemView = (OrderManageItemView) v;
            if (init_focus_user_id != null)
            {
              // 如果一开始就有焦点用户，则隐藏底部的“用户交谈”按钮
              itemView.btnContactHer.setVisibility(View.INVISIBLE);
            }
            itemView
                .setOnHandleOrderListener(new OrderManageItemView.OnHandleOrderListener()
                {

                  @Override
                  public void onAcceptOrder(OrderDetail roomInfo)
                  {
                    acceptOrder(roomInfo);

                  }

                  @Override
                  public void onRejectOrder(OrderDetail roomInfo)
                  {
                    rejectOrder(roomInfo);

                  }

                  @Override
                  public void onTalkToOrderSubmitter(OrderDetail roomInfo)
                  {
                    talkToOrderSubmitter(roomInfo);

                  }

                  @Override
                  public void onCommentReview(OrderDetail roomInfo)
                  {

                  }
                });

          }
        });


    if (init_focus_user_id != null)
    {
      int index = -1;
      List<OrderDetailTo> orders = LandlordApplication.getInstance().getOrderManager()
          .getOrders();
      for (int i = 0; i < orders.size(); ++i)
      {

      }
      if (index > 0)
      {
        mayiGallery.setSelection(index);
      }
    }
    // A refresh starts here only when nothing is cached; a non-empty cached list is shown without
    // a network call.
    if (LandlordApplication.getInstance().getOrderManager().getOrders().size() == 0)
    {
      forceRefresh();
    }
  }

  private void initTitle()
  {
    butnBack = (Button) findViewById(R.id.butnLeft);
    butnBack.setOnClickListener(this);
    butnBack.setVisibility(View.VISIBLE);
    tvMainTitle = (TextView) findViewById(R.id.mainTitle);
    tvMainTitle.setVisibility(View.VISIBLE);
    tvMainTitle.setText(R.string.order_manage_title);
    butnRefresh = (Button) findViewById(R.id.butnRight);
    butnRefresh.setOnClickListener(this);
    butnRefresh.setVisibility(View.VISIBLE);
    butnRefresh.setBackgroundResource(R.drawable.selected_refresh_btn);
    loadProgressbar = (ProgressBar) findViewById(R.id.load_progressbar);
  }

  @Override
  public void onClick(View v)
  {
    // Only the back and refresh buttons register this activity as their click listener, so any
    // other view reaching here is the refresh button.
    if (v == butnBack)
    {
      finish();
    } else
    {
      // 刷新
      forceRefresh();
    }

  }

  /**
   * Called after an accept or reject succeeds; the adapter is redrawn from the OrderManager's
   * list, and an empty list switches to the empty panel. With no selected row,
   * getSelectedItemPosition returns -1, so five orders show "(0/5)".
   */
  private void updateData()
  {
    orderManageAdapter.notifyDataSetChanged();
    if (LandlordApplication.getInstance().getOrderManager().getOrders().size() <= 0)
    {
      showEmptyLayout();
    } else
    {
      tvCurrentPageNum.setText("("
          + (mayiGallery.getSelectedItemPosition() + 1)
          + "/"
          + LandlordApplication.getInstance().getOrderManager().getOrders()
              .size() + ")");
    }
  }

  private void acceptOrder(OrderDetail orderInfo)
  {
    // The dialog is final so that the completion callbacks below can dismiss it. Backing out of it
    // cancels the pending request through cancelHandleOrder.
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("正在处理...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {

      @Override
      public void onCancel(DialogInterface dialog)
      {
        LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();

      }
    });
    dialog.show();

    HashMap<String, String> params = new HashMap<>();
    params.put("order_id", String.valueOf(orderInfo.getId()));
    params.put("room_id", String.valueOf(orderInfo.getRoomId()));
    params.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));

    // Only the order id is sent to the manager; the success callback then reloads the shown list
    // through updateData.
    LandlordApplication
        .getInstance()
        .getOrderManager()
        .acceptOrder(String.valueOf(orderInfo.getId()),
            new OrderManager.OnHandleOrderCompleteListener()
            {

              @Override
              public void onHandleSuccess(String orderId)
              {
                dialog.dismiss();
                Toast.makeText(OrderManageActivity.this, "确认订单成功",
                    Toast.LENGTH_SHORT).show();
                updateData();
              }

              @Override
              public void onHandleFailed(Exception error)
              {
                dialog.dismiss();
                Toast.makeText(OrderManageActivity.this, error.getMessage(),
                    Toast.LENGTH_SHORT).show();
              }
            });

  }

  private void rejectOrder(OrderDetail orderInfo)
  {
    // Mirrors acceptOrder: a cancellable spinner whose cancel aborts the request through
    // cancelHandleOrder.
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("正在处理...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {

      @Override
      public void onCancel(DialogInterface dialog)
      {
        LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();

      }
    });
    dialog.show();

    HashMap<String, String> params = new HashMap<>();
    params.put("order_id", String.valueOf(orderInfo.getId()));
    params.put("room_id", String.valueOf(orderInfo.getRoomId()));
    params.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));

    // As in acceptOrder, only the order id goes to the manager, and success reloads the list
    // through updateData.
    LandlordApplication
        .getInstance()
        .getOrderManager()
        .rejectOrder(String.valueOf(orderInfo.getId()),
            new OrderManager.OnHandleOrderCompleteListener()
            {

              @Override
              public void onHandleSuccess(String orderId)
              {
                dialog.dismiss();
                Toast.makeText(OrderManageActivity.this, "拒绝订单成功",
                    Toast.LENGTH_SHORT).show();
                updateData();
              }

              @Override
              public void onHandleFailed(Exception error)
              {
                dialog.dismiss();
                Toast.makeText(OrderManageActivity.this, error.getMessage(),
                    Toast.LENGTH_SHORT).show();

              }
            });

  }

  private void talkToOrderSubmitter(OrderDetail orderInfo)
  {
    RawSessionData sessionData = new RawSessionData();
    sessionData.setRoomId(orderInfo.getRoomId());
    sessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
    sessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
    sessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
    // If a chat session already exists with this submitter and it has a non-zero room id, that
    // room replaces the order's room id; otherwise the order's room is kept.
    Session session = LandlordApplication.getInstance().getSessionManager()
        .getSessionOfUser(sessionData.getTargetUserId());
    if (session != null)
    {
      if (session.getRoomId() != 0)
      {
        sessionData.setRoomId(session.getRoomId());
      }
    }

    Intent intent = new Intent(this, ChattingActivity.class);
    intent.putExtra("session_data", sessionData);
    startActivity(intent);
    // Finishing here means that leaving the chat screen does not return to this list.
    finish();

  }

  private void forceRefresh()
  {
    // The refresh style depends on cached data: with orders already shown, a blocking dialog
    // appears over them; with none, the full-screen loading panel replaces the content. The
    // failure callback relies on this choice.
    if (LandlordApplication.getInstance().getOrderManager().getOrders().size() > 0)
    {
      showLoadingDialog();
    } else
    {
      showLoadingLayout();
    }
    LandlordApplication.getInstance().getOrderManager().forceRefreshOrders();

  }

  /**
   * hideLoadingLayout shows the progress bar and hideLoadingDialog then hides it, so this order
   * leaves the bar hidden and the refresh button visible. showEmptyLayout and showErrorLayout
   * follow the same order.
   */
  private void showOrderContentLayout()
  {
    hideLoadingLayout();
    hideLoadingDialog();
    hideEmptyLayout();
    hideErrorLayout();
    orderContentLayout.setVisibility(View.VISIBLE);

  }

  private void hideOrderContentLayout()
  {
    orderContentLayout.setVisibility(View.GONE);
  }

  private void showLoadingDialog()
  {
    // Any earlier dialog is dismissed before a new one is created, so at most one is referenced by
    // refreshingDialog.
    hideLoadingLayout();
    hideLoadingDialog();
    hideEmptyLayout();
    hideErrorLayout();
    refreshingDialog = new ProgressDialog(this);
    refreshingDialog.setMessage("正在载入...");
    refreshingDialog.setCanceledOnTouchOutside(false);
    refreshingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    // Not cancelable, so the dialog stays until the update completes or fails;
    // onOrderListUpdateFailed treats a non-null refreshingDialog as "refresh started with data on
    // screen".
    refreshingDialog.setCancelable(false);
    refreshingDialog.show();

  }

  private void hideLoadingDialog()
  {
    if (refreshingDialog != null)
    {
      refreshingDialog.dismiss();
      // Reset to null so that the null checks here and in onOrderListUpdateFailed show whether a
      // dialog is still up.
      refreshingDialog = null;
    }
    hideProgress();
  }

  private void showLoadingLayout()
  {
    hideErrorLayout();
    hideEmptyLayout();
    hideOrderContentLayout();
    // hideLoadingDialog hides the progress bar, so displayProgress must come after it to leave the
    // bar showing during a full-screen load.
    hideLoadingDialog();
    displayProgress();
    loadingLayout.setVisibility(View.VISIBLE);
  }

  private void hideLoadingLayout()
  {
    // Every caller follows this with hideLoadingDialog, which hides the bar again.
    loadingLayout.setVisibility(View.GONE);
    // 显示加载进度条
    displayProgress();
  }

  private void displayProgress()
  {
    // The progress bar takes the refresh button's place, so refresh cannot be pressed while a load
    // is shown.
    loadProgressbar.setVisibility(View.VISIBLE);
    butnRefresh.setVisibility(View.GONE);
  }

  // 加载进度条结束时调用
  public void hideProgress()
  {
    // Reverses displayProgress and brings the refresh button back.
    loadProgressbar.setVisibility(View.GONE);
    butnRefresh.setVisibility(View.VISIBLE);
  }

  private void showEmptyLayout()
  {
    hideLoadingLayout();
    hideErrorLayout();
    hideOrderContentLayout();
    hideLoadingDialog();
    // Clears the "(n/total)" counter, since there is nothing to count.
    tvCurrentPageNum.setText("");
    emptyLayout.setVisibility(View.VISIBLE);

  }

  private void hideEmptyLayout()
  {
    emptyLayout.setVisibility(View.GONE);
  }

  private void showErrorLayout()
  {
    hideLoadingLayout();
    hideEmptyLayout();
    hideOrderContentLayout();
    hideLoadingDialog();
    errorLayout.setVisibility(View.VISIBLE);
  }

  private void hideErrorLayout()
  {
    errorLayout.setVisibility(View.GONE);
  }

  private void setupListener()
  {
    // Kept in a field so that onDestroy can remove the same instance.
    orderListUpdateListener = new OrderListUpdateListener();
    LandlordApplication.getInstance().getOrderManager()
        .addOrderListUpdateListener(orderListUpdateListener);
  }

  /**
   * Receives list updates from the OrderManager. It is registered once, in setupListener, and
   * removed in onDestroy.
   */
  private class OrderListUpdateListener implements OrderManager.OnOrderListUpdateListener
  {

    @Override
    public void onOrderListUpdateCompleted(List<OrderDetailTo> orders)
    {
      // The adapter is redrawn first; the panel is then chosen from the size of the list passed
      // in.
      orderManageAdapter.notifyDataSetChanged();
      if (orders.size() > 0)
      {
        showOrderContentLayout();
      } else
      {
        showEmptyLayout();
      }
    }

    @Override
    public void onOrderListUpdateFailed(Exception error)
    {
      // A dialog means the refresh began with orders already shown, so the old list stays and only
      // a toast reports the error.
      if (refreshingDialog != null)
      {
        Toast.makeText(OrderManageActivity.this, error.getMessage(),
            Toast.LENGTH_SHORT).show();
        hideLoadingDialog();
      } else
      {
        // With no dialog, the error panel replaces the loading panel only if a full-screen load
        // was in progress; in any other state the failure is not shown.
        if (loadingLayout.getVisibility() == View.VISIBLE)
        {
          showErrorLayout();
        }
      }
    }

    @Override
    public boolean shouldPostNewOrderNotification()
    {
      // Returns false only when this screen is the current activity and the app is in the
      // foreground, where the list itself shows new orders; for example, with the app in the
      // background it returns true.
      if (!(LandlordApplication.getCurrentActivity() instanceof OrderManageActivity)
          || !BackgroundUtils.getInstance().isAppOnForeground())
      {
        return true;
      } else
      {
        return false;
      }
    }

    /**
     * These overloads come from the listener type; this screen takes no action on them.
     */
    @Override
    public void onOrderListUpdateCompleted(boolean isShowTip)
    {

    }

    @Override
    public void onOrderListUpdateCompleted(int totalOrder)
    {

    }

  }



}
