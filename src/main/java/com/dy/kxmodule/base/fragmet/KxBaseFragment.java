/*
 * Empty abstract base fragment for the module, adding nothing to StatusFragment.
 */
package com.dy.kxmodule.base.fragmet;

import com.aldeza.base.StatusFragment;

public abstract class KxBaseFragment extends StatusFragment {

}
