/*
 * Tests purchase checking with one RSA key pair made for the class. PurchaseVerifier must accept
 * only a signature over the exact purchase JSON by that key. BillingHelper must set the
 * ads-removed preference only for a purchase whose signature checks out. Signatures are
 * SHA1withRSA over the UTF-8 bytes, Base64-encoded, and the public key is passed as Base64 text.
 */
package com.dranonor.sahih.al_muslim;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dranonor.sahih.al_muslim.billing.BillingHelper;
import com.dranonor.sahih.al_muslim.billing.PurchaseVerifier;
import com.dranonor.sahih.al_muslim.k.AppConstants.PrefKeys;
import com.dranonor.sahih.al_muslim.r.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * A purchased, acknowledged item. One case swaps its "token" text to show that any change to
     * the signed data fails the check.
     */
    private static final String PURCHASE =
            "{\"productId\":\"remove_ads\",\"purchaseToken\":\"token\",\"purchaseState\":1,\"acknowledged\":true}";
    /**
     * Built once, because 2048-bit RSA key generation is slow and every test signs with the same
     * key.
     */
    private static final KeyPair KEYS = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // Wraps the checked exceptions so keys() can initialise a static field.
            throw new AssertionError(e);
        }
    }

    private static String publicKey() {
        // getEncoded gives the X.509 form of the RSA public key, and it is Base64-encoded as the
        // key text both the verifier and BillingHelper take.
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    private static String sign(String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(KEYS.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    @Test
    public void verifierAcceptsOnlyTheKeysSignature() throws Exception {
        String signature = sign(PURCHASE);
        assertTrue(PurchaseVerifier.verify(publicKey(), PURCHASE, signature));
        // Changed data, an empty key, a malformed key and an empty signature must each yield false
        // rather than throw.
        assertFalse(PurchaseVerifier.verify(publicKey(), PURCHASE.replace("token", "other"), signature));
        assertFalse(PurchaseVerifier.verify("", PURCHASE, signature));
        assertFalse(PurchaseVerifier.verify("not a key", PURCHASE, signature));
        assertFalse(PurchaseVerifier.verify(publicKey(), PURCHASE, ""));
    }

    @Test
    public void onlyAVerifiedPurchaseSetsThePurchaseFlag() throws Exception {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        BillingHelper helper = new BillingHelper(activity, publicKey(), activity);
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // The signature is valid but covers other text, so the purchase is rejected and the flag
        // stays false.
        helper.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(PURCHASE, sign("tampered"))));
        assertFalse(AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false));

        // The signature now covers this exact JSON, so the flag is set and the purchase-done toast
        // shows.
        helper.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(PURCHASE, sign(PURCHASE))));
        assertTrue(AppUtils.getBooleanPref(PrefKeys.skuAdsKey, false));
        assertEquals(activity.getString(R.string.toast_purchase_done), ShadowToast.getTextOfLatestToast());
    }
}
