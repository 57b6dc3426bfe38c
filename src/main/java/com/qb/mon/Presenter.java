package com.qb.mon;

public interface Presenter<V extends PresenterView> {

    void attachView(V view);

    void detachView();
}
