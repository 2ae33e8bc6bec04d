/*
 * Shows a single shared prompt saying there is no network, with a button that opens Wi-Fi settings
 * and a cancel button. The singleton keeps the current dialog in a field, so repeated calls while
 * it is showing reuse it instead of stacking new dialogs. The dismiss listener clears the field,
 * so the next call builds a fresh dialog with the caller's context.
 */
package a.a.a.a.b.network;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class NetworkDialog {

    public static class SingletonHolder {
        public static NetworkDialog instance = new NetworkDialog();
    }

    public PromptDialog dialog;

    public void showNoNetworkDialog(final Context context) {
        // A new dialog is built only when none is held or the held one is not showing. The context
        // captured by the button is therefore the one from the call that built it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                    .setTitle(context.getString(R.string.xn_no_net))
                    .setMessage(context.getString(R.string.xn_set_net_note))
                    .setPositiveButton(context.getString(R.string.xn_set_net), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.xn_cancel), null)
                    .create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismissed) {
                    // Lets go of a dismissed dialog and its screen, unless a newer one replaced it.
                    if (NetworkDialog.this.dialog == dismissed) {
                        NetworkDialog.this.dialog = null;
                    }
                }
            });
        }
        // Prevents a second show call on a dialog that is already visible.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

}
