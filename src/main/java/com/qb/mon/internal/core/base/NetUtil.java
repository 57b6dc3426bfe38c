/*
 * Reads the connection state through ConnectivityManager and the Wi-Fi SSID through WifiManager,
 * and turns them into a name and an icon to show. isConnected and isWifiConnected both go through
 * activeNetwork, which yields null when there is no ConnectivityManager or no active network, so
 * each then answers false. getNetworkName prefers the SSID with its quotes removed and falls back
 * to the active network's type name.
 */
package com.qb.mon.internal.core.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.qb.mon.R;

public class NetUtil {
    /**
     * The text WifiInfo gives in place of an SSID it cannot report; getSsid turns it into "".
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The Wi-Fi's SSID without its quotes, or "" when it is not known. */
    public static String getSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        // A UTF-8 SSID comes wrapped in double quotes, so "\"Home\"" becomes Home. The length
        // check keeps a lone quote character, which both starts and ends with a quote, from
        // reaching substring(1, 0).
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** The SSID on Wi-Fi when known, else the active network's type name, else "". */
    public static String getNetworkName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Only Wi-Fi has an SSID. On a mobile network, or on Wi-Fi with an unknown SSID, the type
        // name such as "MOBILE" is returned instead.
        String ssid = info.getType() == ConnectivityManager.TYPE_WIFI ? getSsid(context) : "";
        return TextUtils.isEmpty(ssid) ? info.getTypeName() : ssid;
    }

    /** The Wi-Fi icon for a known SSID, null without one. */
    public static Drawable getIconDrawable(Context context, String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }
        return ContextCompat.getDrawable(context, R.drawable.qb_mon_ic_wifi);
    }
}
