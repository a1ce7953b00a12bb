/*
 * Binds a category row's view holder to its layout: the constructor finds the category button in
 * the row view and stores it on the holder, and unbind clears that field.
 */
package com.galleto.adapters;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galleto.R;

public final class CategoriesAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
  private CategoriesAdapter.ListItemViewHolder target;

  public CategoriesAdapter$ListItemViewHolder_ViewBinding(CategoriesAdapter.ListItemViewHolder target,
      View source) {
    this.target = target;

    target.btnCatagories = Utils.findRequiredViewAsType(source, R.id.btn_catagories, "field 'btnCatagories'", Button.class);
  }

  @Override
  public void unbind() {
    CategoriesAdapter.ListItemViewHolder target = this.target;
    // A second unbind call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnCatagories = null;
  }
}
