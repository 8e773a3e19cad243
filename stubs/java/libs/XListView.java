package libs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for the XListView pull-to-refresh list the app bundled in the package libs (not on Maven
 * Central). Written from the app's calls only: a plain ListView whose load-more footer
 * (XListViewFooter) is shown or hidden by setPullLoadEnable. Pull-to-refresh is not part of the
 * stand-in, since the app switches it off.
 */
public class XListView extends ListView {

    private XListViewFooter footerView;
    private boolean pullLoadEnable = false;

    public XListView(Context context) {
        super(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * No pull-to-refresh header in this stand-in: nothing to switch.
     */
    public void setPullRefreshEnable(boolean enable) {
    }

    /**
     * Adds the load-more footer as the list's last row, or removes it.
     */
    public void setPullLoadEnable(boolean enable) {
        if (enable == pullLoadEnable) {
            return;
        }
        pullLoadEnable = enable;
        if (enable) {
            if (footerView == null) {
                footerView = new XListViewFooter(getContext());
            }
            addFooterView(footerView);
        } else if (footerView != null) {
            removeFooterView(footerView);
        }
    }
}
