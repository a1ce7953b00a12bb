/*
 * Binds the calling screen's views into CallingActivity's fields and wires the end-call button to
 * the activity's onClick. unbind reverses the binding. The one-argument constructor looks views up
 * under the window's decor view, so it must run after the activity has set its content view. Every
 * lookup is required: a missing id or a view of another type fails with the quoted field name in
 * the message. unbind may run only once; a second call throws, because the first call cleared
 * target.
 */
package com.galleto.ui.activities;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galleto.R;
import com.galleto.utils.CustomTextView;
import com.galleto.utils.CustomTextViewBold;

public final class CallingActivity_ViewBinding implements Unbinder {
  private CallingActivity target;

  /**
   * Holds the end-call view apart from the target's field, so unbind can still remove its listener
   * after that field is set to null.
   */
  private View viewBtnEndCall;

  public CallingActivity_ViewBinding(CallingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CallingActivity_ViewBinding(final CallingActivity target, View source) {
    this.target = target;

    View view;
    target.tvCallerName = Utils.findRequiredViewAsType(source, R.id.tv_caller_name, "field 'tvCallerName'", CustomTextView.class);
    target.tvCallerNumber = Utils.findRequiredViewAsType(source, R.id.tv_caller_number, "field 'tvCallerNumber'", CustomTextView.class);
    target.tvCallStatus = Utils.findRequiredViewAsType(source, R.id.tv_call_status, "field 'tvCallStatus'", CustomTextView.class);
    target.tvCallerInTime = Utils.findRequiredViewAsType(source, R.id.tv_caller_in_time, "field 'tvCallerInTime'", CustomTextViewBold.class);
    target.llControls = Utils.findRequiredViewAsType(source, R.id.llControls, "field 'llControls'", LinearLayout.class);
    target.tglMute = Utils.findRequiredViewAsType(source, R.id.tgl_mute, "field 'tglMute'", ToggleButton.class);
    target.tglSpeaker = Utils.findRequiredViewAsType(source, R.id.tgl_speaker, "field 'tglSpeaker'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.btn_end_call, "field 'btnEndCall' and method 'onClick'");
    target.btnEndCall = Utils.castView(view, R.id.btn_end_call, "field 'btnEndCall'", ImageButton.class);
    viewBtnEndCall = view;
    // ButterKnife's debouncing listener lets rapid repeat taps through only once before it resets,
    // so a double tap does not call onClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.chronometer1 = Utils.findRequiredViewAsType(source, R.id.chronometer1, "field 'chronometer1'", Chronometer.class);
  }

  @Override
  public void unbind() {
    CallingActivity target = this.target;
    // A null target means unbind has already run on this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCallerName = null;
    target.tvCallerNumber = null;
    target.tvCallStatus = null;
    target.tvCallerInTime = null;
    target.llControls = null;
    target.tglMute = null;
    target.tglSpeaker = null;
    target.btnEndCall = null;
    target.chronometer1 = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    viewBtnEndCall.setOnClickListener(null);
    viewBtnEndCall = null;
  }
}
