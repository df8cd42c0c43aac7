/*
 * Verifies a purchase signature. The base64 public key is decoded into an X.509 RSA key, and the
 * signed data is fed as UTF-8 bytes to a SHA1withRSA verifier. The base64-decoded signature is
 * then checked against that data. Every failure returns false rather than throwing.
 */
package com.dranonor.sahih.al_muslim.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's data against the store's RSA signature (SHA1withRSA).
 */
public class PurchaseVerifier {
    private static final String TAG = "PurchaseVerifier";

    /**
     * False for an empty or unreadable key or signature, and for a signature that does not match.
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below along with key and signature errors.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The bytes must be exactly the ones the signature was made over, so the UTF-8
            // encoding matters.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Purchase signature not verified: " + e);
            return false;
        }
    }
}
