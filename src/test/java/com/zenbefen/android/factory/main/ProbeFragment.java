/*
 * A module fragment whose whole view is one TextView showing the "sign" string from its arguments.
 */
package com.zenbefen.android.factory.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** For the menu tests: a module fragment that shows its sign. */
public class ProbeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // Arguments must be set before the view is made; with none, getArguments() is null and
        // this line throws.
        view.setText(getArguments().getString("sign"));
        return view;
    }
}
