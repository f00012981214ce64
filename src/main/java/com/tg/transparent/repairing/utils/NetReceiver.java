/*
 * On each connectivity broadcast, sorts the active network into none, Wi-Fi or mobile and passes
 * that state to the listeners. The listeners sit in one static list shared by all receiver
 * instances, managed through add and remove. They run on the thread that calls onReceive.
 */
package com.tg.transparent.repairing.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** Hears connectivity changes and tells every listener added here the new state. */
public class NetReceiver extends BroadcastReceiver {

    public enum NetState {
        NONE, WIFI, MOBILE
    }

    public interface OnNetStateChangeListener {
        void onNetStateChanged(NetState state);
    }

    /**
     * Static, so a listener stays registered until removed; adding it twice makes it hear each
     * change twice, and one remove drops only one entry.
     */
    private static final List<OnNetStateChangeListener> listeners = new ArrayList<OnNetStateChangeListener>();

    public static void add(OnNetStateChangeListener listener) {
        listeners.add(listener);
    }

    public static void remove(OnNetStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as NONE; any connected type other
        // than Wi-Fi counts as MOBILE.
        NetState state = info == null || !info.isConnected() ? NetState.NONE
                : info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.WIFI : NetState.MOBILE;
        // Loops over a copy, so a listener may call add or remove while being notified without a
        // ConcurrentModificationException.
        for (OnNetStateChangeListener listener : new ArrayList<OnNetStateChangeListener>(listeners)) {
            listener.onNetStateChanged(state);
        }
    }
}
