/*
 * Base model that keeps a set of listeners and broadcasts load and data events to them, while
 * reporting by default that nothing is loaded, loading or outdated. Subclasses override the state
 * queries and loadData, and call the protected did methods when their loads start, finish, fail or
 * change data. cancelLoad sends a cancel event only when the overridden queries report a load in
 * progress.
 */
package com.raltalia.common.model;

import java.util.ArrayList;
import java.util.WeakHashMap;

public abstract class AbstractModel<T> implements Model
{
    /**
     * Listeners are weak keys, so a listener referenced by nothing else drops out without
     * removeListener; adding the same listener twice keeps one entry, and notification order is
     * not defined.
     */
    private WeakHashMap<ModelListener<T>, Void> modelListeners = new WeakHashMap<ModelListener<T>, Void>();

    public void addListener(ModelListener<T> listener)
    {
        modelListeners.put(listener, null);
    }

    public void removeListener(ModelListener<T> listener)
    {
        modelListeners.remove(listener);
    }

    public void removeAllListeners()
    {
        modelListeners.clear();
    }

    /**
     * These defaults describe an idle model with no data; with them a ModelFragment shows its
     * empty view.
     */
    @Override
    public boolean isDataLoaded()
    {
        return false;
    }

    @Override
    public boolean isLoadingData()
    {
        return false;
    }

    @Override
    public boolean isLoadingMoreData()
    {
        return false;
    }

    @Override
    public boolean isDataOutdated()
    {
        return false;
    }

    @Override
    public void loadData()
    {

    }

    @Override
    public void loadMoreData()
    {

    }

    @Override
    public boolean hasMoreData()
    {
        return false;
    }

    @Override
    public void cancelLoad()
    {
        // With the default queries this never notifies; a subclass that reports loading sends the
        // cancel event here before clearing its own request.
        if(isLoadingMoreData() || isLoadingData())
            didCancelLoad();
    }

    protected void didStartLoad()
    {
        // Copying the keys first lets a listener add or remove listeners during its callback
        // without a ConcurrentModificationException, since it iterates a snapshot.
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidStartLoad(this);
    }

    protected void didFinishLoad()
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidFinishLoad(this);
    }

    protected void didCancelLoad()
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidCancelLoad(this);
    }

    protected void didFailedLoad(Exception error)
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidFailedLoad(this, error);
    }

    /**
     * Each remaining did method follows the same snapshot-then-notify pattern for its own event.
     */
    protected void didDataChanged(T[] objects)
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDataDidChanged(this, objects);
    }

    protected void didUpdateObject(T object, int index)
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidUpdateObject(this, object, index);
    }

    protected void didDeleteObject(T object, int index)
    {

        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidDeleteObject(this, object, index);

    }

    protected void didInsertObject(T object, int index)
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidInsertObject(this, object, index);
    }

    protected void didAppendObjects(T[] objects)
    {
        ArrayList<ModelListener<T>> listeners = new ArrayList<ModelListener<T>>(modelListeners.keySet());
        for(ModelListener<T> aListener : listeners)
            aListener.onModelDidAppendObjects(this, objects);
    }
}
