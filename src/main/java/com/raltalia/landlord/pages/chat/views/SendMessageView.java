/*
 * Renders one sent chat message row with its text, avatar and send state: a spinner while
 * uploading, a retry icon on failure and neither on success. The bound ChatMessageItem pushes
 * status changes through one listener instance that setItem moves from the old item to the new
 * one, so an earlier item can no longer change this row. Tapping the retry icon marks the item
 * UPLOADING and hands its message to the owner's OnResendMessageListener. For room
 * recommendations, the link tail of the text is coloured blue and a tap opens it in
 * WebViewActivity.
 */
package com.raltalia.landlord.pages.chat.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltalia.landlord.R;
import com.raltalia.landlord.app.LandlordApplication;
import com.raltalia.landlord.beans.ChatMessage;
import com.raltalia.landlord.pages.chat.data.ChatMessageItem;
import com.raltalia.landlord.pages.chat.data.ListViewItem;
import com.raltalia.landlord.ui.WebViewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class SendMessageView extends BaseItemView {

    private Context context;

    private TextView tvChatContent;

    private ImageView ivUserAvtar;

    private ImageView ivStateIcon;

    private ProgressBar pb;

    /**
     * Created once per view and compared by identity in setItem, so it must not be replaced.
     */
    private MessageStatusChangedListener messageStatusChangedListener = new MessageStatusChangedListener();

    private String sendContext;

    private OnResendMessageListener onResendMessageListener;

    public OnResendMessageListener getOnResendMessageListener() {
        return onResendMessageListener;
    }

    public void setOnResendMessageListener(OnResendMessageListener listener) {
        this.onResendMessageListener = listener;
    }

    /**
     * The row's owner implements this to resend a failed message. The row only reports the tap.
     */
    public interface OnResendMessageListener {
        void onResendMessage(ChatMessage chatMessage);
    }

    /**
     * Only this constructor inflates chatting_item_msg_sender and binds the views that update and
     * setState use.
     */
    public SendMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_sender, this, true);

        initView();
    }

    public SendMessageView(Context context) {
        super(context);
    }

    private void initView() {
        tvChatContent = (TextView) findViewById(R.id.chat_content);
        ivUserAvtar = (ImageView) findViewById(R.id.user_avtar);
        ivStateIcon = (ImageView) findViewById(R.id.iv_state_icon);
        ivStateIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The status is set to UPLOADING before the callback. With no listener set, the
                // item stays UPLOADING and nothing resends it.
                ChatMessageItem item = (ChatMessageItem) getItem();
                item.setMessageStatus(ChatMessage.MessageStatus.UPLOADING);
                if (onResendMessageListener != null) {
                    onResendMessageListener.onResendMessage(item.getMessage());
                }
            }
        });

        pb = (ProgressBar) findViewById(R.id.send_progressbar);
    }

    @Override
    public void setItem(ListViewItem item) {
        // Rebinding the same item returns early, so the avatar, text and listener aren't redone.
        if (item == getItem())
            return;

        if (getItem() != null) {
            ChatMessageItem chatMessageItem = (ChatMessageItem) getItem();
            // The listener is detached only if the old item still points at this view's listener,
            // so one that another row attached in the meantime survives.
            if (chatMessageItem.getOnMessageStatusChangeListener() == messageStatusChangedListener) {
                chatMessageItem.setOnMessageStatusChangeListener(null);
            }
        }

        super.setItem(item);

        update((ChatMessageItem) item);

    }

    /**
     * 更新当前Chat的显示状况
     *
     * @param chatMessageItem
     */
    private void update(ChatMessageItem chatMessageItem) {
        // Attached before the status is read, so later changes reach setState through
        // MessageStatusChangedListener.
        chatMessageItem.setOnMessageStatusChangeListener(messageStatusChangedListener);

        ChatMessage.MessageStatus messageStatus = chatMessageItem.getMessageStatus();

        // ivUserAvtar.setTag表示当前view绑定的图片的url
        String ivAvtarTag = (String) ivUserAvtar.getTag();

        // The same rule as the received row applies: the load runs only for a non-empty URL and an
        // untagged view.
        if (!TextUtils.isEmpty(chatMessageItem.getUserHeadImageUrl()) && TextUtils.isEmpty(ivAvtarTag)) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_avtar).showImageOnFail(R.drawable.default_avtar).resetViewBeforeLoading().cacheOnDisc().cacheInMemory().imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer()).build();
            LandlordApplication.imageLoader.displayImage(chatMessageItem.getUserHeadImageUrl(), ivUserAvtar, options);
            ivUserAvtar.setTag(chatMessageItem.getUserHeadImageUrl());
        }

        // 房源推荐消息中的链接部分标为蓝色
        if(chatMessageItem.getMessage().getMessageType().equals(ChatMessage.MessageType.ROOM_RECOMMEND)) {
            SpannableStringBuilder sb = new SpannableStringBuilder(chatMessageItem.getMessageContent());
            // The blue span runs from the first occurrence of the recommend URL to the end of the
            // text. For example, with content of length 30 and the URL starting at index 12, the
            // span covers 12 to 30. The URL must occur in the content, because indexOf returns -1
            // otherwise and setSpan rejects a negative start.
            sb.setSpan(new ForegroundColorSpan(Color.BLUE), chatMessageItem.getMessageContent().indexOf(chatMessageItem.getRecommendRoomUrl()), chatMessageItem.getMessageContent().length(),
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tvChatContent.setText(sb);
        }else
            tvChatContent.setText(chatMessageItem.getMessageContent());
        tvChatContent.requestLayout();

        // The listener is set again on every bind and reads getItem() at tap time, so it always
        // acts on the item currently bound.
        tvChatContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatMessageItem item = (ChatMessageItem) getItem();
                if (item.getMessage().getMessageType() == ChatMessage.MessageType.ROOM_RECOMMEND) {
                    Intent intent = new Intent(LandlordApplication.getCurrentActivity(),
                            WebViewActivity.class);
                    intent.putExtra("extra_url", item.getRecommendRoomUrl());
                    // The activity is started from the current activity, and CLEAR_TOP clears any
                    // activities above an existing WebViewActivity in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    LandlordApplication.getCurrentActivity().startActivity(intent);
                }
            }
        });

        // The status read above is applied now. Later changes arrive through the listener.
        setState(messageStatus);

    }

    /**
     * INVISIBLE on success keeps the icon's space so the bubble doesn't shift. Any status other
     * than these three leaves both views unchanged.
     */
    private void setState(ChatMessage.MessageStatus messageStatus) {
        if (messageStatus.equals(ChatMessage.MessageStatus.SUCCESS)) {
            ivStateIcon.setVisibility(View.INVISIBLE);
            pb.setVisibility(View.GONE);
        } else if (messageStatus.equals(ChatMessage.MessageStatus.FAILED)) {
            ivStateIcon.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        } else if (messageStatus.equals(ChatMessage.MessageStatus.UPLOADING)) {
            ivStateIcon.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }
    }

    private class MessageStatusChangedListener implements ChatMessageItem.OnMessageStatusChangeListener {

        @Override
        public void onMessageStatusChange(ChatMessage.MessageStatus messageStatus) {
            setState(messageStatus);
        }

    }

}
