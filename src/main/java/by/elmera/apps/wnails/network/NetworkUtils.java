/*
 * Classifies the active network into a coarse class: Wi-Fi, a mobile generation, or none.
 */
package by.elmera.apps.wnails.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /**
     * _2G to _4G name mobile generations; NONE also covers connected networks that are neither
     * Wi-Fi nor mobile.
     */
    public enum ConnectionType {
        NONE, WIFI, _2G, _3G, _4G
    }

    /**
     * The active connection; a mobile one by the generation of its network type.
     */
    public static ConnectionType getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, gives NONE.
        if (info == null || !info.isConnected()) {
            return ConnectionType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return ConnectionType.WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return ConnectionType.NONE;
        }
        // Only the listed subtypes and LTE are named; every other mobile subtype, such as UMTS or
        // an unknown one, is reported as _3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return ConnectionType._2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return ConnectionType._4G;
            default:
                return ConnectionType._3G;
        }
    }
}
