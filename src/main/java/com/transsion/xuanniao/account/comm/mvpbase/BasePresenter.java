package com.transsion.xuanniao.account.comm.mvpbase;

/**
 * Holds the view of one screen; the view sets itself here and clears it when it goes away.
 */
public class BasePresenter<V> {

    public V view;

    public boolean isViewAttached() {
        return view != null;
    }

}
