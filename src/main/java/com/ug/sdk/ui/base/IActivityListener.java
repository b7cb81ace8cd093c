/*
 * BaseFragmentActivity forwards its onActivityResult and onDestroy to each registered
 * implementation.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;

/**
 * 登录组件等监听宿主Activity的结果与销毁
 */
public interface IActivityListener {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
