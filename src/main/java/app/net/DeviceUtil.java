/*
 * Static helpers that derive app and device identifiers. One gives a colon-separated SHA-1
 * fingerprint of a package's first signing certificate; the other gives a device id kept in
 * AccountPrefs, so later calls return the same value.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.core.deviceinfo.DeviceInfo;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

import tech.palm.lib.utils.CloudUtils;

public class DeviceUtil {

    /**
     * Returns an empty string when the package is not found, and null if the digest step throws.
     * Only signatures[0] is hashed.
     */
    public static String getSignature(Context context, String pkgName) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info == null) {
            Log.d("AidlUtil", "信息为 null, 包名 = " + pkgName);
            return "";
        }

        byte[] signBytes = info.signatures[0].toByteArray();
        ByteArrayInputStream stream = new ByteArrayInputStream(signBytes);
        CertificateFactory certFactory = null;
        try {
            certFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        X509Certificate x509Cert = null;
        try {
            x509Cert = (X509Certificate) certFactory.generateCertificate(stream);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String sign = null;
        try {
            sign = bytesToHex(MessageDigest.getInstance("SHA1").digest(x509Cert.getEncoded()));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return sign;
    }

    /**
     * Each byte becomes two upper-case hex digits, joined by colons. toHexString sign-extends
     * negative bytes, so byte -1 gives ffffffff, which is trimmed to its last two digits as FF.
     * Byte 10 gives a, padded to 0A, so {10, -1} becomes 0A:FF. An empty array yields an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        final StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++) {
            String hex = Integer.toHexString(bytes[index]);
            int hexLength = hex.length();
            if (hexLength == 1) {
                hex = '0' + hex;
            } else if (hexLength > 2) {
                hex = hex.substring(hexLength - 2, hexLength);
            }
            result.append(hex.toUpperCase());
            if (index < bytes.length - 1) {
                result.append(':');
            }
        }
        return result.toString();
    }

    /**
     * The cached key_device_id is used when present. Otherwise the first usable value among the
     * platform device id, the advertising id and a random UUID is stored and returned.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("key_device_id", "");
        if(TextUtils.isEmpty(deviceId)){
            deviceId = CloudUtils.getDeviceInfo(context).getDeviceId();

            // A platform id shorter than four characters is discarded, so abc falls through to the
            // advertising id.
            if(deviceId!=null && deviceId.length()<4){
                deviceId = "";
            }

            if(TextUtils.isEmpty(deviceId)){
                deviceId = DeviceInfo.getGAId();
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_device_id", deviceId);
            editor.apply();
        }

        return deviceId;
    }

}
