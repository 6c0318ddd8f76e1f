package me.yokeyword.fragmentation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stands in for Fragmentation's SupportFragment (me.yokeyword.fragmentation) on androidx fragments. A page
 * started from this one goes into the same container of the same FragmentManager, on its back stack (named
 * after the page's class, which is also its tag), and hides this one. Child pages (tabs) are added with
 * loadMultipleRootFragment and switched with showHideFragment. onSupportVisible / onSupportInvisible follow
 * what the user sees: resumed, not hidden, and the parent page seen too. A page started for a result hands
 * what it set with setFragmentResult to its starter's onFragmentResult when it is popped.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private boolean supportVisible;
    private SupportFragment resultTarget;
    private int requestCode;
    private int resultCode;
    private Bundle resultData;

    public void start(SupportFragment to) {
        start(to, STANDARD);
    }

    public void start(SupportFragment to, int launchMode) {
        FragmentManager fm = requireFragmentManager();
        int containerId = getId();
        if (launchMode == SINGLETASK) {
            fm.popBackStackImmediate(to.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentAnimator animator = getActivity() instanceof SupportActivity
                ? ((SupportActivity) getActivity()).fragmentAnimator() : null;
        push(fm, containerId, top(fm), to, animator);
    }

    public void startForResult(SupportFragment to, int requestCode) {
        to.resultTarget = this;
        to.requestCode = requestCode;
        start(to);
    }

    public void setFragmentResult(int resultCode, Bundle data) {
        this.resultCode = resultCode;
        this.resultData = data;
    }

    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Pops the pages above the last page of the class, and that page too when includeTarget. */
    public void popTo(Class<?> targetClass, boolean includeTarget) {
        requireFragmentManager().popBackStack(targetClass.getName(),
                includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... children) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < children.length; i++) {
            t.add(containerId, children[i], children[i].getClass().getName());
            if (i != showPosition) {
                t.hide(children[i]);
            }
        }
        t.commitAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment show, SupportFragment hide) {
        FragmentTransaction t = getChildFragmentManager().beginTransaction().show(show);
        if (hide != show) {
            t.hide(hide);
        }
        t.commitAllowingStateLoss();
    }

    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getChildFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    @Override
    public boolean onBackPressedSupport() {
        return false;
    }

    public void onSupportVisible() {
    }

    public void onSupportInvisible() {
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(shouldBeSeen());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(shouldBeSeen());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisible(shouldBeSeen());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultTarget != null && isRemoving()) {
            resultTarget.onFragmentResult(requestCode, resultCode, resultData);
        }
    }

    private boolean shouldBeSeen() {
        Fragment parent = getParentFragment();
        return !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).supportVisible);
    }

    private void dispatchVisible(boolean visible) {
        if (visible == supportVisible) {
            return;
        }
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && child.isResumed()) {
                SupportFragment page = (SupportFragment) child;
                page.dispatchVisible(visible && page.shouldBeSeen());
            }
        }
    }

    static void push(FragmentManager fm, int containerId, Fragment hide, SupportFragment to, FragmentAnimator animator) {
        String name = to.getClass().getName();
        FragmentTransaction t = fm.beginTransaction();
        if (animator != null) {
            t.setCustomAnimations(animator.enter, animator.exit, animator.popEnter, animator.popExit);
        }
        t.add(containerId, to, name);
        if (hide != null) {
            t.hide(hide);
        }
        t.addToBackStack(name).commitAllowingStateLoss();
    }

    /** The page shown on top in fm: the last one added that is not hidden. */
    static SupportFragment top(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /**
     * Offers back to the top page of fm, its own shown children first; when none takes it and pop is set
     * (a child stack), pops fm's back stack if it has one.
     */
    static boolean dispatchBack(FragmentManager fm, boolean pop) {
        SupportFragment top = top(fm);
        if (top == null) {
            return false;
        }
        if (dispatchBack(top.getChildFragmentManager(), true) || top.onBackPressedSupport()) {
            return true;
        }
        if (pop && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
