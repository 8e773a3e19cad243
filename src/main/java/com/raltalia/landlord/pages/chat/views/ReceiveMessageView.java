/*
 * Renders one received chat message row. setItem writes the text and starts loading the sender's
 * avatar, and the ImageView's tag records the URL already requested, so the load happens once per
 * view.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.pages.chat.data.ChatMessageItem;
import com.raltalia.landlord.pages.chat.data.ListViewItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ReceiveMessageView extends BaseItemView {

	private Context context;

	private TextView tvChatContent;

	private ImageView ivUserAvtar;

	public ReceiveMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_receiver, this, true);

		initView();
	}

	public ReceiveMessageView(Context context) {
		super(context);
		this.context = context;
	}

	private void initView() {
		tvChatContent = (TextView) findViewById(R.id.chat_content);
		ivUserAvtar = (ImageView) findViewById(R.id.user_avtar);
	}

	@Override
	public void setItem(ListViewItem item) {
		super.setItem(item);

		// Only ChatMessageItem is accepted; any other ListViewItem fails this cast.
		ChatMessageItem chatMessageItem = (ChatMessageItem) item;

		tvChatContent.setText(chatMessageItem.getMessageContent());
		tvChatContent.requestLayout();

		// ivUserAvtar.setTag表示当前view绑定的图片的url
		String ivAvtarTag = (String) ivUserAvtar.getTag();

		// The avatar loads only when the item has a URL and the view carries no tag yet. A view
		// that already holds a tag keeps its current image, whatever URL a later item brings.
		if (TextUtils.isEmpty(chatMessageItem.getUserHeadImageUrl()) || !TextUtils.isEmpty(ivAvtarTag))
			return;

		// The default avatar covers both an empty URI and a failed load. RGB_565 uses two bytes
		// per pixel, and EXACTLY scales the bitmap to the view's size.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avtar).showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading().cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
		LandlordApplication.imageLoader.displayImage(chatMessageItem.getUserHeadImageUrl(), ivUserAvtar, options);

		// The tag is set right after the request so that later binds of this view skip loading.
		ivUserAvtar.setTag(chatMessageItem.getUserHeadImageUrl());
	}

}
