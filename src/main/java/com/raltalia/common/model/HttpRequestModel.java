/*
 * Model backed by one HTTP request at a time: a request being held means a load is running, and
 * releasing it ends the load. Subclasses call loadData or loadMoreData to cancel any current
 * request and set the mode, then setHttpRequest to attach a fresh response handler. That handler
 * turns the request's start, success and failure into listener events, passing the JSON result
 * through handleLoadedData.
 */
package com.raltalia.common.model;

import com.raltalia.common.network.HttpRequest;
import com.raltalia.common.network.handler.ApiResponseHandler;

import java.util.Date;

import org.json.JSONObject;

public class HttpRequestModel<T> extends AbstractModel<T>
{
    private boolean isLoadingMoreData = false;
    private boolean hasMoreData = false;

    /**
     * Set only when a full load succeeds, just before the result is parsed; appends leave it
     * unchanged.
     */
    protected Date loadDate;
	private HttpRequest httpRequest;

    public HttpRequestModel()
	{

	}

    /**
     * 上次的加载时间
     * @return
     */
    public Date getLoadDate()
    {
        return loadDate;
    }

    /**
     * 是否还有更多数据
     * @return
     */
    public boolean hasMoreData()
    {
        return hasMoreData;
    }

    protected void setHasMoreData(boolean hasMoreData)
    {
        this.hasMoreData = hasMoreData;
    }

    protected HttpRequest getHttpRequest()
    {
        return httpRequest;
    }

    /**
     * Each request gets a new response handler, so a cancelled one cannot block later loads. Call
     * this after loadData/loadMoreData, because their cancelLoad would clear the request.
     */
    protected void setHttpRequest(HttpRequest request)
    {
        httpRequest = request;
        request.setResponseHandler(new HttpApiResponseHandler());
    }

    /**
     * 子类实现此方法已处理API结果数据，返回加载到的帖子数据
     * @param jsonResult
     * @param isLoadMore 是否是加载更多帖子
     */
    protected T[] handleLoadedData(JSONObject jsonResult, boolean isLoadMore)
    {
        return null;
    }

    /**
     * 处理加载失败
     * @param error
     */
    protected void handleLoadFailed(Exception error)
    {

    }

	public boolean isLoadingData()
	{
		// Loading means a request is held, whether for a full load or an append.
		return httpRequest != null;
	}

	public boolean isLoadingMoreData()
	{
		// The flag alone stays true after an append finishes; tying it to the request makes this
		// false once the request is released.
		return isLoadingMoreData && httpRequest != null;
	}

    @Override
    public void loadData()
    {
        super.loadData();
        // Cancelling first notifies listeners and drops any running request, so a full load
        // replaces an append in progress.
        cancelLoad();
        isLoadingMoreData = false;
    }

    @Override
    public void loadMoreData()
    {
        super.loadMoreData();
        // An append is not started while any request is running, including another append, so it
        // never interrupts a full load.
        if (!isLoadingData())
        {
            cancelLoad();
            isLoadingMoreData = true;
        }
    }

    @Override
    public void cancelLoad()
    {
        super.cancelLoad();
        if(httpRequest != null)
        {
            // The request is cancelled and released so isLoadingData turns false.
            httpRequest.cancel();
            httpRequest = null;
        }
    }

    private class HttpApiResponseHandler extends ApiResponseHandler
    {
        @Override
        public void onSuccess(Object content)
        {
            if (!canceled)
            {
                T[] data;
                // Checked before the request is released below, because with no request this would
                // read false and an append would be handled as a full load.
                if (isLoadingMoreData())
                {
                    data = handleLoadedData((JSONObject) content, true);
                    if (data != null && data.length > 0)
                        didAppendObjects(data);
                }
                else
                {
                    loadDate = new Date();
                    data = handleLoadedData((JSONObject) content, false);
                    // A full-load result is announced even when null or empty, while an empty
                    // append sends no event.
                    didDataChanged(data);
                }

                // Released before didFinishLoad so listeners see the model as idle; during the
                // data events above it still reports loading, so a listener's outdated-reload
                // check starts no new request then.
                if (httpRequest != null)
                {
                    httpRequest.setResponseHandler(null);
                    httpRequest = null;
                }
                didFinishLoad();
            }
        }

        @Override
        public void onFailure(Exception error)
        {
            if (!canceled)
            {
                // The subclass handles the failure first; listeners are told after the request is
                // released, so a started ModelFragment with no data swaps its loading view for the
                // error view.
                handleLoadFailed(error);
                if (httpRequest != null)
                {
                    httpRequest.setResponseHandler(null);
                    httpRequest = null;
                }
                didFailedLoad(error);
            }
        }

        @Override
        public void onStart()
        {
            // The start event comes from the request itself, not from loadData.
            didStartLoad();
        }
    }
}
