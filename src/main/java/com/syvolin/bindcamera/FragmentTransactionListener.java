/*
 * Callback a host activity implements so diagnosis fragments can request the next fragment.
 */
package com.syvolin.bindcamera;

import androidx.fragment.app.Fragment;

public interface FragmentTransactionListener {
    void onFragmentSwitch(final Fragment nextFragment);
}
