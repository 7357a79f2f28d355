/*
 * Wraps a FragmentManager, either the activity's own or a fragment's child manager, to replace,
 * add, show and remove fragments in containers. Fragments added through add or addWithTag are kept
 * in a list that show, remove and the removeAll methods work from. currentFragment remembers the
 * last one shown, and each call builds and commits its own transaction.
 */
package com.obmenia.sdk.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;

import java.util.ArrayList;

//Fragment嵌套使用时，要使用getChildFragmentManager()来获取
public class FragmentSwitcher {

    public Context context;

    public Fragment fragment;

    public FragmentManager fragmentManager;
    /**
     * 当前fragment
     */
    private Fragment currentFragment;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * 在activity中使用
     */
    public FragmentSwitcher(Activity activity) {
        this.context = activity;
        this.fragmentManager = activity.getFragmentManager();
    }

    /**
     * 在fragment中使用
     */
    public FragmentSwitcher(Fragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.fragmentManager = fragment.getChildFragmentManager();
    }
    /**
     * 替换
     * 不带回退栈
     */
    public void replace(int id, Fragment fragmentTo) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(id, fragmentTo);
        // commitAllowingStateLoss lets this run after the host has saved its state, at the cost of
        // the change being dropped on restore. Fragments placed here are not added to the tracked
        // list.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 替换
     * 带回退栈
     */
    public void replaceWithBackStack(int id, Fragment fragmentTo) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(id, fragmentTo);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
    /**
     * 添加到
     */
    public ArrayList<Fragment> add(int id, Fragment fragmentAdd) {
        if (!fragments.contains(fragmentAdd)) {
            fragments.add(fragmentAdd);
            fragmentManager.beginTransaction().add(id, fragmentAdd).commit();
        }
        return fragments;
    }

    /**
     * 添加到
     */
    public void addWithTag(int id, Fragment fragmentAdd, String tag) {
        if (!fragments.contains(fragmentAdd)) {
            fragments.add(fragmentAdd);
            fragmentManager.beginTransaction().add(id, fragmentAdd, tag)
                    .commit();
        }
    }

    /**
     * 切换
     */
    public void show(Fragment fragmentTo) {
        // Compares by identity, so showing the current fragment again does nothing; otherwise
        // every tracked fragment is hidden before fragmentTo is shown.
        if (currentFragment == fragmentTo)
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 执行这个方法前，所有的Fragment都要被添加进来
        for (Fragment f : fragments) {
            transaction.hide(f);
        }
        transaction.show(fragmentTo);
        transaction.commitAllowingStateLoss();
        currentFragment = fragmentTo;
    }

    /**
     * 删除
     */
    public void remove(Fragment fragmentRemove) {
        if (fragments.contains(fragmentRemove)) {
            fragments.remove(fragmentRemove);
            fragmentManager.beginTransaction().remove(fragmentRemove).commit();
        }
    }

    /**
     * 删除全部
     */
    public void removeAll() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 执行这个方法前，所有的Fragment都要被添加进来
        for (Fragment f : fragments) {
            transaction.remove(f);
        }
        fragments.clear();
        transaction.commitAllowingStateLoss();
    }

    /**
     * 删除指定标记的布局
     */
    public void removeByTag(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            // Only tracked fragments that were given a tag can match.
            if (f.getTag() != null && f.getTag().equals(tag)) {
                transaction.remove(f);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * 删除除制定标记外的所有布局
     */
    public void removeAllExceptTag(String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            // Fragments without a tag are kept along with those whose tag equals tag; every other
            // tracked fragment is removed.
            if (f.getTag() != null && !f.getTag().equals(tag)) {
                transaction.remove(f);
            }
        }
        transaction.commitAllowingStateLoss();
    }

}
