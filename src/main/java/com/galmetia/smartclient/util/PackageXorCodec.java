/*
 * Recovers a string by Base64-decoding it and XORing its bytes with the app's package name,
 * repeated as often as needed. decode builds the key as two Base64 halves from a fresh random pad,
 * and combineKey XORs them back together, so the pad cancels out. xorInPlace then overwrites the
 * decoded buffer, and the result is read with the platform default charset.
 */
package com.galmetia.smartclient.util;

import android.util.Base64;

import com.galmetia.smartclient.model.AppConfig;

public class PackageXorCodec {

    private static String decodeWithKey(String encoded, String[] keyParts) {
        byte[] decodedEncoded = Base64.decode(encoded, Base64.DEFAULT);
        byte[] key = combineKey(keyParts);
        xorInPlace(decodedEncoded, key);
        return new String(decodedEncoded);
    }

    // Splits the package name into a random pad and the pad XOR the package name.
    private static String[] buildKeyParts() {
        String packageName = AppConfig.getInstance().getContext().getPackageName();
        String[] keyParts = new String[2];
        byte[] keyPartA = new byte[packageName.length()];
        byte[] keyPartB = new byte[packageName.length()];
        byte[] packageNameBytes = packageName.getBytes();
        for (int i = 0; i < packageName.length(); i++) {
            // Math.random() is below 1, so the product is below 256 and the cast can give any byte
            // value.
            keyPartA[i] = (byte) (Math.random() * 256);
            keyPartB[i] = (byte) (keyPartA[i] ^ packageNameBytes[i]);
        }
        keyParts[0] = Base64.encodeToString(keyPartA, Base64.DEFAULT);
        keyParts[1] = Base64.encodeToString(keyPartB, Base64.DEFAULT);
        return keyParts;
    }

    public static String decode(String encoded) {
        String[] keyPart = buildKeyParts();
        return decodeWithKey(encoded, keyPart);
    }

    // XORs both parts back together, giving the package name bytes.
    private static byte[] combineKey(String[] codeEdition) {
        byte[] decodeCompatKeyA = Base64.decode(codeEdition[0], Base64.DEFAULT);
        byte[] decodeCompatKeyB = Base64.decode(codeEdition[1], Base64.DEFAULT);
        byte[] key = new byte[decodeCompatKeyA.length];
        for (int i = 0; i < decodeCompatKeyB.length; i++) {
            key[i] = (byte) (decodeCompatKeyA[i] ^ decodeCompatKeyB[i]);
        }
        return key;
    }

    private static int xorInPlace(byte[] input, byte[] key) {
        int i;
        for (i = 0; i < input.length; i++) {
            // The key wraps by index: with a 3-byte key, input byte 4 uses key[1].
            input[i] = (byte) (input[i] ^ key[i % key.length]);
        }
        // The returned count always equals input.length, and decodeWithKey ignores it.
        return i;
    }
}
