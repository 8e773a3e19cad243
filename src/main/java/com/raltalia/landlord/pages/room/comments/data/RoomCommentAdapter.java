/*
 * Binds a room's comments into list rows and lets the landlord post or delete a reply on each one.
 * The model callbacks wrap every RoomComment in a RoomCommentItem and copy the model's
 * commentHandle flag. getView fills a recycled row through its cached view holder and labels the
 * action button "删除" or "回复". That label alone decides whether a click opens the delete or the
 * reply dialog. reply and deleteReply send HTTP requests through the shared ProgressUtils, and on
 * success update both the visible holder and the cached RoomComment's replies, so a later rebind
 * shows the same state.
 */
package com.raltalia.landlord.pages.room.comments.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltalia.common.adapter.BaseListAdapter;
import com.raltalia.common.model.Model;
import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;
import com.raltalia.common.utils.ToastUtils;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.CommonUserSimpleInfo;
import com.raltalia.landlord.beans.ReturnCommentReply;
import com.raltalia.landlord.beans.RoomComment;
import com.raltalia.landlord.beans.RoomCommentReply;
import com.raltalia.landlord.network.LandlordRequestFactory;
import com.raltalia.landlord.pages.order.activitys.OrderDetailActivity;
import com.raltalia.landlord.utils.DateUtil;
import com.raltalia.landlord.utils.ProgressUtils;
import com.raltalia.landlord.views.RemarkAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomCommentAdapter extends BaseListAdapter {

	private LayoutInflater layoutInflater;
	/**
	 * Rows read by getView by list position; a full reload replaces them and a later page appends
	 * to them.
	 */
	private ArrayList<RoomCommentItem> commentItems;
	private long roomId;
	/**
	 * One progress indicator shared by the reply and delete requests: opened in onStart, closed on
	 * failure, on delete success, or inside parseResponseData after a reply.
	 */
	private ProgressUtils pu;
	/**
	 * Copied from the model after every load; when false, every row hides its reply/delete button.
	 */
	private boolean commentHandle;

	public RoomCommentAdapter(Context context, long roomId) {
		super(context);

		this.commentItems = new ArrayList<RoomCommentItem>();
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.roomId = roomId;
		this.pu = new ProgressUtils(context);
	}

	@Override
	public void onModelDataDidChanged(Model model, Object[] objects) {
		// Cleared first so a reload replaces the rows instead of stacking a second copy after the
		// old ones.
		this.commentItems.clear();
		this.commentItems.addAll(this
				.itemsFromComments((RoomComment[]) objects));
		this.setItems(this.commentItems);
		// The cast assumes only a RoomCommentsModel drives this adapter; any other Model type
		// throws ClassCastException.
		RoomCommentsModel commentsModel = (RoomCommentsModel) model;
		commentHandle = commentsModel.getCommentHandle();
	}

	@Override
	public void onModelDidAppendObjects(Model model, Object[] objects) {
		// objects can be null when the model failed to parse a page; itemsFromComments then adds
		// nothing.
		this.commentItems.addAll(this
				.itemsFromComments((RoomComment[]) objects));
		RoomCommentsModel commentsModel = (RoomCommentsModel) model;
		commentHandle = commentsModel.getCommentHandle();
		
	}

	@Override
	public View createItemView(Object item, int i_position) {
		// Rows are built in getView, so this hook is never needed to produce a view.
		return null;
	}

	@Override
	public View getView(int i_position, View view, ViewGroup viewGroup) {
		// A holder is created only when a row is inflated; recycled rows reuse the holder from
		// their tag. Every field below is therefore reset explicitly, or a row would keep the
		// previous comment's state.
		if (view == null) {
			view = this.layoutInflater.inflate(R.layout.room_comment_page_item,
					null);
			RoomCommentViewHolder viewHolder = new RoomCommentViewHolder(view);
			view.setTag(viewHolder);
		}

		RoomCommentItem commentItem = this.commentItems.get(i_position);
		final RoomComment comment = commentItem.getComment();
		final RoomCommentViewHolder viewHolder = (RoomCommentViewHolder) view
				.getTag();

		CommonUserSimpleInfo user = comment.getUser();
		// Falls back to the literal "nick_name" when the comment carries no user.
		viewHolder.tvNickName.setText(String.format("%s",user!=null?user.getNickName():"nick_name"));

		// Reset to visible because setGoodCommentRate hides the view for a rate of 0 and never
		// shows it again.
		viewHolder.tvComment.setVisibility(View.VISIBLE);
		int commentRate = comment.getGoodCommentRate();
		setGoodCommentRate(viewHolder.tvComment, commentRate);
		// Check-in and check-out dates are joined by "至".
		viewHolder.tvLiveAndLeaveDate.setText(comment.getCheckinDate() + "至"
				+ comment.getCheckoutDate());

		// A whitespace-only content shows the placeholder text; getContent() must not return null
		// here.
		if (comment.getContent().trim().length() == 0) {
			viewHolder.tvLodgerCommentCotent.setText("该用户暂无评价内容");
		} else {
			viewHolder.tvLodgerCommentCotent.setText(comment.getContent());
		}

		// Cleared up front so a recycled row without a reply never shows an earlier row's reply
		// date.
		viewHolder.tvLandLordReplyDate.setText("");
		if (comment.getReplies() != null && comment.getReplies().length > 0) {
			// Only the first reply is displayed and treated as the landlord's reply.
			RoomCommentReply landlordReply = comment.getReplies()[0];
			viewHolder.layoutReplyView.setVisibility(View.VISIBLE);
			viewHolder.llReply.setBackgroundResource(R.drawable.reply_box_bg);
			viewHolder.tvLandLordReplyContent.setText(landlordReply
					.getContent());
			// createTime is in seconds. The long literal makes the product long, so 1,500,000,000
			// s becomes 1,500,000,000,000 ms with no int overflow.
			viewHolder.tvLandLordReplyDate.setText(String.format(
					"%s",
					DateUtil.getStringOfDate(new Date(landlordReply
							.getCreateTime()*1000L))));
		} else {
			viewHolder.layoutReplyView.setVisibility(View.GONE);
			// Removing the background drawable drops the reply box frame when there is no reply.
			viewHolder.llReply.setBackgroundDrawable(null);
		}

		viewHolder.tvTotal.setText(String.format("%s分", comment.getAmountScore()));
		viewHolder.tvXingjiabi.setText(String.format("%s分", comment.getCostPerformanceScore()));
		viewHolder.tvWeisheng.setText(String.format("%s分", comment.getHealthScore()));
		viewHolder.tvJiaotong.setText(String.format("%s分", comment.getTraffic()));
		viewHolder.tvHuanjing.setText(String.format("%s分", comment.getEnvironmentScore()));
		viewHolder.tvFuwu.setText(String.format("%s分", comment.getService()));
		viewHolder.tvCommentState.setText("");
		if(!commentHandle){
			viewHolder.btReplyOrDel.setVisibility(View.GONE);
		} else {
			viewHolder.btReplyOrDel.setVisibility(View.VISIBLE);
		}
		
		// The label is "删除" only when the first reply has non-empty content. A reply with empty
		// content, or no reply at all, gives "回复".
		if (comment.getReplies() != null && comment.getReplies().length > 0) {
			String reply =comment.getReplies()[0].getContent();
		    viewHolder.tvCommentState.setText(comment.getReplies()[0].getStateDesc());
		    if(!TextUtils.isEmpty(reply)){
		    	viewHolder.btReplyOrDel.setText("删除");
		    }else{
		    	 viewHolder.btReplyOrDel.setText("回复");
		    }
		}else{
			 viewHolder.btReplyOrDel.setText("回复");
		}
		
		// A new listener is attached on every bind, so it captures this row's current comment and
		// holder rather than those of an earlier recycled use.
		viewHolder.btReplyOrDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatch reads the button's current text. When parseResponseData or a delete
				// success relabels the button, the next click switches action without a rebind.
				if ("删除".equals(viewHolder.btReplyOrDel.getText())) {
					deleteReply(comment, viewHolder);

				} else if ("回复".equals(viewHolder.btReplyOrDel.getText())) {
					reply(comment,viewHolder);
					MobclickAgent.onEvent(getContext(), "comment_reply");
				}

			}
		});

		viewHolder.btOrderDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long orderId = comment.getOrderId();
				Intent intent = new Intent(getContext(),
						OrderDetailActivity.class);
				// The order id is passed to OrderDetailActivity as a String extra named "orderId".
				intent.putExtra("orderId", String.valueOf(orderId));
				getContext().startActivity(intent);
				MobclickAgent.onEvent(getContext(), "comment_check_order");
			}
		});

		return view;
	}

	/**
	 * A rate of 0 hides the view; getView makes it visible again before each call.
	 */
	private void setGoodCommentRate(TextView tvComment, int commentRate) {
		if (commentRate == 0) {
			tvComment.setVisibility(View.GONE);
		} else {
			String commentRates = getGoodCommentRate(commentRate);
			tvComment.setText(commentRates);
		}
	}

	/**
	 * 获得好评率得分
	 */
	public String getGoodCommentRate(int commentRate) {
		// For example, 95 becomes "(95分)".
		String commentStr = String.format("(%d分)", commentRate);
		return commentStr;
	}

	/**
	 * Holds one row's subviews, looked up once when the row is inflated and then reused through
	 * the view tag.
	 */
	public static class RoomCommentViewHolder {
		public TextView tvNickName;
		public TextView tvDate;
		public TextView tvComment;
        public TextView tvLiveAndLeaveDate;
        public TextView tvLodgerCommentCotent;
        public TextView tvLandLordReplyDate;
        public TextView tvLandLordReplyContent;
        public TextView tvTotal;
        public TextView tvXingjiabi;
        public TextView tvWeisheng;
        public TextView tvJiaotong;
        public TextView tvHuanjing;
        public TextView tvFuwu;
        public TextView tvCommentState;
        public View layoutReplyView;
        public View llReply;	
        public Button btOrderDetail;
        public Button btReplyOrDel;
        

		public RoomCommentViewHolder(View view) {
			this.tvNickName = (TextView) view
					.findViewById(R.id.tv_nickname);
			this.tvDate = (TextView) view.findViewById(R.id.tv_date);
			this.tvComment = (TextView) view
					.findViewById(R.id.tv_comment);
			this.tvLiveAndLeaveDate = (TextView) view.findViewById(R.id.tv_live_leave_date);
			this.tvLodgerCommentCotent = (TextView) view.findViewById(R.id.tv_lodger_comment_content);
			this.tvLandLordReplyDate = (TextView) view.findViewById(R.id.tv_landlord_reply_date);
			this.tvLandLordReplyContent = (TextView) view.findViewById(R.id.tv_landlord_reply_cotent);
			this.tvTotal = (TextView) view.findViewById(R.id.tv_total);
			this.tvXingjiabi = (TextView) view.findViewById(R.id.tv_xingjiabi);
			this.tvWeisheng = (TextView) view.findViewById(R.id.tv_weisheng);
			this.tvJiaotong = (TextView) view.findViewById(R.id.tv_jiaotong);
			this.tvHuanjing = (TextView) view.findViewById(R.id.tv_huanjing);
			this.tvFuwu = (TextView) view.findViewById(R.id.tv_fuwu);
			this.tvCommentState = (TextView) view.findViewById(R.id.tv_comment_state);
			this.layoutReplyView = view.findViewById(R.id.layout_reply);
			this.llReply = view.findViewById(R.id.ll_reply);
			this.btOrderDetail = (Button) view.findViewById(R.id.bt_order_detail);
            this.btReplyOrDel  =(Button) view.findViewById(R.id.reply_or_delete);
		}
	}

	/**
	 * A null array yields an empty list, so both model callbacks can pass a failed page through
	 * unchanged.
	 */
	private List<RoomCommentItem> itemsFromComments(RoomComment[] comments) {
		ArrayList<RoomCommentItem> theItems = new ArrayList<RoomCommentItem>();

		if (comments != null) {
			for (RoomComment aComment : comments) {
				RoomCommentItem aItem = new RoomCommentItem(aComment);
				theItems.add(aItem);
			}
		}
		return theItems;
	}

	/**
	 * Opens a text dialog limited to 200 characters. On confirm, empty input only shows a toast;
	 * otherwise the reply is sent. The dialog is dismissed only after the request succeeds or
	 * fails.
	 */
	private void reply(final RoomComment comment,final RoomCommentViewHolder viewHolder) {
		com.raltalia.landlord.views.RemarkAlertDialog.Builder customBuilder = new com.raltalia.landlord.views.RemarkAlertDialog.Builder(
				getContext());
		String name = "";
		if (comment.getUser() != null && !TextUtils.isEmpty(comment.getUser().getNickName())) {
			name = comment.getUser().getNickName();
		}
		// name stays empty when the user or the nickname is missing, giving "我对说:".
		customBuilder.setTitle("我对" + name + "说:");
		customBuilder.setHint("字数限制200字以内");
		customBuilder.setMaxLength(200);
		customBuilder.setMessage("");
		customBuilder.setPositiveButton("确定发布",
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, int which) {
						MobclickAgent.onEvent(getContext(), "comment_reply");
						String comment_content = ((RemarkAlertDialog) dialog)
								.getMessage();
						if (TextUtils.isEmpty(comment_content)) {
							ToastUtils.showShortToast(getContext(), "请输入回复内容");
						} else {
							// The request is keyed by the comment id and carries the typed text.
							HttpRequest request = LandlordRequestFactory
									.createReplyCommentsRequest(comment.getId(),comment_content);
							   
								request.setResponseHandler(new ApiResponseHandler() {
									@Override
									public void onStart() {
										super.onStart();
										if (pu != null) {
											pu.showProgress("请稍等...");
										}

									}

									@Override
									public void onSuccess(Object content) {
										super.onSuccess(content);
										JSONObject json = (JSONObject) content;
										try {
								        // The server's "data" field is handed to
								        // parseResponseData, which closes the progress indicator
								        // and updates both the row and the cached comment.
								        parseResponseData(json.getString("data"),viewHolder,comment);
										} catch (JSONException e) {
										 e.printStackTrace();
										}
										// Dismissed after the row has been updated, so the dialog
										// closes on the new state.
										dialog.dismiss();
									}

									@Override
									public void onFailure(Exception error) {
										super.onFailure(error);
										 if (pu != null) {
									        	pu.closeProgress();
									        } 
										dialog.dismiss();
										ToastUtils.showToast(getContext(),
												error.getLocalizedMessage());
									}
								});
								// The request runs on the application's shared HTTP engine, the
								// same one the model uses.
								request.start(LandlordApplication.getInstance()
										.getHttpEngine());

						}
					}
				});
		RemarkAlertDialog remarkDdialog = customBuilder.create();
		remarkDdialog.show();
	}

	

	/**
	 * Asks for confirmation, then deletes the comment's first reply, which is the one getView
	 * displays.
	 */
	private void deleteReply(final RoomComment comment,final RoomCommentViewHolder viewHolder) {
		AlertDialog.Builder bulder = new AlertDialog.Builder(getContext());
		bulder.setMessage("您确定要删除此回复吗?");
		bulder.setPositiveButton(getContext().getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("yyyy", "handle deleteReply..");
						if (comment != null && comment.getReplies().length > 0) {
							RoomCommentReply landlordReply = comment
									.getReplies()[0];
							// The server needs both the comment id and the id of the reply being
							// removed.
							HttpRequest request = LandlordRequestFactory
									.createDeleteReplyRequest(comment.getId(),landlordReply.getId());
						    request.setResponseHandler(new ApiResponseHandler() {
								
								@Override
								public void onStart() {
									super.onStart();
								     if (pu != null) {
								        	pu.showProgress("请稍等...");
								        }
								}

								@Override
								public void onSuccess(Object content) {
									super.onSuccess(content);
									 if (pu != null) {
								        	pu.closeProgress();
								        }
									  // Puts the row into the same no-reply state that getView's
									  // else branch produces, with the button back on "回复".
									  viewHolder.tvLandLordReplyContent.setText("");
									  viewHolder.tvCommentState.setText("");
									  viewHolder.layoutReplyView.setVisibility(View.GONE);
									  viewHolder.llReply.setBackgroundDrawable(null);
									  viewHolder.btReplyOrDel.setText("回复");
									  // The cached comment drops the reply too, so a rebound row stays without it.
									  comment.setReplies(null);
								}
							
									@Override
									public void onFailure(Exception error) {
										super.onFailure(error);
										if (pu != null) {
								        	pu.closeProgress();
								        }
										ToastUtils.showToast(getContext(), error.getLocalizedMessage());
									}
								});
							request.start(LandlordApplication.getInstance()
											.getHttpEngine());
						}
					}
				}).setNegativeButton(getContext().getString(android.R.string.cancel), null);
		bulder.show();
	}
	
	/**
	 * Parses the reply-response JSON with Gson. When it holds a reply item, that item becomes the
	 * comment's only reply, so rebinding shows it without another request. The row then shows the
	 * reply's state, content and date, and the button turns to "删除" if the content is non-empty.
	 * Without an item, the reply area is hidden and the button reads "回复".
	 */
	protected void parseResponseData(String content,RoomCommentViewHolder viewHolder,RoomComment comment) {
		 if (pu != null) {
	        	pu.closeProgress();
	        }
		Gson gson = new Gson();
		ReturnCommentReply reCommentReply = gson.fromJson(content,
				ReturnCommentReply.class);	
		boolean hasReply = reCommentReply != null && reCommentReply.getRepliesItem() != null;
		if (comment != null && hasReply) {
			comment.setReplies(new RoomCommentReply[]{reCommentReply.getRepliesItem()}); // 将数据缓存，再次进来不需要请求直接显示
		}						
		// reply is null when there is no item, and TextUtils.isEmpty treats null as empty, which
		// selects "回复".
		String reply = hasReply ? reCommentReply.getRepliesItem().getContent() : null;
		viewHolder.tvCommentState.setText(hasReply ? reCommentReply.getRepliesItem().getStateDesc() : "");		
		
		if(!TextUtils.isEmpty(reply)){ //点击回复布局上显示删除
	    	viewHolder.btReplyOrDel.setText("删除");
	    }else{
	    	viewHolder.btReplyOrDel.setText("回复");
	    }
	
		 if (reCommentReply == null || reCommentReply.getRepliesItem() == null) {
			 viewHolder.layoutReplyView.setVisibility(View.GONE);
			 viewHolder.llReply.setBackgroundDrawable(null);
			} else {
				viewHolder.layoutReplyView.setVisibility(View.VISIBLE);
				viewHolder.llReply.setBackgroundResource(R.drawable.reply_box_bg);
				viewHolder.tvLandLordReplyContent.setText(reply);
				viewHolder.tvLandLordReplyDate.setText(String.format("%s",
									DateUtil.getStringOfDate(new Date(reCommentReply.getRepliesItem()
											.getCreateTime()*1000L)))); 
			}
	
	   
	}
	
}
