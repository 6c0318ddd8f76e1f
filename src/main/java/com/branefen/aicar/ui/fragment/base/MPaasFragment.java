package com.branefen.aicar.ui.fragment.base;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments, shown inside an MPaasActivity's Fragmentation stack.
 */
public class MPaasFragment extends SupportFragment {
}
