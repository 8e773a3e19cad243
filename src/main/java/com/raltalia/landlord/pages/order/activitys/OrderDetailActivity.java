/*
 * Shows a landlord the details of one booking order and lets them act on it. onCreate binds the
 * views, reads the "orderId" extra and requests the detail. The success callback turns the
 * response's "data" string into orderDetailItem through Gson; fillData renders it, and the button
 * handlers later read from it. Accepting, rejecting and asking for a review go through the
 * application's OrderManager behind a spinner, then tell the order status manager and reload the
 * detail so the views match the new state. Remarks are edited in a dialog and saved with their own
 * request, and contact either opens chat or offers a chat-or-call menu.
 */
package com.raltalia.landlord.pages.order.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.ResponseHandler;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.PxUtils;
import com.raltalia.common.utils.StringUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.OrderDetail;
import com.raltalia.landlord.beans.OrderDetailItem;
import com.raltalia.landlord.beans.RawSessionData;
import com.raltalia.landlord.beans.Session;
import com.raltalia.landlord.manager.OrderManager;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.chat.activity.ChattingActivity;
import com.raltalia.landlord.utils.BaseActivity;
import com.raltalia.landlord.utils.IntentUtils;
import com.raltalia.landlord.utils.ProgressUtils;
import com.raltalia.landlord.views.RemarkAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every tappable view, telling them apart by comparing the clicked view against
 * the stored references, so each new clickable view needs both a listener and a branch.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

  private ImageView ivBack, ivLandlordIcon;
  private TextView tvOrderId, tvOrderState, tvDayRent, tvRoomName, tvRoomType, tvRoomPrice, tvRoomAddress, tvRoomBookNum, tvPersonNum, tvPersonNum0,
          tvPersonNum1, tvCheckInDate, tvCheckOutDate, tvPrepayPercent, tvTotalPrice, tvOnlinePay, tvOfflinePay, tvOrderPersonName, tvOrderTime;
  private EditText etRemark;
  private Button btnComment, btnRefuseOrder, btnContactHer, btnConfirmOrder;
  /**
   * errorView is the tap-to-retry background; errorView1 is a second error layer that is shown on
   * failure and hidden again when a retry starts.
   */
  private View errorView, errorView1;
  private View ll_rent;

  /**
   * Null until the first detail response is parsed, and replaced on every reload; the action
   * buttons and status-manager refreshes all read the current order from it.
   */
  private OrderDetailItem orderDetailItem;
  /**
   * Kept from the launching intent so that retries and the remark request reuse the same id.
   */
  private String orderId;
  private OnHandleOrderListener onHandleOrderListener;
  private ProgressUtils pu;

  /**
   * Menu labels for showPayMenu; the click handler matches the chosen item by this exact text, so
   * a label edited here must also be edited in that comparison.
   */
  String[] talkTitles = { "在线聊天", "拨打电话", "取消" };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.order_detail_page);
    // initView must run before loadData, because the request callbacks and fillData write into the
    // views it looks up.
    this.initView();
    this.loadData();
  }

  private void initView() {
    this.pu = new ProgressUtils(this);
    this.tvOrderId = (TextView) this.findViewById(R.id.tv_order_id);
    this.tvOrderState = (TextView) this.findViewById(R.id.tv_order_state);
    this.tvDayRent = (TextView) this.findViewById(R.id.tv_day_rent);
    this.ivLandlordIcon = (ImageView) this.findViewById(R.id.landlord_icon);
    this.tvRoomName = (TextView) this.findViewById(R.id.room_name);
    this.tvRoomType = (TextView) this.findViewById(R.id.room_model_type);
    this.tvRoomPrice = (TextView) this.findViewById(R.id.room_price);
    this.tvRoomAddress = (TextView) this.findViewById(R.id.room_address);
    this.tvRoomBookNum = (TextView) this.findViewById(R.id.room_book_num);
    this.tvPersonNum = (TextView) this.findViewById(R.id.person_num);
    this.tvPersonNum0 = (TextView) this.findViewById(R.id.person_num0);
    this.tvPersonNum1 = (TextView) this.findViewById(R.id.person_num1);
    this.tvCheckInDate = (TextView) this.findViewById(R.id.checkin_date);
    this.tvCheckOutDate = (TextView) this.findViewById(R.id.out_date);
    this.tvPrepayPercent = (TextView) this.findViewById(R.id.tv_prepay_percent);
    this.tvTotalPrice = (TextView) this.findViewById(R.id.tv_total_price);
    this.tvOnlinePay = (TextView) this.findViewById(R.id.tv_online_price);
    this.tvOfflinePay = (TextView) this.findViewById(R.id.tv_offline_pay);
    this.tvOrderPersonName = (TextView) this.findViewById(R.id.tv_order_person_name);
    this.tvOrderTime = (TextView) this.findViewById(R.id.tv_order_time);
    this.etRemark = (EditText) this.findViewById(R.id.et_remark);
    this.etRemark.setOnClickListener(this);
    this.btnComment = (Button) this.findViewById(R.id.btn_comment);
    this.btnComment.setOnClickListener(this);
    this.btnRefuseOrder = (Button) this.findViewById(R.id.btn_refuse_order);
    this.btnRefuseOrder.setOnClickListener(this);
    this.btnConfirmOrder = (Button) this.findViewById(R.id.btn_confirm_order);
    this.btnConfirmOrder.setOnClickListener(this);
    this.btnContactHer = (Button) this.findViewById(R.id.btn_contact_her);
    this.btnContactHer.setOnClickListener(this);
    this.ivBack = (ImageView) this.findViewById(R.id.iv_back);
    this.ivBack.setOnClickListener(this);
    this.errorView = this.findViewById(R.id.ll_error_bg);
    this.errorView1 = this.findViewById(R.id.ll_error_bg1);
    this.errorView.setOnClickListener(this);
    this.ll_rent = this.findViewById(R.id.ll_rent);
  }

  /**
   * Runs on creation and again after each successful accept, reject or review, so the page
   * re-fetches the order from the server rather than patching the views locally.
   */
  private void loadData() {
    if (this.getIntent() != null) {
      orderId = this.getIntent().getStringExtra("orderId");
      createOrderDetailRequest(orderId);
    } else {
      errorView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Sends the detail request. onStart shows the progress overlay and onSuccess hides errorView
   * before parsing. The overlay is closed in parseResponseData on success and in onFailure
   * otherwise. A failure makes both error layers visible, and tapping errorView comes back here
   * with the same id.
   */
  private void createOrderDetailRequest(String orderId) {
    HttpRequest request = LandlordRequestFactory.createOrderDetailRequest(orderId);
    request.setResponseHandler(new ApiResponseHandler() {
      @Override
      public void onStart() {
        super.onStart();
        if (pu != null)
          pu.showProgress("请稍等...");
      }

      @Override
      public void onSuccess(Object content) {
        super.onSuccess(content);
        errorView.setVisibility(View.GONE);
        // The handler delivers the body as a JSONObject; the order itself sits under "data" as a
        // JSON string that parseResponseData deserializes.
        JSONObject json = (JSONObject) content;
        try {
          parseResponseData(json.getString("data"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override
      public void onFailure(Exception error) {
        super.onFailure(error);
        if (pu != null)
          pu.closeProgress();
        errorView1.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.VISIBLE);
      }
    });
    request.start(LandlordApplication.getInstance().getHttpEngine());
  }

  @Override
  public void onClick(View v) {
    if (v == ivBack) {
      this.finish();
    } else if (v == errorView) {
      errorView1.setVisibility(View.GONE);
      createOrderDetailRequest(orderId);
    } else if (v == etRemark) {
      showCommentDialog();
    } else if (v == btnComment) {
      reviewOrder(orderDetailItem.getOrderDetail());
    } else if (v == btnRefuseOrder) {
      showDialog(orderDetailItem.getOrderDetail());
    } else if (v == btnConfirmOrder) {
      acceptOrder(orderDetailItem.getOrderDetail());
    } else if (v == btnContactHer) {
      showContactTa(orderDetailItem.getOrderDetail());
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Umeng session tracking needs onResume and onPause reported as a pair for each activity.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Closes the progress overlay, maps the JSON onto OrderDetailItem with Gson, stores the result
   * in the field the buttons use, then renders it.
   */
  protected void parseResponseData(String content) {

    if (pu != null)
      pu.closeProgress();
    Gson gson = new Gson();
    orderDetailItem = gson.fromJson(content, OrderDetailItem.class);
    fillData(orderDetailItem);
  }

  /**
   * Reads every field first, then sets each view. Many string fields are written only when
   * non-empty, so a missing value leaves whatever text the view already had. Total price, offline
   * pay, tenant name and room type are always rewritten.
   */
  private void fillData(OrderDetailItem orderDetailItem) {
    OrderDetail orderDetail = orderDetailItem.getOrderDetail();
    long id = orderDetail.getId();
    String orderState = orderDetail.getOrderState();
    long dayRent = orderDetail.getDayRent();
    String roomImageURL = orderDetail.getRoomImageURL();
    String roomName = orderDetail.getRoomName();
    String roomrankName = orderDetail.getRoomrankName();
    int bedroomnum = orderDetail.getBedroomnum();
    int dayPrice = orderDetail.getDayPrice();
    String roomAddress = orderDetail.getRoomAddress();
    int bookCount = orderDetail.getBookCount();
    int totalPerson = orderDetail.getTotalPerson();
    String checkinDay = orderDetail.getCheckinDay();
    String checkoutDay = orderDetail.getCheckoutDay();
    String prepayProportion = orderDetail.getPrepayProportion();
    double totalPrice = orderDetail.getTotalPrice();
    double offlinePay = orderDetail.getPayPriceOffline();
    double onlinePay = orderDetail.getPayPrice();
    String tenantName = orderDetail.getTenantName();
    String orderTime = orderDetail.getCreateTime();
    String remarks = orderDetail.getRemarks();
    boolean contact = orderDetail.isContact();
    boolean review = orderDetail.isReview();
    boolean reviewed = orderDetail.isReviewed();
    boolean confirm = orderDetail.isConfirm();

    if (!TextUtils.isEmpty(String.valueOf(id))) {
      tvOrderId.setText(id + "");
    }
    if (!TextUtils.isEmpty(orderState)) {
      tvOrderState.setText(orderState);
    }
    // For a dayRent of 300 this shows "¥300/晚"; zero or less hides the whole ll_rent row instead
    // of just the text view.
    if (dayRent > 0) {
      tvDayRent.setVisibility(View.VISIBLE);
      tvDayRent.setText("¥" + dayRent + "/晚");
    } else {
      ll_rent.setVisibility(View.GONE);
    }

    // Requests an image URL for a square 60dp in pixels (120×120 at density 2.0), passing the
    // remaining arguments through; nothing loads when the helper returns an empty string.
    String imageUrl = StringUtil.getImageUrlByArgAndQuality(roomImageURL, PxUtils.dip2px(this, 60), PxUtils.dip2px(this, 60), true, 4);
    if (!TextUtils.isEmpty(imageUrl)) {
      // Shows the default avatar for an empty URI or a failed load and resets the view before
      // loading, so a stale bitmap is not shown. It caches on disk and in memory, scales exactly,
      // and decodes as RGB_565 (2 bytes per pixel instead of ARGB_8888's 4), with a 300 ms fade.
      DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avtar)
              .showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading().cacheOnDisc().cacheInMemory()
              .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
      LandlordApplication.imageLoader.displayImage(imageUrl, ivLandlordIcon, options);
    }
    if (!TextUtils.isEmpty(roomName)) {
      tvRoomName.setText(roomName);
    }
    // The room type text is reset to the rank name or to "" before the bedroom count is appended,
    // so a reload does not append to the previous text; rank "标准" with 2 bedrooms gives "标准2居".
    if (!TextUtils.isEmpty(roomrankName)) {
      tvRoomType.setText(roomrankName);
    } else {
      tvRoomType.setText("");
    }
    if (!TextUtils.isEmpty(String.valueOf(bedroomnum))) {
      tvRoomType.setText(tvRoomType.getText().toString() + bedroomnum + "居");
    }
    if (!TextUtils.isEmpty(String.valueOf(dayPrice))) {
      tvRoomPrice.setText("¥" + dayPrice);
    }
    if (!TextUtils.isEmpty(roomAddress)) {
      tvRoomAddress.setText(roomAddress);
    }
    if (!TextUtils.isEmpty(String.valueOf(bookCount))) {
      tvRoomBookNum.setText(bookCount + "");
    }

    // A head count of 0 or less hides the number together with its two label views.
    if (!TextUtils.isEmpty(String.valueOf(totalPerson)) && totalPerson > 0) {
      tvPersonNum.setText(totalPerson + "");
    } else {
      tvPersonNum0.setVisibility(View.GONE);
      tvPersonNum1.setVisibility(View.GONE);
      tvPersonNum.setVisibility(View.GONE);
    }

    if (!TextUtils.isEmpty(checkinDay)) {
      tvCheckInDate.setText(checkinDay);
    }
    if (!TextUtils.isEmpty(checkoutDay)) {
      tvCheckOutDate.setText(checkoutDay);
    }
    if (!TextUtils.isEmpty(prepayProportion)) {
      tvPrepayPercent.setText(prepayProportion);
    }
    if (!TextUtils.isEmpty(String.valueOf(totalPrice))) {
      // The double is concatenated directly, so 450 prints as "450.0元".
      tvTotalPrice.setText(totalPrice + "元");
    } else {
      tvTotalPrice.setText("");
    }
    // Online pay is shown only when positive; otherwise the view is cleared, whereas offline pay
    // is printed even when 0.0.
    if (!TextUtils.isEmpty(String.valueOf(onlinePay)) && onlinePay > 0) {
      tvOnlinePay.setText(onlinePay + "元");
    } else {
      tvOnlinePay.setText("");
    }
    if (!TextUtils.isEmpty(String.valueOf(offlinePay))) {
      tvOfflinePay.setText(offlinePay + "元");
    } else {
      tvOfflinePay.setText("");
    }
    if (!TextUtils.isEmpty(tenantName)) {
      tvOrderPersonName.setText(tenantName);
    } else {
      tvOrderPersonName.setText("");
    }

    if (!TextUtils.isEmpty(orderTime)) {
      tvOrderTime.setText(orderTime);
    }
    // An empty remark clears the field and shows a hint inviting the user to tap; tapping opens
    // showCommentDialog rather than editing in place.
    if (!TextUtils.isEmpty(remarks)) {
      etRemark.setText(remarks);
    } else {
      etRemark.setText("");
      etRemark.setHint("点击添加备注");
    }
    // The confirm flag shows or hides the refuse and confirm buttons together, so a pending order
    // always offers both choices.
    if (confirm) {
      btnRefuseOrder.setVisibility(View.VISIBLE);
      btnConfirmOrder.setVisibility(View.VISIBLE);

    } else {
      btnRefuseOrder.setVisibility(View.GONE);
      btnConfirmOrder.setVisibility(View.GONE);
    }
    // The review flag decides whether the review-request button exists. Once reviewed is set, the
    // button stays visible but is made unclickable, with already-requested text and the disabled
    // background. Otherwise it is clickable and uses the selectable background.
    if (review) {
      btnComment.setVisibility(View.VISIBLE);
      if (reviewed) {
        btnComment.setClickable(false);
        btnComment.setText("已求评价");
        btnComment.setBackgroundResource(R.drawable.btn_order_enable);
      } else {
        btnComment.setClickable(true);
        btnComment.setText("求评价");
        btnComment.setBackgroundResource(R.drawable.selected_order_btn);
      }

    } else {
      btnComment.setVisibility(View.GONE);
    }

  }

  /**
   * Prefills the dialog with the trimmed current remark and logs an "add_notes" event. The confirm
   * button sends the dialog's text for orderId, and the dialog is dismissed in the request
   * callbacks. Only on success is the text copied into etRemark, so a failed save leaves the old
   * remark on screen.
   */
  private void showCommentDialog() {
    RemarkAlertDialog.Builder customBuilder = new RemarkAlertDialog.Builder(this);
    customBuilder.setTitle(this.getString(R.string.order_manage_remark_title));

    if (etRemark != null && !TextUtils.isEmpty(etRemark.getText().toString().trim()))
      customBuilder.setMessage(etRemark.getText().toString().trim());
    else
      customBuilder.setMessage("");

    MobclickAgent.onEvent(this, "add_notes");
    customBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int which) {
        // The listener receives the dialog created by this builder, so the cast to
        // RemarkAlertDialog reads the text the user typed.
        HttpRequest request = LandlordRequestFactory.createOrderRemarkRequest(orderId, ((RemarkAlertDialog) dialog).getMessage());
        request.setResponseHandler(new ResponseHandler() {
          @Override
          public void onStart() {
            super.onStart();
          }

          @Override
          public void onSuccess(Object content) {
            super.onSuccess(content);
            etRemark.setText(((RemarkAlertDialog) dialog).getMessage());
            dialog.dismiss();
          }

          @Override
          public void onFailure(Exception error) {
            super.onFailure(error);
            dialog.dismiss();
          }
        });
        request.start(LandlordApplication.getInstance().getHttpEngine());
      }
    });
    RemarkAlertDialog remarkDdialog = customBuilder.create();
    remarkDdialog.show();
  }

  // 联系TA 显示选择在线聊天，电话联系框
  private void showContactTa(OrderDetail orderDetail) {

    // When isContact is true, the landlord picks chat or phone from a menu; otherwise chat opens
    // directly.
    if (orderDetail.isContact()) {
      showPayMenu(orderDetail);
    } else {
      talkToOrderSubmitter(orderDetail);
    }
  }

  /**
   * Callbacks for the four order actions this page offers, each receiving the order being handled.
   */
  public interface OnHandleOrderListener {
    public void onAcceptOrder(OrderDetail selectedOrder);

    public void onRejectOrder(OrderDetail selectedOrder);

    public void onTalkToOrderSubmitter(OrderDetail selectedOrder);

    public void onCommentReview(OrderDetail selectedOrder);
  }

  /**
   * Asks for confirmation before refusing; only the positive button dismisses and calls
   * rejectOrder, and the negative button just closes the prompt.
   */
  private void showDialog(final OrderDetail roomInfo) {
    Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("拒绝该订单?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        rejectOrder(roomInfo);
      }
    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    }).create();
    dialog.show();

  }

  // 处理订单拒绝或者接收

  private void acceptOrder(OrderDetail orderInfo) {

    // Touching outside does not close the spinner, but cancelling it with the back key calls
    // cancelHandleOrder so the manager abandons the pending request.
    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("正在处理...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
      }
    });
    dialog.show();
    HashMap<String, String> flurryParams = new HashMap<String, String>();
    flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
    flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
    flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
    // The numeric id goes to the manager as a string. On success it dismisses, logs
    // "order_confirmation", toasts, hands the loaded order to the status manager and reloads. On
    // failure it only dismisses and toasts the exception message.
    LandlordApplication.getInstance().getOrderManager().acceptOrder(String.valueOf((orderInfo.getId())), new OrderManager.OnHandleOrderCompleteListener() {

      @Override
      public void onHandleSuccess(String orderId) {
        dialog.dismiss();
        MobclickAgent.onEvent(OrderDetailActivity.this, "order_confirmation");

        Toast.makeText(OrderDetailActivity.this, "确认订单成功", Toast.LENGTH_SHORT).show();
        LandlordApplication.getInstance().getOrderStatusManager().refreshOrderAccept(orderDetailItem.getOrderDetail());
        loadData();
      }

      @Override
      public void onHandleFailed(Exception error) {
        dialog.dismiss();
        Toast.makeText(OrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });

  }

  /**
   * Follows the same flow as acceptOrder, but calls the manager's reject operation, logs "refuse"
   * and refreshes the status manager's rejected state.
   */
  private void rejectOrder(OrderDetail orderInfo) {

    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("正在处理...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LandlordApplication.getInstance().getOrderManager().cancelHandleOrder();
      }
    });
    dialog.show();
    HashMap<String, String> flurryParams = new HashMap<String, String>();
    flurryParams.put("order_id", String.valueOf(orderInfo.getId()));
    flurryParams.put("room_id", String.valueOf(orderInfo.getRoomId()));
    flurryParams.put("submitter_id", String.valueOf(orderInfo.getSubmiter().getUserId()));
    LandlordApplication.getInstance().getOrderManager().rejectOrder(String.valueOf((orderInfo.getId())), new OrderManager.OnHandleOrderCompleteListener() {

      @Override
      public void onHandleSuccess(String orderId) {
        dialog.dismiss();
        MobclickAgent.onEvent(OrderDetailActivity.this, "refuse");
        Toast.makeText(OrderDetailActivity.this, "拒绝订单成功", Toast.LENGTH_SHORT).show();
        LandlordApplication.getInstance().getOrderStatusManager().refreshOrderReject(orderDetailItem.getOrderDetail());
        loadData();
      }

      @Override
      public void onHandleFailed(Exception error) {
        dialog.dismiss();
        Toast.makeText(OrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Unlike accept and reject, cancelling here calls cancelHandleReviewOrder. On success it shows a
   * long toast saying the review-request SMS was sent, then refreshes status and reloads, which
   * turns the button into its disabled, already-requested form.
   */
  private void reviewOrder(OrderDetail orderInfo) {

    final ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage("正在处理...");
    dialog.setCanceledOnTouchOutside(false);
    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        LandlordApplication.getInstance().getOrderManager().cancelHandleReviewOrder();
      }
    });
    dialog.show();
    LandlordApplication.getInstance().getOrderManager().reviewOrder(String.valueOf((orderInfo.getId())), new OrderManager.OnHandleOrderCompleteListener() {

      @Override
      public void onHandleSuccess(String orderId) {
        dialog.dismiss();
        Toast.makeText(OrderDetailActivity.this, "已经将请求评价的短信发给房客，请关注房客评价", Toast.LENGTH_LONG).show();
        LandlordApplication.getInstance().getOrderStatusManager().refreshCommentReview(orderDetailItem.getOrderDetail());
        loadData();
      }

      @Override
      public void onHandleFailed(Exception error) {
        dialog.dismiss();
        Toast.makeText(OrderDetailActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  // 呼出对话框，选择在线聊天或者打电话
  protected void showPayMenu(final OrderDetail orderInfo) {
    // Lists talkTitles and branches on the tapped label's text. Chat reuses talkToOrderSubmitter.
    // Phone opens the dialer only when the submitter's mobile is non-null and non-empty. Cancel
    // does nothing beyond closing the list.
    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailActivity.this);
    builder.setTitle("请选择聊天方式");
    builder.setItems(talkTitles, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (talkTitles[which].equals("在线聊天")) {
          talkToOrderSubmitter(orderInfo);
        } else if (talkTitles[which].equals("拨打电话")) {
          String telphone = orderInfo.getSubmiter().getMobile();
          if (telphone != null && telphone.length() > 0) {
            IntentUtils.showDialToActivity(OrderDetailActivity.this, telphone);
          }
        } else if (talkTitles[which].equals("取消")) {

        }

      }
    });
    builder.show();
  }

  // 联系房客
  private void talkToOrderSubmitter(OrderDetail orderInfo) {

    // Builds the chat target from the order's submitter: room, name, avatar and user id, with the
    // id turned into a string for the session lookup.
    RawSessionData mRawSessionData = new RawSessionData();
    mRawSessionData.setRoomId(orderInfo.getRoomId());
    mRawSessionData.setTargetUserName(orderInfo.getSubmiter().getUserName());
    mRawSessionData.setTargetUserHeadImageUrl(orderInfo.getSubmiter().getHeadImgUrl());
    mRawSessionData.setTargetUserId(String.valueOf(orderInfo.getSubmiter().getUserId()));
    // If a session with this user already exists and carries a non-zero room id, that room
    // replaces the order's room, so the chat opens in the existing conversation's context.
    Session session = LandlordApplication.getInstance().getSessionManager().getSessionOfUser(mRawSessionData.getTargetUserId());
    if (session != null && session.getRoomId() != 0) {
      mRawSessionData.setRoomId(session.getRoomId());
    }
    MobclickAgent.onEvent(this, "contact_user");
    // ChattingActivity receives the whole session description under the "session_data" extra.
    Intent chatIntent = new Intent(this, ChattingActivity.class);
    chatIntent.putExtra("session_data", mRawSessionData);
    this.startActivity(chatIntent);
  }

}
