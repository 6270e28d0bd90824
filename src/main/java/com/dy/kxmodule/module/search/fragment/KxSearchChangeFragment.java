/*
 * Abstract search-page fragment type that takes on the edit-change contract of
 * KxSearchEditChangeItf and adds no members of its own.
 */
package com.dy.kxmodule.module.search.fragment;

import com.dy.kxmodule.module.search.itf.KxSearchEditChangeItf;

public abstract class KxSearchChangeFragment extends KxSearchEditChangeItf {
}
