/*
 * Shows an AbstractModel's data in a fragment and switches between four state views: model
 * content, loading, error and empty. The fragment registers itself as the model's listener in
 * setModel. The model's start, finish, failure and data-changed callbacks reach updateView through
 * invalidateView, but only while the fragment is started. updateView lazily creates the model and
 * recomputes which state views to show or hide from the model's loaded and loading flags plus the
 * last load error. It then asks the model to reload if its data is outdated, and loads are
 * cancelled when the view is destroyed or the fragment detached.
 */
package com.raltalia.common.fragment;

import android.view.View;

import com.raltalia.common.R;
import com.raltalia.common.model.AbstractModel;
import com.raltalia.common.model.Model;
import com.raltalia.common.model.ModelListener;
import com.raltalia.common.utils.ToastUtils;

public class ModelFragment<T> extends BaseFragment implements ModelListener<T>
{
    /**
     * True from onStart until onStop; model callbacks only touch the views while it is set, and
     * onStart calls updateView to catch up on anything missed while stopped.
     */
    protected boolean isViewAppearing;

    private AbstractModel<T> model;
    /**
     * Last failure reported by the current model; cleared by setModel, reload and a finished load,
     * and while it is set and no data is loaded the error view is shown.
     */
    private Exception modelError;
    /**
     * Tracks which state views are currently shown, so each is shown or hidden only when its state
     * changes.
     */
    private ModelViewState viewState = new ModelViewState();

    public ModelFragment()
    {

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cancelling here stops a pending load from calling back into a fragment whose views are
        // gone; the resulting cancel callback is ignored below.
        if(model != null)
            model.cancelLoad();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        if(model != null)
            model.cancelLoad();
    }

    /**
     * Lazily asks createModel for a model; if the override does not call setModel this still
     * returns null.
     */
    public Model getModel()
    {
        if(model == null)
            createModel();
        return model;
    }

    /**
     * 设置model，并开始加载model
     * @param model
     */
    public void setModel(AbstractModel<T> model)
    {
        // Re-setting the same instance does nothing, so it does not trigger a second load. The old
        // model is unhooked so its late callbacks are not received, then refresh starts loading
        // the new one or redraws.
        if(this.model != model)
        {
            if(this.model != null)
                this.model.removeListener(this);
            this.model = model;
            this.model.addListener(this);
            modelError = null;
            refresh();
        }
    }

    public void refresh()
    {
        // Three cases: nothing loaded and nothing running starts a load; loaded, idle, outdated
        // and with no stored error also reloads; otherwise the views are only redrawn if visible.
        // Starting a load does not redraw here, the model's start callback does.
        boolean loading = model.isLoadingData();
        boolean loaded = model.isDataLoaded();
        if (!loading && !loaded)
            model.loadData();
        else if (!loading && shouldReload())
            model.loadData();
        else if (isViewAppearing)
            updateView();
    }

    public void reload()
    {
        // Clearing the error first lets shouldReload allow outdated reloads again and lets the
        // next redraw hide the error view.
        modelError = null;
        model.loadData();
    }

    public void reloadIfNeeded()
    {
        // Unlike shouldReload this ignores modelError, so an outdated model is reloaded even after
        // a failure; a load already running is left alone.
        if (!model.isDataOutdated() || model.isLoadingData())
            return;

        model.loadData();
    }

    protected boolean shouldReload()
    {
        // A stored error blocks the automatic reload in refresh, so a failing load is not retried
        // on every refresh until reload clears it.
        return modelError == null && model.isDataOutdated();
    }

    protected boolean canShowModel()
    {
        // Subclasses return false to keep the model view hidden even when data is loaded; then
        // none of the four state views is shown, since the empty view also needs unloaded data.
        return true;
    }

    public void updateView()
    {
        // Guards against re-entry: createModel may call setModel, whose refresh calls updateView
        // again while this call is still running.
        if(viewState.isUpdatingView())
            return;

        viewState.setUpdatingView(true);
        getModel();
        updateViewStates();
        viewState.setUpdatingView(false);

        // Runs after the flag is cleared, so the redraws caused by a load it starts are not
        // skipped.
        reloadIfNeeded();
    }

    /**
     * Hook for subclasses to build the model and pass it to setModel.
     */
    protected void createModel()
    {

    }

    protected void updateViewStates()
    {
        // Each showX flag is set only on a hidden-to-shown change, and the views are shown after
        // all hides have run, in the order model, empty, error, loading.
        boolean showModel = false;
        boolean showLoading = false;
        boolean showError = false;
        boolean showEmpty = false;

        // Example: data loaded and canShowModel true on the first pass gives showModel true,
        // loading and error stay hidden, and empty is skipped because the model is now marked as
        // showing.
        if(model != null && model.isDataLoaded())
        {
            if(canShowModel())
            {
                if(!viewState.isShowingModel())
                    showModel = true;
                viewState.setShowingModel(true);
            }
            else
            {
                if(viewState.isShowingModel())
                {
                    hideViewOfState(FragmentViewState.MODEL);
                    viewState.setShowingModel(false);
                }
            }
        }
        else
        {
            if(viewState.isShowingModel())
            {
                hideViewOfState(FragmentViewState.MODEL);
                viewState.setShowingModel(false);
            }
        }

        // Loading is shown only while there is no data yet; a reload over loaded data keeps the
        // model view instead.
        if(model.isLoadingData() && !model.isDataLoaded())
        {
            if(!viewState.isShowingLoading())
                showLoading = true;
            viewState.setShowingLoading(true);
        }
        else
        {
            if(viewState.isShowingLoading())
            {
                hideViewOfState(FragmentViewState.LOADING);
                viewState.setShowingLoading(false);
            }
        }

        // The error view is shown only when there is no data to fall back on; with loaded data a
        // failure is reported by the toast alone.
        if(modelError != null && !model.isDataLoaded())
        {
            if(!viewState.isShowingError())
                showError = true;
            viewState.setShowingError(true);
        }
        else
        {
            if(viewState.isShowingError())
            {
                hideViewOfState(FragmentViewState.ERROR);
                viewState.setShowingError(false);
            }
        }

        // Reads the flags already updated in this pass, so empty appears only when nothing else is
        // showing and data is not loaded, e.g. not loaded, not loading and no stored error.
        if(!viewState.isShowingLoading() && !viewState.isShowingModel()
                && !viewState.isShowingError() && !model.isDataLoaded())
        {
            if(!viewState.isShowingEmpty())
                showEmpty = true;
            viewState.setShowingEmpty(true);
        }
        else
        {
            if(viewState.isShowingEmpty())
            {
                hideViewOfState(FragmentViewState.EMPTY);
                viewState.setShowingEmpty(false);
            }
        }

        if(showModel)
        {
            showViewOfState(FragmentViewState.MODEL);
            viewState.setShowingModel(true);
        }

        if(showEmpty)
        {
            showViewOfState(FragmentViewState.EMPTY);
            viewState.setShowingEmpty(true);
        }

        if(showError)
        {
            showViewOfState(FragmentViewState.ERROR);
            viewState.setShowingError(true);
        }

        if(showLoading)
        {
            showViewOfState(FragmentViewState.LOADING);
            viewState.setShowingLoading(true);
        }
    }

    protected void invalidateView()
    {
        if(isViewAppearing)
            updateView();
    }

    protected void showToastForError(Exception error)
    {
        // A null error shows no toast.
        if(error != null)
            ToastUtils.showToast(getActivity(), error.getMessage());
    }

    @Override
    protected View createViewOfState(FragmentViewState state)
    {
        // Only the loading, error and empty states get a default view here; any other state,
        // including MODEL, gets null from this method.
        View v = null;
        if(state == FragmentViewState.LOADING)
        {
            // Inflated without a parent, so layout parameters set on the layout's root element are
            // not applied.
            v = getActivity().getLayoutInflater().inflate(R.layout.default_loading_view, null);
        }
        else if(state == FragmentViewState.ERROR)
        {
            v = getActivity().getLayoutInflater().inflate(R.layout.default_error_view, null);
            configErrorView(v);
        }
        else if(state == FragmentViewState.EMPTY)
        {
            v = getActivity().getLayoutInflater().inflate(R.layout.default_empty_view, null);
            configEmptyView(v);
        }
        return v;
    }

    protected void configErrorView(View v)
    {
        // Makes the whole error view a tap-to-retry target that clears the stored error and
        // reloads; override to change that behaviour.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reload();
            }
        });
    }

    protected void configEmptyView(View v)
    {
        // The empty view retries the same way as the error view.
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                reload();
            }
        });
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Set before updateView so the first redraw is not skipped and later model callbacks
        // redraw the views.
        isViewAppearing = true;
        updateView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isViewAppearing = false;
    }

    @Override
    public void onModelDidStartLoad(Model model)
    {
        // Callbacks from a previously set model are ignored; the start callback is what swaps the
        // empty or error view for the loading view.
        if(this.model == model)
            invalidateView();
    }

    @Override
    public void onModelDidFinishLoad(Model model)
    {
        if(this.model == model)
        {
            // Cleared before redrawing so a past failure no longer shows the error view.
            modelError = null;
            invalidateView();
        }
    }

    /**
     * A cancel triggers no redraw; the views keep their state until the next update.
     */
    @Override
    public void onModelDidCancelLoad(Model model)
    {
        //do nothing.
    }

    @Override
    public void onModelDidFailedLoad(Model model, Exception error)
    {
        if(this.model == model)
        {
            // Stored before invalidateView so updateViewStates can show the error view; the toast
            // appears only while the fragment is started.
            modelError = error;
            invalidateView();
            if(isViewAppearing)
                showToastForError(error);
        }
    }

    @Override
    public void onModelDataDidChanged(Model model, T[] objects)
    {
        if(this.model == model)
            invalidateView();
    }

    /**
     * Left empty: single-object updates, deletes, inserts and appends trigger no redraw in this
     * class.
     */
    @Override
    public void onModelDidUpdateObject(Model model, T object, int index)
    {
        //do nothing.
    }

    @Override
    public void onModelDidDeleteObject(Model model, T object, int index)
    {
        //do nothing
    }

    @Override
    public void onModelDidInsertObject(Model model, T object, int index)
    {
        //do nothing
    }

    @Override
    public void onModelDidAppendObjects(Model model, T[] objects)
    {
        //do nothing
    }

    /**
     * Record of visible state views plus the re-entry flag for updateView; all start false, so the
     * first pass shows whichever view fits the model.
     */
    private class ModelViewState
    {
        private boolean isShowingEmpty = false;
        private boolean isShowingError = false;
        private boolean isShowingModel = false;
        private boolean isShowingLoading = false;
        private boolean isUpdatingView = false;

        public boolean isShowingEmpty() {
            return isShowingEmpty;
        }

        public void setShowingEmpty(boolean isShowingEmpty) {
            this.isShowingEmpty = isShowingEmpty;
        }

        public boolean isShowingError() {
            return isShowingError;
        }

        public void setShowingError(boolean isShowingError) {
            this.isShowingError = isShowingError;
        }

        public boolean isShowingModel() {
            return isShowingModel;
        }

        public void setShowingModel(boolean isShowingModel) {
            this.isShowingModel = isShowingModel;
        }

        public boolean isShowingLoading() {
            return isShowingLoading;
        }

        public void setShowingLoading(boolean isShowingLoading) {
            this.isShowingLoading = isShowingLoading;
        }

        public boolean isUpdatingView() {
            return isUpdatingView;
        }

        public void setUpdatingView(boolean isUpdatingView) {
            this.isUpdatingView = isUpdatingView;
        }
    }

}
