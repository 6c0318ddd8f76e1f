package me.yokeyword.fragmentation.anim;

import com.branefen.aicar.R;

/**
 * Stands in for Fragmentation's DefaultHorizontalAnimator (me.yokeyword.fragmentation.anim): a started page
 * slides in from the right over the one it covers, a popped page slides out to the right.
 */
public class DefaultHorizontalAnimator extends FragmentAnimator {

    public DefaultHorizontalAnimator() {
        super(R.anim.fragmentation_slide_in_right, R.anim.fragmentation_slide_out_left,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
