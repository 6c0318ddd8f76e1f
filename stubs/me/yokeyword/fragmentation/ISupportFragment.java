package me.yokeyword.fragmentation;

/**
 * Stands in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): a page of a fragment stack and
 * its launch modes.
 */
public interface ISupportFragment {

    int STANDARD = 0;
    /** Starting a page of a class already in the stack first removes that one and the pages above it. */
    int SINGLETASK = 2;

    /** Returns true when the page has taken the back press itself. */
    boolean onBackPressedSupport();
}
