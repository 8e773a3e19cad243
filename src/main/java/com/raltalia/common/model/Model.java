package com.raltalia.common.model;

/**
 * Data that loads itself, in full or one more page at a time, and reports the load state.
 */
public interface Model {
	boolean isDataLoaded();

	boolean isLoadingData();

	boolean isLoadingMoreData();

	boolean isDataOutdated();

	boolean hasMoreData();

	void loadData();

	void loadMoreData();

	/**
	 * Stops a running load; listeners hear of it only when a load was running.
	 */
	void cancelLoad();
}
