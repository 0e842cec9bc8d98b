/*
 * Works out which phone brand the device and linked account belong to, then rewrites brand text
 * and legal-agreement URLs to match. getOsBrand and getBrandIdName pair the ro.tranos.type
 * property with Build.BRAND. getIdSiteSuffix and replaceBrandName prefer the brand stored by
 * SeltaLioAccount and fall back to getOsBrand. The static clientIdMissing flag is shared by these
 * methods and is set only by checkClientIdMissing, so that check must run first for its result to
 * take effect; until then the flag is false.
 */
package app.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import seltalio.account.SeltaLioAccount;

import tech.palm.lib.utils.CommonUtils;

public class BrandUtils {

    /**
     * Set by checkClientIdMissing; when true, getIdSiteSuffix returns an empty suffix and
     * replaceBrandName puts Palm in place of a device brand.
     */
    public static boolean clientIdMissing = false;

    /**
     * Returns one of four brand names, or an empty string when the property and Build.BRAND are
     * not a known pair. With no property value the brand alone decides. With a property value only
     * matching pairs count, so property hios with brand Infinix gives an empty string. Matching
     * ignores case, but the returned spelling is fixed.
     */
    public static String getOsBrand(){
        String brand = "";

        String osType = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(osType)){
            if("Infinix".equalsIgnoreCase(deviceBrand)){
                return "Infinix";
            }else if("itel".equalsIgnoreCase(deviceBrand)){
                return "itel";
            }else if("TECNO".equalsIgnoreCase(deviceBrand)){
                return "TECNO";
            }else if("VIMOQ".equalsIgnoreCase(deviceBrand)){
                return "VIMOQ";
            }
        }else{
            if("xos".equalsIgnoreCase(osType)){
                if("Infinix".equalsIgnoreCase(deviceBrand)){
                    return "Infinix";
                }
            }else if("itel".equalsIgnoreCase(osType)){
                if("VIMOQ".equalsIgnoreCase(deviceBrand)){
                    return "VIMOQ";
                }else if("itel".equalsIgnoreCase(deviceBrand)){
                    return "itel";
                }
            }else if("hios".equalsIgnoreCase(osType)){
                if("TECNO".equalsIgnoreCase(deviceBrand)){
                    return "TECNO";
                }
            }
        }
        return brand;
    }

    /**
     * Uses the same pairing as getOsBrand but appends ID, and any unmatched pair falls back to
     * TECNO ID instead of an empty string.
     */
    public static String getBrandIdName(){
        String osType = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        String deviceBrand = Build.BRAND;
        if (TextUtils.isEmpty(osType)){
            if("Infinix".equalsIgnoreCase(deviceBrand)){
                return "Infinix ID";
            }else if("itel".equalsIgnoreCase(deviceBrand)){
                return "itel ID";
            }else if("VIMOQ".equalsIgnoreCase(deviceBrand)){
                return "VIMOQ ID";
            }else if("TECNO".equalsIgnoreCase(deviceBrand)){
                return "TECNO ID";
            }
        }else{
            if("xos".equalsIgnoreCase(osType)){
                if("Infinix".equalsIgnoreCase(deviceBrand)){
                    return "Infinix ID";
                }
            }else if("itel".equalsIgnoreCase(osType)){
                if("VIMOQ".equalsIgnoreCase(deviceBrand)){
                    return "VIMOQ ID";
                }else if("itel".equalsIgnoreCase(deviceBrand)){
                    return "itel ID";
                }
            }else if("hios".equalsIgnoreCase(osType)){
                if("TECNO".equalsIgnoreCase(deviceBrand)){
                    return "TECNO ID";
                }
            }
        }
        return "TECNO ID";
    }

    /**
     * Inserts the site suffix before every legal-agreement segment; with suffix tecno-id,
     * /legal-agreement/terms becomes /tecno-id/legal-agreement/terms. An empty suffix, as when
     * clientIdMissing is set, leaves the URL unchanged.
     */
    public static String replaceLegalAgreementPath(String url) {
        String idSiteSuffix = BrandUtils.getIdSiteSuffix();
        if (!TextUtils.isEmpty(idSiteSuffix)) {
            return url.replace("legal-agreement", idSiteSuffix + "/legal-agreement");
        } else {
            return url;
        }
    }

    /**
     * Picks the URL path segment from the linked brand if one is stored, and otherwise from
     * getOsBrand. Anything unmatched, including Infinix ID or an unknown brand, keeps the
     * infinix-id default.
     */
    public static String getIdSiteSuffix() {
        if (clientIdMissing) {
            return "";
        }

        String idSuffix = "infinix-id";

        String linkedBrand = SeltaLioAccount.SeltaLioInstanceHolder.instance.getLinkedBrand();
        Log.d("com.palm.id.log", "lbd = "+linkedBrand);
        if (!TextUtils.isEmpty(linkedBrand)) {
            if ("itel ID".equalsIgnoreCase(linkedBrand)) {
                idSuffix =  "itel-id";
            } else if ("TECNO ID".equalsIgnoreCase(linkedBrand)) {
                idSuffix =  "tecno-id";
            } else if ("VIMOQ ID".equalsIgnoreCase(linkedBrand)) {
                idSuffix =  "vimoq-id";
            }
        } else {
            String osBrand = BrandUtils.getOsBrand();
            if (!TextUtils.isEmpty(osBrand)) {
                if ("itel".equalsIgnoreCase(osBrand)) {
                    idSuffix =  "itel-id";
                } else if ("TECNO".equalsIgnoreCase(osBrand)) {
                    idSuffix = "tecno-id";
                } else if ("VIMOQ".equalsIgnoreCase(osBrand)) {
                    idSuffix =  "vimoq-id";
                }
            }
        }

        return idSuffix;
    }

    /**
     * Replaces every TECNO in the text. The linked brand is cut at its first space, so itel ID
     * yields itel. With no linked brand and no OS brand, the text gets Infinix.
     */
    public static String replaceBrandName(String text) {
        if (clientIdMissing) {
            return text.replace("TECNO", "Palm");
        }

        String linkedBrand = SeltaLioAccount.SeltaLioInstanceHolder.instance.getLinkedBrand();
        Log.d("com.palm.id.log", "lbd = "+linkedBrand);
        if (!TextUtils.isEmpty(linkedBrand)) {
            return text.replace("TECNO", linkedBrand.split(" ")[0]);
        } else {
            String osBrand = BrandUtils.getOsBrand();
            if (!TextUtils.isEmpty(osBrand)) {
                return text.replace("TECNO", osBrand);
            } else {
                return text.replace("TECNO", "Infinix");
            }
        }
    }

    /**
     * Reads the com.palm.id.clientId meta-data of the tech.palm.id package and records whether it
     * is empty. Any exception, such as the package not being found, clears the flag instead, so
     * the brand logic still runs.
     */
    public static boolean checkClientIdMissing(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("tech.palm.id", PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String clientId = metaData == null ? null : metaData.getString("com.palm.id.clientId");

            clientIdMissing = TextUtils.isEmpty(clientId);
            return clientIdMissing;
        } catch (Exception e) {
            clientIdMissing = false;
            return clientIdMissing;
        }
    }
}
