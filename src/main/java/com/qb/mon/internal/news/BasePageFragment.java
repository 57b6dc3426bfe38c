/*
 * Gives each locker page a fixed lifecycle. The presenter is created and attached in onCreate and
 * detached in onDestroy; createPresenter may return null, and then neither step runs. The view
 * comes from getLayoutId().
 */
package com.qb.mon.internal.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qb.mon.Presenter;
import com.qb.mon.PresenterView;
import com.qb.mon.internal.locker.InsetsFragment;

/** A locker page: inflates getLayoutId(), then initViews and onViewReady. */
public abstract class BasePageFragment extends InsetsFragment implements PresenterView {
    protected Presenter presenter;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void onViewReady();

    protected abstract Presenter createPresenter();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Order matters: the subclass binds its views before InsetsFragment's onViewCreated runs,
        // and onViewReady comes only after it.
        initViews(view);
        super.onViewCreated(view, savedInstanceState);
        onViewReady();
    }

    @Override
    public void onDestroy() {
        // Pairs with the attach in onCreate, not with the view's lifetime.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroy();
    }
}
