/*
 * Classifies the active connection into small integer codes, then maps those codes to a name and
 * to availability checks used by HttpManager. getNetworkTypeCode asks ConnectivityManager for the
 * active network. Wi-Fi gives 2 and ethernet 1, and mobile is refined through TelephonyManager
 * into 3, 4 or 5. No active network gives -1, and any other connection gives 6 if connected,
 * otherwise -1. getNetworkTypeName and isNetworkUsable both derive their result from that code.
 * isGpsEnabled stands apart and checks only the GPS location provider.
 */
package com.renrafen.lib.net;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtil
{
    /**
     * WIFI 1,2
     * 
     * 2G 3
     * 
     * 3G 4
     * 4G 5
     */
    private final static int ETHERNET = 1;
    /**
     * Code 1 is ethernet and 2 is Wi-Fi; getNetworkTypeName names both "WIFI".
     */
    private final static int NONE = -1;
    /**
     * Also the result when the connectivity service is missing or a lookup throws.
     */
    private final static int UNKNOWN = 6;
    private final static int NETWORK_2G = 3;
    private final static int NETWORK_3G = 4;
    private final static int NETWORK_4G = 5;
    
    /**
     * For example, a mobile LTE connection gives code 5, which is named "4G". Codes 1 and 2 both
     * give "WIFI".
     */
    public static String getNetworkTypeName(Context context)
    {
        String name;
        
        int type = getNetworkTypeCode(context);
        switch (type)
        {
            case ETHERNET:
            case 2:
                name = "WIFI";
                break;
            case NETWORK_2G:
                name = "2G";
                break;
            case NETWORK_3G:
                name = "3G";
                break;
            case NETWORK_4G:
                name = "4G";
                break;

            case NONE:
                name = "network-null";
                break;
            case UNKNOWN:
                name = "network-unknown";
                break;
            default:
                name = "network-error";
                break;
        }

        return name;
    }
    
    /**
     * Treats code 6 as online, so only code -1 returns false. HttpManager relies on this to choose
     * between network and cache.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        return isNetworkUsable(context, true);
    }

    /**
     * False only for code -1, or for code 6 when unknownAsAvailable is false.
     */
    public static boolean isNetworkUsable(Context context, boolean unknownAsAvailable)
    {
        boolean isAvailable = true;

        int code = getNetworkTypeCode(context);
        if (NONE == code)
        {
            isAvailable = false;
        }
        else if (UNKNOWN == code)
        {
            isAvailable = unknownAsAvailable;
        }

        return isAvailable;
    }

    private static int getNetworkTypeCode(Context context)
    {
        // Starting at 6 means a missing service or a thrown exception reports unknown, which
        // isNetworkAvailable counts as online.
        int type = UNKNOWN;
        try
        {

            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager == null)
            {
                return type;
            }

            // A null result means there is no default network, reported as -1.
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null)
            {
                switch (networkInfo.getType())
                {
                    case ConnectivityManager.TYPE_WIFI:
                        type = 2;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        // If this throws, the catch below leaves type at 6.
                        type = getMobileNetworkCode(context);
                        break;
                    case ConnectivityManager.TYPE_ETHERNET:
                        // ethernet is reported as WIFI
                        type = ETHERNET;
                        break;
                    default:
                        // other connections are unknown while connected, otherwise none
                        type = networkInfo.isConnectedOrConnecting() ? UNKNOWN : NONE;
                        break;

                }
            }
            else
            {
                // no network available
                type = NONE;
            }
        }
        catch (Exception e)
        {
        }
        return type;
    }

    /**
     * False when there is no LocationManager.
     */
    public static boolean isGpsEnabled(Context context)
    {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = false;
        if (lm != null)
        {
            isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isGpsEnabled;
    }

    /**
     * Maps the radio technology to codes 5, 4 or 3. NETWORK_TYPE_UNKNOWN, HSUPA, HSPA, LTE and
     * HSPAP give 5, and any type not listed falls to the default of 3.
     */
    private static int getMobileNetworkCode(Context context)
    {
        TelephonyManager manager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        int type;
        // A null TelephonyManager throws here, and getNetworkTypeCode catches it.
        int typeCode = manager.getNetworkType();
        switch (typeCode)
        {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                type = NETWORK_4G;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                type = NETWORK_3G;
                break;

            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                type = NETWORK_2G;
                break;
            default:
                type = NETWORK_2G;
                break;
        }
        return type;
    }
}
