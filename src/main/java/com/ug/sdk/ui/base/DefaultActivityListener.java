/*
 * Both callbacks do nothing, so an instance registered with ActivityListeners has no effect until
 * a subclass overrides one.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;

/**
 * IActivityListener 的空实现，按需重写
 */
public class DefaultActivityListener implements IActivityListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }
}
