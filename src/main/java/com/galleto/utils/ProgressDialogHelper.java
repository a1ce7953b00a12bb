/*
 * Wraps one ProgressDialog tied to the context given at construction. show and dismiss act only
 * when the dialog is not already in the requested state, so repeated calls are harmless.
 * hideDialog is just dismissDialog.
 */
package com.galleto.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {

    private ProgressDialog progressDialog;

    public ProgressDialogHelper(Context context) {
        progressDialog = new ProgressDialog(context);
    }

    public void setCancelable(boolean cancelable) {
        progressDialog.setCancelable(cancelable);
    }

    public void setMessage(String message) {
        progressDialog.setMessage(message);
    }

    public void showDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideDialog() {
        dismissDialog();
    }
}
