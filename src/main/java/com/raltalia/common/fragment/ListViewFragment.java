/*
 * Shows a model's data in a pull-to-refresh list and keeps the list in step with the model. The
 * subclass supplies the adapter through setAdapter before the view is created; onCreateView then
 * connects the list to that adapter and registers this fragment as its refresh, click and adapter
 * listener. Pull-to-refresh and load-more call the model's loadData and loadMoreData after
 * checking the network connection. Model callbacks stop the list's spinners, decide whether more
 * can be loaded, and forward each data change to the adapter followed by notifyDataSetChanged. The
 * MODEL state is shown or hidden through the list's visibility, and other state views take the
 * list's layout params.
 */
package com.raltalia.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.raltalia.common.BaseApplication;
import com.raltalia.common.R;
import com.raltalia.common.adapter.BaseListAdapter;
import com.raltalia.common.model.Model;
import com.raltalia.common.utils.AppUtils;
import com.raltalia.common.views.RefreshListView;

public class ListViewFragment<T> extends ModelFragment<T> implements RefreshListView.IRefreshListViewListener, BaseListAdapter.ListAdapterListener {

    protected ViewGroup containerView;
    protected RefreshListView listView;
    protected BaseListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root takes no layout params from the passed container.
        containerView = (ViewGroup) inflater.inflate(getFragmentContentResourceId(), null, false);
        listView = (RefreshListView) containerView.findViewById(R.id.lv_pull_refresh);
        // Load-more starts off and is switched on only once a finished load reports more data.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(getAdapter());
        listView.setRefreshListViewListener(this);
        listView.setOnItemClickListener(new RefreshListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Negative positions are ignored before the item is looked up.
                if (position >= 0) {
                    onClickListItem(getAdapter().getItem(position), position);
                }
            }
        });

        // getAdapter must be non-null here, so setAdapter has to be called before the view is
        // created.
        getAdapter().setAdapterListener(this);
        return containerView;
    }

    /**
     * Subclasses may return another layout, which must still contain a RefreshListView with id
     * lv_pull_refresh.
     */
    protected int getFragmentContentResourceId() {
        return R.layout.base_listview_fragment;
    }

    public BaseListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseListAdapter adapter) {
        this.adapter = adapter;
    }


    public RefreshListView getListView() {
        return listView;
    }

    @Override
    public ViewGroup getContainer() {
        return containerView;
    }

    public void setListView(RefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void reload() {
        super.reload();

        // The list scrolls to the top and starts the header refresh only when data already exists
        // and pull-refresh is on.
        if (getModel().isDataLoaded() && getListView().getPullRefreshEnable()) {
            getListView().setSelection(0);//滚动到顶部
            getListView().startRefreshNoSound();
        }
    }

    @Override
    public void onRefresh() {
        // Without a connection, the refresh header is stopped, a short toast asks the user to
        // check the network, and no load starts.
        if (!AppUtils.isNetworkConnected(BaseApplication.getContext())) {
            getListView().stopRefresh();
            Toast.makeText(BaseApplication.getContext(), "网络连接失败，请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        getModel().loadData();
        // Load-more is disabled during the reload; onModelDidFinishLoad sets it again from
        // hasMoreData.
        getListView().setPullLoadEnable(false);
    }

    @Override
    public void onLoadMore() {
        if (!AppUtils.isNetworkConnected(BaseApplication.getContext())) {
            // Both spinners are stopped so the list does not stay in a loading state while
            // offline.
            getListView().stopRefresh();
            getListView().stopLoadMore();
            return;
        }
        getModel().loadMoreData();
    }

    @Override
    protected View showViewOfState(FragmentViewState state) {
        View v = super.showViewOfState(state);

        if (state == FragmentViewState.MODEL) {
            listView.setVisibility(View.VISIBLE);
        }

        if (v != null) {
            // Gives the state view the list's layout params so it fills the list's place in the
            // container.
            v.setLayoutParams(listView.getLayoutParams());
        }
        return v;
    }

    @Override
    protected void hideViewOfState(FragmentViewState state) {
        super.hideViewOfState(state);

        if (state == FragmentViewState.MODEL) {
            // Besides removing any cached MODEL view, hiding MODEL sets the list itself to GONE.
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onModelDidFinishLoad(Model model) {
        super.onModelDidFinishLoad(model);
        getListView().stopRefresh();
        // For example, a model with further pages turns load-more back on, and one without leaves
        // it off.
        getListView().setPullLoadEnable(model.hasMoreData());
    }

    @Override
    public void onModelDidFailedLoad(Model model, Exception error) {
        super.onModelDidFailedLoad(model, error);
        getListView().stopRefresh();
        // A failure ends both a refresh and a load-more, whichever was running.
        getListView().stopLoadMore();
    }

    @Override
    public void onModelDataDidChanged(Model model, T[] objects) {
        // Each model change is first applied by the adapter and then the list is redrawn; with no
        // adapter the change is ignored.
        if (getAdapter() != null) {
            getAdapter().onModelDataDidChanged(model, objects);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onModelDidUpdateObject(Model model, T obj, int idx) {
        if (getAdapter() != null) {
            getAdapter().onModelDidUpdateObject(model, obj, idx);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onModelDidInsertObject(Model model, T obj, int idx) {
        if (getAdapter() != null) {
            getAdapter().onModelDidInsertObject(model, obj, idx);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onModelDidDeleteObject(Model model, T obj, int idx) {
        if (getAdapter() != null) {
            getAdapter().onModelDidDeleteObject(model, obj, idx);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onModelDidAppendObjects(Model model, T[] objects) {
        if (getAdapter() != null) {
            getAdapter().onModelDidAppendObjects(model, objects);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Empty hooks for subclasses; per-row work at creation and before display goes here.
     */
    @Override
    public void onAdapterCreateView(View view, Object obj, int idx) {
    }

    @Override
    public void onAdapterWillDisplayView(View view, Object obj, int idx) {
    }

    /**
     * Called with the adapter's item at the clicked position, which is null past the end of the
     * items.
     */
    protected void onClickListItem(Object obj, int position) {
    }
}
