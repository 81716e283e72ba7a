package com.yy.mobile.channelpk.ui;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of the live room's PK UI: put into the host's container whose id onViewAttach() gives,
 * and told of the PK's start, progress and end.
 */
public abstract class PKModule {

    protected View mRootView;

    private ViewGroup mContainer;

    public void attach(LayoutInflater inflater, View root) {
        mContainer = root.findViewById(onViewAttach());
        View view = onCreateView(inflater, mContainer);
        if (view != null) {
            onViewCreated(view);
        }
    }

    public Resources getResources() {
        return mContainer.getContext().getResources();
    }

    public abstract int onViewAttach();

    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public void onViewCreated(View view) {
    }

    public abstract void onPkStart();

    public abstract void onPkGoing();

    public abstract void onPkEnd();

    public void onDestroy() {
    }
}
