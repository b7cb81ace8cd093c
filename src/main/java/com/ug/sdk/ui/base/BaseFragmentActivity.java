/*
 * Host for SDK screens: one fragment container plus a loading overlay. push swaps fragments in,
 * tagged by class name, and findOrCreateFragment reuses a restored fragment with that tag.
 * Subclasses wire callbacks in onAttachFragment for new and restored fragments alike. Registered
 * listeners receive activity results and destruction.
 */
package com.ug.sdk.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;
import androidx.fragment.app.FragmentTransaction;

import com.ug.sdk.common.utils.ResourceUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SDK界面的基类：一个Fragment容器加一个加载中遮罩。子类通过 onAttachFragment 给新建或恢复的Fragment设置流程回调
 */
public class BaseFragmentActivity extends FragmentActivity implements FragmentOnAttachListener {

    protected FragmentManager fragmentManager;

    private final ActivityListeners listeners = new ActivityListeners();

    private int containerID;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fragmentManager = getSupportFragmentManager();
        // 在恢复Fragment之前注册，恢复的Fragment同样会回调 onAttachFragment
        fragmentManager.addFragmentOnAttachListener(this);
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceID(this, "R.layout.ug_activity_base"));
        // containerID and loadingView are set here, so push and the loading methods only work
        // after onCreate.
        containerID = ResourceUtils.getResourceID(this, "R.id.ug_fragment_container");
        loadingView = ResourceUtils.getView(this, "R.id.ug_loading");
    }

    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
    }

    /**
     * 恢复后已存在的Fragment直接返回，否则新建
     */
    protected <T extends Fragment> T findOrCreateFragment(Class<T> clazz) {
        // The lookup tag is the class name, the same tag push uses, so after recreation the
        // restored fragment is returned instead of a duplicate.
        Fragment fragment = fragmentManager.findFragmentByTag(clazz.getName());
        if (clazz.isInstance(fragment)) {
            return clazz.cast(fragment);
        }
        try {
            // Needs a public no-argument constructor; any reflection failure is rethrown unchecked
            // with the class name.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("create fragment failed:" + clazz.getName(), e);
        }
    }

    /**
     * 显示Fragment。第一个界面不入回退栈，在第一个界面按返回即关闭Activity
     */
    protected void push(Fragment fragment) {
        // Example: the first push finds the container empty and skips the back stack; a second
        // push is added, so back returns to the first screen.
        boolean first = fragmentManager.findFragmentById(containerID) == null;
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerID, fragment, fragment.getClass().getName());
        if (!first) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // commit() is scheduled, not immediate: two pushes in a row before it runs both see an
        // empty container, so neither goes on the back stack.
        transaction.commit();
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public ActivityListeners getListeners() {
        return listeners;
    }

    /**
     * 当前显示的Fragment
     */
    public Fragment getDispatchFragment() {
        return fragmentManager.findFragmentById(containerID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityListener listener : listeners.items) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        for (IActivityListener listener : listeners.items) {
            listener.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * 同一个监听只保存一次
     */
    public static class ActivityListeners {
        /**
         * Iteration follows insertion order, and a listener added during a callback loop is not
         * seen by that loop.
         */
        private final Set<IActivityListener> items = new CopyOnWriteArraySet<>();

        public void addListener(IActivityListener listener) {
            items.add(listener);
        }
    }
}
