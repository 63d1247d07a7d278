/*
 * Negative button of the no-connection dialog: it closes the dialog and finishes LoginActivity
 * instead of retrying.
 */
package caldedex.ir.caldedex;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
    private final LoginActivity loginActivity;

    ExitDialogListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        loginActivity.finish();
    }
}
