/*
 * Gives fragments a fixed setup sequence. onCreateView inflates getLayoutId() without attaching it
 * to the container, and onViewCreated then hands the arguments, the root view, listener setup and
 * data loading to the subclass hooks.
 */
package com.dranonor.sahih.al_muslim.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A fragment whose view comes from getLayoutId(); once it is made, initArguments, initViews,
 * setListeners and initData run in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract void initArguments(Bundle args);

    protected abstract void initViews(View root);

    protected abstract void setListeners();

    protected abstract void initData();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() is null for a fragment created without arguments, so initArguments must
        // accept null. The arguments come first so that the views and data steps can use them.
        initArguments(getArguments());
        initViews(view);
        setListeners();
        initData();
    }
}
