/*
 * Callback pair signalling the start and the end of a refresh.
 */
package com.dorsatix.util;

public interface PullToRefreshListener {

    void onRefreshStart();
    void onRefreshComplete();
}
