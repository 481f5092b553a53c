/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android key store under the alias
 * "smarclient10", which init creates on first run if it is not there. encrypt turns the text into
 * UTF-8 bytes and cuts them into 32-byte chunks. Each chunk is encrypted with the public key using
 * RSA/ECB/PKCS1Padding, Base64-encoded, and the blocks are joined with commas. decrypt splits on
 * commas, decrypts each block with the private key, joins the bytes as ISO-8859-1 chars and
 * decodes them back as UTF-8. Both call init with the AppConfig context when not yet initialised,
 * and both log failures and return null. The keys and the initialized flag are shared state
 * written under lock.
 */
package com.galmetia.smartclient.model;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

public class EncryptionManager {

    /**
     * Shared instance, created by the first getInstance call.
     */
    protected static EncryptionManager instance;
    /**
     * Set to true only after init has loaded both keys. encrypt, decrypt and their helpers check
     * it before they touch the keys.
     */
    private boolean initialized = false;
    private KeyStore keyStore;
    private PublicKey publicKey = null;
    private PrivateKey privateKey = null;
    /**
     * Held by init, encryptBlocks and decryptAll, so key loading and cipher use from different
     * threads do not interleave. decryptWith runs under it because it is called only from
     * decryptAll.
     */
    private final Object lock = new Object();

    /**
     * Returns null for a null array, which encrypt passes on when encryption failed. A null
     * element is written as "null" by String.valueOf.
     */
    private String joinWithComma(String[] items){
        if(items ==null) {
            AppLog.error("ArrayToStrWithComma is null");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for(int index=0;index<items.length;index++){
            // The last element gets no trailing comma, so ["a","b","c"] gives "a,b,c".
            if(index == items.length-1) {
                builder.append(String.valueOf(items[index]));
            }else {
                builder.append(String.valueOf(items[index]));
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * Joins the per-block strings from decryptAll in order. It passes null through when decryptAll
     * failed.
     */
    private String concatenate(String[] blocks){
        if(blocks ==null) {
            AppLog.error("appendString is null");
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for(int index=0;index<blocks.length;index++){
            builder.append(String.valueOf(blocks[index]));
        }
        // Each block holds one char per plaintext byte, so the UTF-8 text is decoded only after
        // all blocks are joined.
        return new String(builder.toString().getBytes(Charset.forName("ISO-8859-1")), Charset.forName("UTF-8"));
    }

    /**
     * Copies original[from, to) into a new array of length to - from. If to runs past the end, the
     * tail stays zero: from 64 and to 96 on a 70-byte array give 32 bytes, the last 26 of them
     * zero.
     */
    public static byte[] copyRange(byte[] original, int from, int to) {
        int newLength = to - from;
        byte[] copy = new byte[newLength];
        System.arraycopy(original, from, copy, 0,
                Math.min(original.length - from, newLength));
        return copy;
    }

    /**
     * Decrypts one Base64 block with a cipher that the caller has already initialised. It returns
     * one char per plaintext byte, so a UTF-8 character split across two blocks survives until
     * concatenate decodes the joined text. It returns null on unready state, on null or empty
     * input, or on any caught exception.
     */
    private String decryptWith(String encryptedToken,Cipher cipher){
        String decryttokenString = null;
        try {
            if(!initialized || publicKey ==null || privateKey==null || encryptedToken ==null){
                AppLog.warn("EncryptMgr:decrypt1(s):"+initialized+","+publicKey+","+privateKey);
                return null;
            }

            if(encryptedToken.length() == 0){
                AppLog.warn("EncryptMgr:decrypt(0): len is 0");
                return null;
            }

            CipherInputStream cipherInputStream = new CipherInputStream(
                    new ByteArrayInputStream(Base64.decode(encryptedToken, Base64.DEFAULT)), cipher);

            // Bytes are collected one at a time because the plaintext length is known only once
            // the stream ends. At end of stream, CipherInputStream finishes the cipher.
            ArrayList<Byte> values = new ArrayList<>();
            int nextByte;
            while ((nextByte = cipherInputStream.read()) != -1) {
                values.add((byte)nextByte);
            }

            byte[] bytes = new byte[values.size()];
            for(int i = 0; i < bytes.length; i++)
            {
                bytes[i] = values.get(i);
            }

            // ISO-8859-1 maps each byte value 0-255 to the char with the same value, so no byte is
            // lost or changed.
            decryttokenString = new String(bytes, 0, bytes.length, "ISO-8859-1");

        } catch (Exception e) {
            AppLog.error("EncryptMgr:decrypt1:"+ e + "\n" + stackTraceToString(e));
            e.printStackTrace();
        } catch (Error err) {
            AppLog.error("EncryptMgr:decrypt1:err:" + err +"\n" + stackTraceToString(err));
            err.printStackTrace();
        }

        return decryttokenString;
    }

    /**
     * Decrypts all blocks or none. The whole array is rejected if any block fails, and a null or
     * empty array gives null.
     */
    private String[] decryptAll(String[] encryptedTokens){

        synchronized(lock) {

            String[] decryptedTokens = null;

            try {

                if(!initialized || publicKey ==null || privateKey==null){
                    AppLog.warn("EncryptMgr:decrypt1(arr):"+initialized+","+publicKey+","+privateKey);
                    return null;
                }

                if(encryptedTokens == null || encryptedTokens.length<=0){
                    AppLog.warn("EncryptMgr:decrypt is null,"+ encryptedTokens);
                    return null;
                }

                ArrayList<String> data = new ArrayList<>();

                // One cipher serves every block. Finishing it at the end of each stream resets it
                // to its initialised state, ready for the next block.
                Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                output.init(Cipher.DECRYPT_MODE, privateKey);

                for (int i = 0; i < encryptedTokens.length; i++) {
                    String table = decryptWith(encryptedTokens[i], output);
                    // A failed block stops the loop, and the size check below turns the partial
                    // list into null. For example, with 3 blocks and a failure on the 2nd, size 1
                    // ≠ 3 gives null.
                    if(table==null) {
                        break;
                    }
                    data.add(table);
                }

                if(data.size() != encryptedTokens.length) {
                    AppLog.warn("EncryptMgr:decrypt arr count is wrong," + data.size() + "," + encryptedTokens.length);
                    return null;
                }

                decryptedTokens = new String[data.size()];
                data.toArray(decryptedTokens);

            } catch (Exception e) {
                AppLog.error("decrypt:" + e + "\n" + stackTraceToString(e));
                e.printStackTrace();
            } catch (Error err) {
                AppLog.error("EncryptMgr:decrypt:err:" + err + "\n" + stackTraceToString(err));
                err.printStackTrace();
            }

            return decryptedTokens;
        }
    }

    // Encrypts the UTF-8 bytes in 32-byte chunks, each chunk Base64-encoded separately.
    private String[] encryptBlocks(String text) {

        synchronized(lock) {

        String[] encapsulatedString = null;

        try {

            // Returns null early without a usable key pair or with null text, so no cipher is
            // created.
            if (!initialized || publicKey == null || privateKey == null || text == null ) {
                AppLog.warn("EncryptMgr:encrypt(0):"+initialized+","+publicKey+","+privateKey);
                return null;
            }

            if (text.length() == 0) {
                AppLog.warn("EncryptMgr:encrypt(0): len is 0");
                return null;
            }

            byte[] bytes = text.getBytes("UTF-8");
            ArrayList<String> data = new ArrayList<>();

            int savedPos = 0;
            // Plaintext chunk size. PKCS#1 v1.5 padding fits at most the key length minus 11 bytes
            // per block, which is 53 for a 512-bit key and 245 for a 2048-bit key. Example: 70 UTF-8 bytes give chunks
            // 0-32, 32-64 and 64-70, so three Base64 blocks.
            int movePos = 32;

            while (savedPos < bytes.length) {

                // Clamps the final chunk's end to the array length, so copyRange never has to pad
                // with zeros.
                if(movePos>bytes.length) {
                    movePos = bytes.length;
                }

                byte[] newBytes = copyRange(bytes, savedPos, movePos);

                // A fresh cipher is created per chunk. Closing the CipherOutputStream finishes it,
                // so each chunk becomes exactly one RSA ciphertext block of key size (256 bytes
                // for the 2048-bit key from init).
                Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                input.init(Cipher.ENCRYPT_MODE, publicKey);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                CipherOutputStream cipherOutputStream = new CipherOutputStream(
                        outputStream, input);
                cipherOutputStream.write(newBytes);
                cipherOutputStream.close();

                // Base64 output never contains a comma, so the comma join in encrypt splits back
                // into the same blocks.
                String table = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                data.add((table));

                savedPos = movePos;
                movePos = movePos + 32;
            }

            // Non-empty text always yields at least one chunk, so the result here is an array of
            // one or more Base64 blocks.
            if(data.size() > 0) {
                encapsulatedString = new String[data.size()];
                data.toArray(encapsulatedString);
            }

        } catch (Exception e) {
            AppLog.error("EncryptMgr:encrypt:" + e.toString() + "\n" + stackTraceToString(e));
            e.printStackTrace();
        } catch (Error err) {
            AppLog.error("EncryptMgr:encrypt:err:" + err.toString() + "\n" + stackTraceToString(err));
            err.printStackTrace();
        }

        return encapsulatedString;
    }
    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static EncryptionManager getInstance() {
        if (instance == null) {
            instance = new EncryptionManager();
        }

        return instance;
    }

    /**
     * Renders a throwable's stack trace as text for the log. It returns null for null input or if
     * printing itself fails.
     */
    private static String stackTraceToString(Throwable e) {
        if (e == null) {
            return null;
        }

        try {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            return errors.toString();
        } catch (Exception err) {
            AppLog.error("EncryptMgr:getStackTrace:" + err);
        } catch (Error err) {
            AppLog.error("EncryptMgr:getStackTrace:" + err);
        }
        return null;
    }

    /**
     * Expects the comma-separated blocks produced by encrypt, and cipherText must not be null. It
     * initialises from the AppConfig context on first use. Returns null if init fails or any block
     * fails to decrypt.
     */
    public String decrypt(String cipherText){

        if(!initialized) {
            AppLog.error("decrypt(s): mInit is 0");
            init( AppConfig.getInstance().getContext());
            if(!initialized) {
                AppLog.error("decrypt(s): mInit is still 0");
                return null;
            }
        }

        // Splitting on "," recovers the blocks that encrypt joined. Any failed block makes
        // decryptAll return null, and concatenate passes that null on.
        return concatenate(decryptAll(cipherText.split(",")));
    }

    public String encrypt(String text){

        if(!initialized) {
            AppLog.error("encrypt(s): mInit is 0");
            init(AppConfig.getInstance().getContext());
            if(!initialized) {
                AppLog.error("encrypt(s): mInit is still 0");
                return null;
            }
        }

        // Gives the comma-joined Base64 blocks, or null when encryptBlocks returned null.
        return joinWithComma(encryptBlocks(text));
    }

    /**
     * Below Lollipop this returns without initialising, so encrypt and decrypt always return
     * null there. After one successful run, later calls return early.
     */
    public void init(Context context){

        AppLog.debug("EncryptMgr:init:+");

        int version = Build.VERSION.SDK_INT;

        if(version<Build.VERSION_CODES.LOLLIPOP){
            AppLog.debug("EncryptMgr:init:0:"+version);
            return;
        }

        synchronized(lock) {

            try {

                // Checked again inside the lock, so two callers that both saw false load the keys
                // only once.
                if (initialized) {
                    AppLog.debug("EncryptMgr:init:-");
                    return;
                }

                // For AndroidKeyStore, load(null) opens the store without a stream or password.
                keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);

                // The pair is generated only when the alias is absent. Later runs reuse the stored
                // pair, so text encrypted earlier can still be decrypted.
                if (!keyStore.containsAlias("smarclient10")) {

                    AppLog.debug("EncryptMgr:createKey:smarclient10");

                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();

                    // The key's self-signed certificate is valid from now for 50 years.
                    end.add(Calendar.YEAR, 50);

                    // The spec binds the 2048-bit RSA pair to the alias, with a fixed certificate
                    // subject and serial number.
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias("smarclient10")
                            .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .setKeySize(2048)
                            .build();

                    KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
                    generator.initialize(spec);

                    KeyPair keyPair = generator.generateKeyPair();

                    publicKey = keyPair.getPublic();
                    privateKey = keyPair.getPrivate();

                } else {
                    AppLog.debug("EncryptMgr:contains:smarclient10");

                    // The public key comes from the entry's certificate and the private key from
                    // the entry itself. An entry of another type fails the cast, and initialized
                    // stays false.
                    KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("smarclient10", null);

                    publicKey = privateKeyEntry.getCertificate().getPublicKey();
                    privateKey = privateKeyEntry.getPrivateKey();
                }

                // Set only after both keys are loaded. Any exception leaves it false, so the next
                // encrypt or decrypt call retries init.
                initialized = true;

            }  catch (Exception e) {
                AppLog.error("EncryptMgr:init:" + e + "," + stackTraceToString(e));
                e.printStackTrace();
            } catch (Error err) {
                AppLog.error("EncryptMgr:init:err:" + err + "," + stackTraceToString(err));
                err.printStackTrace();
            }
        }

        AppLog.debug("EncryptMgr:init:-" + publicKey + "," + privateKey);
    }

    /**
     * Reports readiness without triggering init.
     */
    public boolean isInitialized(){
        return initialized;
    }


}
