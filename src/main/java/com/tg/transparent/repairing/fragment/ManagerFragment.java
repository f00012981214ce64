/*
 * Fragment that inflates the same fragment_all_data layout as AllDataFragment, unattached to the
 * container. It has no state or event handling of its own.
 */
package com.tg.transparent.repairing.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tg.transparent.repairing.R;

public class ManagerFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_all_data,container,false);
    }
}
