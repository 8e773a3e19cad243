package libs;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.raltalia.common.R;

/**
 * Stand-in for the load-more footer row of the XListView the app bundled in the package libs.
 * It shows the common library's list footer (the "load more" hint and its spinner).
 */
public class XListViewFooter extends LinearLayout {

    public XListViewFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.refresh_listview_footer, this, true);
    }
}
