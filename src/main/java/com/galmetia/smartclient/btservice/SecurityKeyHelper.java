/*
 * Builds AES keys and IVs from identifier strings, decrypts a security key issued by the server,
 * and builds SHA-256 challenge responses. downloadAndUpdateSecurityKey fetches the encrypted key
 * and takes the AES key from the device UUID and the IV from the user id. It then decrypts the key
 * and sends the 32 resulting bytes to the scooter through ScooterServiceBinder. getChallengeData
 * hashes the security key, the challenge and a fresh instance's keyMaterial.
 */
package com.galmetia.smartclient.btservice;

import android.util.Base64;

import com.galmetia.smartclient.util.Utils;
import com.galmetia.smartclient.webapi.model.GetSecurityKeyOutData;
import com.galmetia.smartclient.webapi.model.TokenData;
import com.galmetia.smartclient.cache.WebResult;
import com.galmetia.smartclient.cache.WebApiClient;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.log.AppLog;

/**
 * 處理安控金鑰產生的輔助物件
 */
public class SecurityKeyHelper {
    /**
     * 24 bytes (32 - 8), filled in the constructor and appended last to the challenge hash input.
     */
    public byte[] keyMaterial;

    public SecurityKeyHelper() {
        keyMaterial = new byte[32 - 8];
        fillDefaultKey(keyMaterial);
    }

    /**
     * Returns the Base64 string from the server, not the decrypted bytes. result is set before
     * decryption, so a non-null return shows only that the download succeeded. A failed request
     * gives null.
     */
    public static String downloadAndUpdateSecurityKey(
            TokenData accessTokenData,
            WebApiClient webApiClient,
            UUID deviceId
    ) {
        String result = null;
        try {
            WebResult<GetSecurityKeyOutData> webResult;
            webResult = webApiClient.getSecurityKey(accessTokenData, deviceId);
            if (webResult.getError().getCode() == WebResult.HTTP_SUCCESS) {
                byte[] decData;
                byte[] keyBytes;
                byte[] ivx;

                // A UUID string is 36 ASCII characters, so getScooterKey cuts it to its first 32
                // bytes, giving a 256-bit AES key.
                keyBytes = SecurityKeyHelper.getScooterKey(deviceId);
                ivx = SecurityKeyHelper.getIvx(accessTokenData);
                result = webResult.getData().getSecurityKey();
                decData = SecurityKeyHelper.decryptSecurityKey(result, keyBytes, ivx);


                // send the decrypted security key
                ScooterServiceBinder.getInstance().sendRawCommand(decData);
            }
        } catch (Exception e) {
            AppLog.error("DownloadAndUpdateSecurityKey:" + e + "," + Utils.getStackTrace(e));
        }
        return result;
    }

    // fixed salt appended to the challenge hash input
    private static void fillDefaultKey(byte[] data) {
        data[0] = 0x00;
        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x00;
        data[4] = 0x00;
        data[5] = 0x00;
        data[6] = 0x00;
        data[7] = 0x00;
        data[8] = 0x00;
        data[9] = 0x00;
        data[10] = 0x00;
        data[11] = 0x00;
        data[12] = 0x00;
        data[13] = 0x00;
        data[14] = 0x00;
        data[15] = 0x00;
        data[16] = 0x00;
        data[17] = 0x00;
        data[18] = 0x00;
        data[19] = 0x00;
        data[20] = 0x00;
        data[21] = 0x00;
        data[22] = 0x00;
        data[23] = 0x00;
    }

    /**
     * Base64-decodes the input, decrypts it with AES-CBC/PKCS7 and returns plaintext bytes 32 to
     * 63. The plaintext must be at least 64 bytes, or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] decryptSecurityKey(String encSecurityKey,
                                            byte[] key, byte[] ivx)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] result;
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivx);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] enBytes = Base64.decode(encSecurityKey, Base64.DEFAULT);
        byte[] decBytes = cipher.doFinal(enBytes);

        result = new byte[32];

        String text = "";
        for (int i = 0; i < 32; i++) {
            result[i] = decBytes[i + 32];
            text += String.format("%02x", decBytes[i + 32]);
        }

        return result;
    }

    /**
     * Same decryption and 32-byte slice as decryptSecurityKey, but it takes raw ciphertext bytes
     * instead of Base64 text.
     */
    public static byte[] decryptData(byte[] enBytes, byte[] key, byte[] ivx)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        byte[] result;
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivx);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

        byte[] decBytes = cipher.doFinal(enBytes);

        result = new byte[32];
        String text = "";
        for (int i = 0; i < 32; i++) {
            result[i] = decBytes[i + 32];
            text += String.format("%02x", decBytes[i + 32]);
        }

        return result;
    }

    /**
     * The hash input is securityKey, then challengeData, then keyMaterial; the result is a 32-byte
     * SHA-256 digest. For example, a 32-byte key and 16-byte challenge give 72 input bytes. A null
     * argument is caught and null is returned.
     */
    public static byte[] getChallengeData(byte[] challengeData,
                                          byte[] securityKey) {
        SecurityKeyHelper helper;
        byte[] securityData = null;
        try {
            helper = new SecurityKeyHelper();
            securityData = new byte[challengeData.length + securityKey.length + helper.keyMaterial.length];

            System.arraycopy(securityKey, 0, securityData, 0, securityKey.length);
            System.arraycopy(challengeData, 0, securityData, securityKey.length, challengeData.length);
            System.arraycopy(helper.keyMaterial, 0, securityData, securityKey.length + challengeData.length, helper.keyMaterial.length);

            MessageDigest instance = MessageDigest.getInstance("SHA-256");
            securityData = instance.digest(securityData);
            instance.reset();
        } catch (NoSuchAlgorithmException e) {
            AppLog.error("getChallengeData:" + e + "," + Utils.getStackTrace(e));
        } catch (Exception e) {
            AppLog.error("getChallengeData2:" + e + "," + Utils.getStackTrace(e));
        }

        return securityData;
    }

    /**
     * The lowercase user id string in UTF-8. Values up to 16 bytes are returned as they are;
     * longer ones are cut to the first 16 bytes, one AES block.
     */
    public static byte[] getIvx(TokenData accessTokenData) {
        byte[] result = null;
        String text;
        try {
            text = accessTokenData.getUserId().toString().toLowerCase();
            result = text.getBytes("UTF-8");

            if (result.length <= 16) {
                return result;
            }

            result = new byte[16];
            System.arraycopy(text.getBytes("UTF-8"), 0, result, 0, 16);
        } catch (UnsupportedEncodingException e) {
            AppLog.error("getIVX:" + e + "," + Utils.getStackTrace(e));
            result = null;
        }
        return result;
    }

    /**
     * The lowercase UUID string in UTF-8, returned as is up to 32 bytes and otherwise cut to the
     * first 32.
     */
    public static byte[] getScooterKey(UUID deviceId) {
        byte[] result = null;
        String text;
        try {
            text = deviceId.toString().toLowerCase();
            result = text.getBytes("UTF-8");

            if (result.length <= 32) {
                return result;
            }

            result = new byte[32];
            System.arraycopy(text.getBytes("UTF-8"), 0, result, 0, 32);
        } catch (UnsupportedEncodingException e) {
            AppLog.error("getScooterKey:" + e + "," + Utils.getStackTrace(e));
            result = null;
        }
        return result;
    }
}
