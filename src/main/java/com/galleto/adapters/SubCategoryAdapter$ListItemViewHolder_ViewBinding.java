/*
 * Binds a contact row's view holder to its layout: the constructor finds the name, email, code,
 * number, category spinner and call button in the row view and assigns each to the holder, and
 * unbind sets all six back to null.
 */
package com.galleto.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galleto.R;
import com.galleto.utils.CustomTextView;
import com.galleto.utils.CustomTextViewBold;

public final class SubCategoryAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
  private SubCategoryAdapter.ListItemViewHolder target;

  public SubCategoryAdapter$ListItemViewHolder_ViewBinding(SubCategoryAdapter.ListItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has another type, so the
    // layout must contain all six views.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", CustomTextViewBold.class);
    target.tvMailId = Utils.findRequiredViewAsType(source, R.id.tv_mail_id, "field 'tvMailId'", CustomTextView.class);
    target.tvCode = Utils.findRequiredViewAsType(source, R.id.tv_code, "field 'tvCode'", CustomTextView.class);
    target.tvNumber = Utils.findRequiredViewAsType(source, R.id.tv_number, "field 'tvNumber'", CustomTextViewBold.class);
    target.spnEventS = Utils.findRequiredViewAsType(source, R.id.spn_event_s, "field 'spnEventS'", Spinner.class);
    target.btnCall = Utils.findRequiredViewAsType(source, R.id.btn_call, "field 'btnCall'", Button.class);
  }

  @Override
  public void unbind() {
    SubCategoryAdapter.ListItemViewHolder target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvName = null;
    target.tvMailId = null;
    target.tvCode = null;
    target.tvNumber = null;
    target.spnEventS = null;
    target.btnCall = null;
  }
}
