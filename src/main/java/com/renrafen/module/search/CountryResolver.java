/*
 * Maps the device's SIM mobile country code to a short lowercase country code string. getSimMcc
 * takes the first three characters of the SIM operator string. getCountryCode parses them as a
 * number and matches them against a fixed table. It returns null for a null context, missing SIM
 * data, a non-numeric value or a code not in the table.
 */
package com.renrafen.module.search;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 根据 SIM 卡的 MCC 划分国家
 */
public class CountryResolver {
    public static String getSimMcc(Context context) {
        if (null == context) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return null;
        }
        String simOperator = telephonyManager.getSimOperator();
        // The operator string is the MCC followed by the MNC, so "310260" yields "310". Null
        // strings, or strings shorter than three characters, give null.
        if (simOperator != null && simOperator.length() >= 3) {
            return simOperator.substring(0, 3);
        }
        return null;
    }

    /**
     * MCC 对应的国家代码,无法识别时返回 null
     */
    public static String getCountryCode(Context context) {
        String countryCode = null;
        if (context != null) {
            String simMcc = getSimMcc(context);
            if (!TextUtils.isEmpty(simMcc)) {
                // A non-numeric MCC makes parseInt throw, and the empty catch below leaves
                // countryCode null.
                try {
                    int mccNum = Integer.parseInt(simMcc);
                    // Every value from 310 to 316 inclusive maps to "us", for example 311 and 316.
                    if (mccNum >= 310 && mccNum <= 316) {
                        countryCode = "us";
                    } else if (mccNum == 724) {
                        countryCode = "br";
                    } else if (mccNum == 250) {
                        countryCode = "ru";
                    } else if (mccNum == 404 || mccNum == 405) {
                        countryCode = "in";
                    } else if (mccNum == 510) {
                        countryCode = "id";
                    } else if (mccNum == 450 || mccNum == 467) {
                        countryCode = "ko";
                    } else if (mccNum == 334) {
                        countryCode = "mex";
                    } else if (mccNum == 520) {
                        countryCode = "tha";
                    } else if (mccNum == 286) {
                        countryCode = "tur";
                    } else if (mccNum == 222) {
                        countryCode = "ita";
                    } else if (mccNum == 214) {
                        countryCode = "es";
                    } else if (mccNum == 262) {
                        countryCode = "de";
                    } else if (mccNum == 420) {
                        countryCode = "sa";
                    } else if (mccNum == 452) {
                        countryCode = "vn";
                    } else if (mccNum == 466) {
                        countryCode = "tw";
                    } else if (mccNum == 502) {
                        countryCode = "my";
                    } else if (mccNum == 722) {
                        countryCode = "ar";
                    } else if (mccNum == 440) {
                        countryCode = "jp";
                    } else if (mccNum == 732) {
                        countryCode = "co";
                    } else if (mccNum == 460) {
                        countryCode = "cn";                    } else {
                        countryCode = null;
                    }

                } catch (Exception e) {
                }
            }
        }
        return countryCode;
    }
}
