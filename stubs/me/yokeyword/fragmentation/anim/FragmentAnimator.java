package me.yokeyword.fragmentation.anim;

/**
 * Stands in for Fragmentation's FragmentAnimator (me.yokeyword.fragmentation.anim): the animation resources of
 * a page that is started (enter, exit) and of a page that is popped (popEnter, popExit); 0 for none.
 */
public class FragmentAnimator {

    public final int enter;
    public final int exit;
    public final int popEnter;
    public final int popExit;

    public FragmentAnimator() {
        this(0, 0, 0, 0);
    }

    public FragmentAnimator(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
