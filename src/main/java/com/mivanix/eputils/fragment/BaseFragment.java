/*
 * Base fragment that stacks screens in one container. show adds this fragment over its previous
 * one and marks that one covered, and the dimiss methods remove it and clear that mark. The
 * covered flag stops a second fragment from being pushed over a fragment that is already covered.
 * Adds and removals are also reported to the host when it is a BaseFragmentActivity or
 * BaseAppCompatActivity. The host is remembered in mActivity from onAttach or show, so navigation
 * can still reach it when getActivity returns null.
 */
package com.mivanix.eputils.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;

import com.mivanix.eputils.Logger;
import com.mivanix.eputils.R;
import com.mivanix.eputils.activity.BaseAppCompatActivity;
import com.mivanix.eputils.activity.BaseFragmentActivity;
import com.mivanix.eputils.ioc.IocBaseV4Fragment;
import com.mivanix.eputils.ioc.annotation.ViewContainer;

import java.lang.reflect.Field;
import java.util.List;

@ViewContainer(useIoc = false, useInitingDialog = false, useDelayModel = false)
public class BaseFragment extends IocBaseV4Fragment {

    /**
     * Host activity kept from onAttach or show. getMaiCheActivity falls back to it, and the add
     * and removal reports use it.
     */
    private FragmentActivity mActivity;

    /**
     * Set while a fragment shown with this one as its previous sits on top of it. While it is set,
     * show calls on such fragments return without adding.
     */
    private boolean isCovered;

    /**
     * Container id from the last show call; it is only stored and read back through
     * getContainerViewId.
     */
    private int containerViewId;

    protected boolean isVisible;

    /**
     * Fragment this one was shown over. It must be set through setPrevious before show for the
     * covered check to apply, and dismissing this fragment uncovers it.
     */
    protected BaseFragment previous;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Assumes the host is a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void onRefresh() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The hint is read back after super stores it, and onVisible or onInvisible runs on every
        // call, even when the value did not change.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        }
        else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onInvisible() {
    }

    protected void onVisible() {
    }

    protected void lazyLoad() {
    }

    public Context getContext() {
        // Uses mActivity first. When it is null, getMaiCheActivity yields getActivity, and the
        // result is null if neither is known.
        return (mActivity != null) ? mActivity : ((getMaiCheActivity() == null) ? null
            : getMaiCheActivity());
    }

    public ProgressBar getTitleProgressBar() {
        return null;
    }

    public View findViewById(int resourceId) {
        View view = this.getView();
        // Searches only this fragment's root view, so the result is null before the view is
        // created or after it is destroyed.
        return (view != null) ? view.findViewById(resourceId) : null;
    }

    /**
     * If previous is already covered, another fragment sits on it and this call does nothing.
     * Otherwise previous is marked covered before this one is added. With no context and no
     * activity it also returns without adding, and previous is uncovered again.
     */
    public void show(FragmentActivity context, int mainframeId) {
        if (previous != null) {
            if (previous.isCovered()) {
                return;
            }
            else {
                previous.setCovered(true);
            }
        }
        Logger.i("fragmentName", getClass().getName());
        // With no activity passed in, the one from getMaiCheActivity is used.
        if (context == null) {
            if (getMaiCheActivity() == null) {
                if (previous != null) {
                    previous.setCovered(false);
                }
                return;
            }
            else {
                context = getMaiCheActivity();
            }
        }
        mActivity = context;
        containerViewId = mainframeId;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // right_in animates this fragment entering and left_out the view leaving; dimiss uses the
        // mirror pair.
        ft.setCustomAnimations(R.animator.right_in, R.animator.left_out);
        ft.add(mainframeId, this);
        // commitAllowingStateLoss lets the add go through even after the host has saved its state,
        // at the cost of the change not being restored with that state.
        ft.commitAllowingStateLoss();
        if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).addNewFragment(this);
        }
        else if (context instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) context).addNewFragment(this);
        }
    }

    /**
     * All removals, and the optional add, go into one transaction so they are applied together.
     * When isShow is false this only removes the others, and previous is not marked covered,
     * since nothing is added onto it.
     */
    public void showThisAndDimissOther(FragmentActivity context, List<BaseFragment> otherFragmentList,
                                       int mainframeId, boolean isShow) {
        if (previous != null) {
            if (previous.isCovered()) {
                return;
            }
            else if (isShow) {
                previous.setCovered(true);
            }
        }
        Logger.i("fragmentName", getClass().getName());
        if (context == null) {
            if (getMaiCheActivity() == null) {
                if (isShow && previous != null) {
                    previous.setCovered(false);
                }
                return;
            }
            else {
                context = getMaiCheActivity();
            }
        }

        mActivity = context;
        containerViewId = mainframeId;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Each removal is also reported to the host before the single commit.
        for (BaseFragment baseFragment : otherFragmentList) {
            ft.remove(baseFragment);
            if (mActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mActivity).removeFragment(baseFragment);
            }
            else if (mActivity instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) mActivity).removeFragment(baseFragment);
            }
        }
        if (isShow) {
            ft.add(mainframeId, this);
            if (context instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) context).addNewFragment(this);

            }
            else if (context instanceof BaseAppCompatActivity) {
                ((BaseAppCompatActivity) context).addNewFragment(this);
            }
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Same covering rules as show, but with no custom animations, and addNewFragment is not called
     * on the host.
     */
    public void showWithoutAnimations(FragmentActivity context, int mainframeId) {
        if (previous != null) {
            if (previous.isCovered()) {
                return;
            }
            else {
                previous.setCovered(true);
            }
        }
        if (context == null) {
            if (getMaiCheActivity() == null) {
                if (previous != null) {
                    previous.setCovered(false);
                }
                return;
            }
            else {
                context = getMaiCheActivity();
            }
        }
        Logger.i("fragmentName", getClass().getName());
        mActivity = context;
        containerViewId = mainframeId;
        FragmentManager fm = context.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(mainframeId, this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Makes an already added, hidden fragment visible again through its own fragment manager.
     * previous and the covered flag are left untouched.
     */
    public void showWithoutAnimations() {
        Logger.i("showWithoutAnimations(ft.show)", this.getClass().getName());
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.show(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Only hides the view; the fragment stays added, and previous stays covered.
     */
    public void hideWithoutAnimations() {
        Logger.i("hideWithoutAnimations(ft.hide)", this.getClass().getName());
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.hide(this);
        ft.commitAllowingStateLoss();
    }

    /**
     * Uncovers previous first, so another fragment can again be shown over it. The removal then
     * uses the default animations.
     */
    public void dimissWithoutAnimations() {
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).removeFragment(this);
        }
        else if (mActivity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) mActivity).removeFragment(this);
        }
    }

    /**
     * Like dimissWithoutAnimations, but the none animator is set explicitly for both directions.
     */
    public void dimissWithNoneAnimations() {
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.none, R.animator.none);
        ft.remove(this);
        ft.commitAllowingStateLoss();
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).removeFragment(this);
        }
        else if (mActivity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) mActivity).removeFragment(this);
        }
    }

    public void setOrder(String orderId) {
    }

    public BaseFragment getPrevious() {
        return previous;
    }

    public void setPrevious(BaseFragment previous) {
        this.previous = previous;
    }

    public void dimiss() {
        if (previous != null && previous.isCovered()) {
            previous.setCovered(false);
        }
        FragmentTransaction ft = this.getFragmentManager().beginTransaction();
        // left_in and right_out reverse the animation pair used by show.
        ft.setCustomAnimations(R.animator.left_in, R.animator.right_out);
        ft.remove(this);
        ft.commitAllowingStateLoss();
        if (mActivity instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) mActivity).removeFragment(this);
        }
        else if (mActivity instanceof BaseAppCompatActivity) {
            ((BaseAppCompatActivity) mActivity).removeFragment(this);
        }
    }

    public boolean isCovered() {
        return isCovered;
    }

    public void setCovered(boolean isCovered) {
        this.isCovered = isCovered;
    }

    public void toShowFragment(BaseFragment toFragment, int containerId) {
        // toFragment is shown on this fragment's activity. Its previous must be set by the caller
        // for the covered check to apply.
        toFragment.show(getMaiCheActivity(), containerId);
    }

    public void toFragment(BaseFragment nextFragment, BaseFragment nowFragment, int containerId) {
        // previous is linked before show runs, so show's covered check and marking apply to
        // nowFragment. This fragment is removed first, and nextFragment is shown only when an
        // activity can still be found, through getActivity or mActivity.
        nextFragment.setPrevious(nowFragment);
        dimiss();
        if (getMaiCheActivity() != null) {
            nextFragment.show(getMaiCheActivity(), containerId);
        }

    }

    public void onAttach(FragmentActivity context) {
        super.onAttach(context);
        mActivity = context;
    }

    protected FragmentActivity getMaiCheActivity() {
        // Prefers the live getActivity and falls back to mActivity, so it can still return the old
        // host after detach.
        return (getActivity() == null) ? mActivity : getActivity();
    }

    public int getContainerViewId() {
        return containerViewId;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null by reflection
        // after super.onDetach. If the field is missing or cannot be set, the exception is printed
        // and detach continues.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
