/*
 * Inflates fragment_bg into the container without attaching it, so the fragment manager adds the
 * view itself; the fragment keeps no state, so newInstance takes no arguments.
 */
package org.dalvalin.fly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The splash background shown while the app starts.
 */
public class BgFragment extends Fragment {

    public static BgFragment newInstance() {
        return new BgFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bg, container, false);
    }
}
