package me.yokeyword.fragmentation;

/**
 * Stands in for Fragmentation's ISupportActivity (me.yokeyword.fragmentation): the host of a fragment stack;
 * fragments close their page through its onBackPressed.
 */
public interface ISupportActivity {

    void onBackPressed();
}
