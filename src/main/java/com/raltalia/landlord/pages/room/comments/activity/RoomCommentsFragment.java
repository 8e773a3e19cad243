/*
 * A comment list for one room, shown as a fragment. It builds a RoomCommentsModel for the room and
 * shows a header of rating progress bars above the list. onCreateView wires the adapter and list,
 * and createModel supplies the model. After each load, onModelDidFinishLoad shows or hides the
 * rating header and the list footer tip.
 */
package com.raltalia.landlord.pages.room.comments.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalia.common.adapter.BaseListAdapter;
import com.raltalia.common.fragment.ListViewFragment;
import com.raltalia.common.model.Model;
import com.raltalia.common.views.RefreshListView;
import com.raltalia.landlord.R;
import com.raltalia.landlord.beans.RoomComment;
import com.raltalia.landlord.pages.room.comments.data.RoomCommentAdapter;
import com.raltalia.landlord.pages.room.comments.data.RoomCommentsModel;

/**
 * 房源评价模块-评论列表
 * 
 */
@SuppressLint("ValidFragment")
public class RoomCommentsFragment extends ListViewFragment<RoomComment> {

	private PopupWindow popupWindow;
	private RoomCommentAdapter commentsAdapter;
	private RoomCommentsModel commentModel;

	private TextView tvTotalComment;
	private View emptyView;
	private ViewGroup layoutTopView;
	private View rootView;
	private TextView tvTitle;
	private Button btnLeft;
	
	private ProgressBar pbTotalComment;
	private ProgressBar pbHealth;
	private ProgressBar pbTraffic;
	private ProgressBar pbEnvironment;
	private ProgressBar pbService;
	private ProgressBar pbXjb;
	/**
	 * Passed to both the adapter and the model, so it must be set by the three-argument
	 * constructor.
	 */
	private long roomId;
	private int total;
	private int sucOrders;
	/**
	 * Leaves roomId at 0.
	 */
	public RoomCommentsFragment() {

	}
	
	public RoomCommentsFragment(long roomId, int total, int sucOrders){
		this.roomId = roomId;
		this.total = total;
		this.sucOrders = sucOrders;
	}

	/**
	 * The adapter is created before the list asks getAdapter for it. Pull-to-refresh is on and
	 * load-more is off.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		commentsAdapter = new RoomCommentAdapter(getActivity(), roomId);
		containerView = (ViewGroup)inflater.inflate(R.layout.room_comment_fragment, null, false);
		listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setAdapter(getAdapter());
		listView.setRefreshListViewListener(this);
		getAdapter().setAdapterListener(this);
		
		tvTotalComment = (TextView) containerView.findViewById(R.id.tv_total_comment);
		
		layoutTopView = (ViewGroup) containerView.findViewById(R.id.layout_top_view);
		pbTotalComment = (ProgressBar) containerView.findViewById(R.id.pb_total_comment);
		pbHealth = (ProgressBar) containerView.findViewById(R.id.pb_health);
		pbTraffic = (ProgressBar) containerView.findViewById(R.id.pb_traffic);
		pbEnvironment = (ProgressBar) containerView.findViewById(R.id.pb_environment);
		pbService = (ProgressBar) containerView.findViewById(R.id.pb_service);
		pbXjb = (ProgressBar) containerView.findViewById(R.id.pb_xjb);
		
		return containerView;
	}
	
	/**
	 * Replaces the default empty icon and text with a "no comments" message.
	 */
	@Override
	protected void configEmptyView(View v) {
		super.configEmptyView(v);
		ImageView icon = (ImageView) v.findViewById(R.id.iv_model_fragment_empty_icon);
		TextView title = (TextView) v.findViewById(R.id.tv_model_fragment_empty_title);
		icon.setBackgroundResource(R.drawable.order_is_null);
		title.setText("该房源暂无评价 ");
	}

	/**
	 * Reads roomId, so the fragment must be built with the three-argument constructor.
	 */
	@Override
	protected void createModel() {
		commentModel = new RoomCommentsModel(roomId);
		setModel(commentModel);
	}

	/**
	 * Returns null until onCreateView has run.
	 */
	@Override
	public BaseListAdapter getAdapter() {
		return commentsAdapter;
	}
	
	/**
	 * The header is hidden when rating or comments are missing, or when all six scores are 0.
	 * Otherwise each bar takes one score.
	 */
	@Override
	public void onModelDidFinishLoad(Model model) {
		super.onModelDidFinishLoad(model);
		
		RoomCommentsModel curModel = (RoomCommentsModel) model;
		if (curModel.getRating()==null || curModel.getComments()==null) {
			layoutTopView.setVisibility(View.GONE);
		} else if(curModel.getRating().getOverallScore()==0 && 
				curModel.getRating().getSanitationScore()==0 &&
				curModel.getRating().getLocationScore()==0 &&
				curModel.getRating().getDescriptionScore()==0 &&
				curModel.getRating().getSecurityScore()==0 &&
				curModel.getRating().getPerformanceScore()==0){
			layoutTopView.setVisibility(View.GONE);
		} else {
			layoutTopView.setVisibility(View.VISIBLE);
			
			pbTotalComment.setProgress(curModel.getRating().getOverallScore());
			pbHealth.setProgress(curModel.getRating().getSanitationScore());
			pbTraffic.setProgress(curModel.getRating().getLocationScore());
			pbEnvironment.setProgress(curModel.getRating().getDescriptionScore());
			pbService.setProgress(curModel.getRating().getSecurityScore());
			pbXjb.setProgress(curModel.getRating().getPerformanceScore());
		}
		
		// With a total of 20 and 20 loaded, the "no more" footer tip is shown. With 30 in total it
		// is hidden.
		if(commentModel!=null){
			if(commentModel.getTotalCount()<=commentModel.getCount()){
				//没有更多
				listView.setShowFootTip(true);
				listView.showFootTips();
			}else{
				//有更多
				listView.setShowFootTip(false);
				listView.hideFootTips();
			}
		}
	}
}
