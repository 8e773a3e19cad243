package com.raltalia.landlord.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that moves by one item per fling, however fast the fling is, so the recommend cards in
 * the chat page through one at a time.
 */
public class MayiGallery extends Gallery {

    public MayiGallery(Context context) {
        super(context);
    }

    public MayiGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MayiGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A fling to the left shows the next item, a fling to the right the previous one, as the
     * arrow keys do.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        return true;
    }
}
