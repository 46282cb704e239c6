/*
 * Base for fragments whose onCreateView hands view creation to the subclass's createView and
 * returns that view.
 */
package com.bridavia.photorepair.activitys.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    /**
     * Subclasses inflate and return their root view here; savedInstanceState is not forwarded, so
     * any restoring has to happen in another callback.
     */
    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = createView(inflater, container);
        initWindowParams();
        return view;
    }

    private void initWindowParams() {
    }
}
