package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Stands in for Fragmentation's SupportActivity (me.yokeyword.fragmentation) on androidx fragments: the
 * activity's pages form a stack on its FragmentManager's back stack, the root page included. Back goes to the
 * shown pages first (innermost first), then to onBackPressedSupport, which pops a page or, at the root, ends
 * the activity.
 */
public class SupportActivity extends AppCompatActivity implements ISupportActivity {

    private FragmentAnimator fragmentAnimator;

    public void loadRootFragment(int containerId, SupportFragment root) {
        SupportFragment.push(getSupportFragmentManager(), containerId, null, root, null);
    }

    /** Starts the page on top of the activity's stack; with no page yet it covers the whole content. */
    public void start(SupportFragment to, int launchMode) {
        SupportFragment top = SupportFragment.top(getSupportFragmentManager());
        if (top == null) {
            loadRootFragment(android.R.id.content, to);
        } else {
            top.start(to, launchMode);
        }
    }

    public <T extends SupportFragment> T findFragment(Class<T> fragmentClass) {
        return fragmentClass.cast(getSupportFragmentManager().findFragmentByTag(fragmentClass.getName()));
    }

    /** The animations of started and popped pages; none unless overridden. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    FragmentAnimator fragmentAnimator() {
        if (fragmentAnimator == null) {
            fragmentAnimator = onCreateFragmentAnimator();
        }
        return fragmentAnimator;
    }

    @Override
    public void onBackPressed() {
        if (!SupportFragment.dispatchBack(getSupportFragmentManager(), false)) {
            onBackPressedSupport();
        }
    }

    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
