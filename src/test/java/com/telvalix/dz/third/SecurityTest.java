/*
 * Checks Security.verifyPurchase with a new RSA key pair each run. A SHA1withRSA signature and the
 * X.509-encoded public key, both Base64 without line breaks, must verify. Changed data, another
 * key, or an empty or malformed key or signature must each give false instead of throwing.
 */
package com.telvalix.dz.third;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * Robolectric supplies a working android.util.Base64, which the plain android.jar does not provide
 * on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    @Test
    public void onlyASignatureByTheKeyOverTheSameDataVerifies() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"orderId\":\"GPA.1\",\"productId\":\"gems_100\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        String otherKey = Base64.encodeToString(
                KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Replacing 100 with 999 turns gems_100 into gems_999, a one-field change the signature
        // must catch.
        assertFalse(Security.verifyPurchase(key, data.replace("100", "999"), signature));
        assertFalse(Security.verifyPurchase(otherKey, data, signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase("not a key", data, signature));
        assertFalse(Security.verifyPurchase(key, data, "@@not base64@@"));
    }
}
