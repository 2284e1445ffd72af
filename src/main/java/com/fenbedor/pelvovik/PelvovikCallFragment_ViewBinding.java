/*
 * Connects the portrait and landscape hang-up buttons of the fragment's root view to hangUpCall
 * through debouncing click listeners, and unbind detaches them again. The target reference also
 * marks whether the binding is still active.
 */
package com.fenbedor.pelvovik;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenbedor.smartlink6production.R;

public class PelvovikCallFragment_ViewBinding implements Unbinder {
  private PelvovikCallFragment target;

  private View view7f0901d0;

  private View view7f0901d1;

  @UiThread
  public PelvovikCallFragment_ViewBinding(final PelvovikCallFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, naming hangUpCall in the message;
    // DebouncingOnClickListener suppresses rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.hangUpButton, "method 'hangUpCall'");
    view7f0901d0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangUpCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.hangUpLandButton, "method 'hangUpCall'");
    view7f0901d1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hangUpCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Because target doubles as the bound flag, a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f0901d0.setOnClickListener(null);
    view7f0901d0 = null;
    view7f0901d1.setOnClickListener(null);
    view7f0901d1 = null;
  }
}
