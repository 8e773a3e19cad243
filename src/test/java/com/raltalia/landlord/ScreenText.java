/*
 * Walks an Activity's view tree depth-first from the window's decor view. It collects the
 * non-empty text of each TextView that is VISIBLE and has an on-screen rectangle, in tree order.
 */
package com.raltalia.landlord;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/** Collects the texts a person would see on an Activity's screen. */
public final class ScreenText {
    private ScreenText() { }

    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // This check runs before any children are visited, so a hidden or off-screen parent drops
        // its whole subtree, even children that are marked VISIBLE.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
