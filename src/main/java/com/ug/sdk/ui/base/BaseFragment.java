/*
 * Caches the host activity on attach and forwards loading-overlay calls to it.
 */
package com.ug.sdk.ui.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * SDK界面Fragment的基类，activity 为所在的 BaseFragmentActivity
 */
public class BaseFragment extends Fragment {

    protected BaseFragmentActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if hosted by any other activity type; activity stays null
        // until this runs.
        activity = (BaseFragmentActivity) context;
    }

    protected void showLoading() {
        activity.showLoading();
    }

    protected void hideLoading() {
        activity.hideLoading();
    }
}
