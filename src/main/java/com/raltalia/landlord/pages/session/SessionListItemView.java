/*
 * Draws one session row: avatar, user name, relative time, last message and an unread badge. The
 * attribute-set constructor, used when the row is inflated from a layout, inflates the row layout
 * into itself and looks up its child views. update then fills those views from a SessionListItem
 * each time the adapter binds the row.
 */
package com.raltalia.landlord.pages.session;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltalia.common.utils.DateUtil;
import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class SessionListItemView extends LinearLayout {
    private ImageView ivUserHead;
    private TextView tvUserName;
    private TextView tvMessageContent;
    private TextView tvUnreadMessageCount;
    private TextView tvTime;
    private Context context;

    public SessionListItemView(Context context) {
        super(context);
        this.context = context;
    }

    public SessionListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Attaches the row layout to this view, so the lookups in initView find its children.
        LayoutInflater.from(context).inflate(R.layout.session_list_item, this, true);

        initView();
    }

    private void initView() {
        ivUserHead = (ImageView) findViewById(R.id.session_list_item_user_head_image);
        tvUserName = (TextView) findViewById(R.id.session_list_item_user_name);
        tvMessageContent = (TextView) findViewById(R.id.session_list_item_message_content);
        tvUnreadMessageCount = (TextView) findViewById(R.id.session_list_item_unread_message_count);
        tvTime = (TextView) findViewById(R.id.session_list_item_time);
    }


    public void update(SessionListItem item) {
        String imageUrl = item.getUserHeadImageUrl();
        // Without a URL no image load starts and the image view is left as it is.
        if (!TextUtils.isEmpty(imageUrl)) {
            // Shows the default avatar for an empty URI or a failed load and clears the view
            // before loading, so a recycled row does not keep the old picture. Images are cached
            // in memory and on disk and decoded as RGB_565, 2 bytes per pixel instead of 4.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.default_avtar)
                    .showImageOnFail(R.drawable.default_avtar)
                    .resetViewBeforeLoading()
                    .cacheOnDisc()
                    .cacheInMemory()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            LandlordApplication.imageLoader.displayImage(imageUrl, ivUserHead, options);
        }

        tvUserName.setText(item.getUserName());
        tvTime.setText(DateUtil.getRelativeDateTime(item.getUpdateTime()));
        tvMessageContent.setText(item.getMessageContent());
        updateUnreadMessageCount(item.getUnreadMessageCount());
    }

    private void updateUnreadMessageCount(long unreadMessageCount) {
        // Shows the badge only for positive counts, e.g. 3 shows "3"; zero or less hides it with
        // GONE, so it takes no space.
        if (unreadMessageCount > 0) {
            tvUnreadMessageCount.setText(String.valueOf(unreadMessageCount));
            tvUnreadMessageCount.setVisibility(View.VISIBLE);
        } else {
            tvUnreadMessageCount.setVisibility(View.GONE);
        }
    }
}
