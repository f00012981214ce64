package com.tg.transparent.repairing.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments that MainActivity shows as tabs.
 */
public abstract class TabFragment extends Fragment {
}
