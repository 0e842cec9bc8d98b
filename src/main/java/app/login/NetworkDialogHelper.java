/*
 * Checks for a usable network and shows a prompt that sends the user to Wi-Fi settings when there
 * is none. One shared instance is reached through NetworkHelperInstanceHolder. Its dialog field
 * lets repeated calls reuse a dialog that is already on screen instead of stacking new ones.
 */
package app.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class NetworkDialogHelper {

    /**
     * Holds the last dialog built; it is replaced whenever it is null or no longer showing.
     */
    public PromptDialog dialog;

    public static class NetworkHelperInstanceHolder {
        public static NetworkDialogHelper instance = new NetworkDialogHelper();
    }

    /**
     * On API 23 and above, the active network counts only if it carries Wi-Fi, cellular, VPN or
     * Ethernet transport. Below API 23, the connection state of the active network decides. A null
     * context, a missing service, no active network or any exception gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null)
                    return false;
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            } else {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork == null)
                    return false;
                return activeNetwork.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * If the dialog is already showing, nothing happens. Otherwise a new dialog is built with this
     * context and shown, and its positive button uses that same captured context to open the Wi-Fi
     * settings screen. For example, two quick calls while the first dialog is visible leave a
     * single dialog on screen.
     */
    public void showNoNetworkDialog(Context context) {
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
        }
        if (!dialog.isShowing())
            dialog.show();
    }
}
