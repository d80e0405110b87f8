/*
 * Common base type for home tabs; adds nothing to BaseFragment.
 */
package com.solrenor.brother.ui;

public class HomeTabFragment extends BaseFragment {
}
