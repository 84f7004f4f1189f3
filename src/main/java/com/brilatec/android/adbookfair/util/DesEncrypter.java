package com.brilatec.android.adbookfair.util;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Password based DES (PBEWithMD5AndDES) used to keep values such as the user token unreadable in
 * the shared preferences. Values go in and out as Base64 strings; a failure returns null.
 */
public class DesEncrypter {

    private static final String TAG = DesEncrypter.class.getSimpleName();
    private static final String ALGORITHM = "PBEWithMD5AndDES";
    private static final byte[] SALT = {
            (byte) 0xA9, (byte) 0x9B, (byte) 0xC8, (byte) 0x32,
            (byte) 0x56, (byte) 0x35, (byte) 0xE3, (byte) 0x03
    };
    private static final int ITERATION_COUNT = 19;

    private Cipher ecipher;
    private Cipher dcipher;

    public DesEncrypter(String passPhrase) {
        try {
            // Salt and iteration count must match paramSpec below and stay fixed, or values stored
            // earlier no longer decrypt.
            KeySpec keySpec = new PBEKeySpec(passPhrase.toCharArray(), SALT, ITERATION_COUNT);
            SecretKey key = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(keySpec);
            PBEParameterSpec paramSpec = new PBEParameterSpec(SALT, ITERATION_COUNT);
            // One cipher per mode, each initialised once; doFinal returns a cipher to its
            // initialised state, so both are reused across calls.
            ecipher = Cipher.getInstance(key.getAlgorithm());
            dcipher = Cipher.getInstance(key.getAlgorithm());
            ecipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);
            dcipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
        } catch (Exception e) {
            // On failure the ciphers stay null; encrypt and decrypt then fail inside their try and
            // return null.
            Log.e(TAG, "cipher setup failed", e);
        }
    }

    public String encrypt(String str) {
        try {
            byte[] enc = ecipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt failed", e);
            return null;
        }
    }

    public String decrypt(String str) {
        try {
            byte[] dec = Base64.decode(str, Base64.NO_WRAP);
            return new String(dcipher.doFinal(dec), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed", e);
            return null;
        }
    }
}
