// Stand-in for Google Play Billing (the store): a store that nobody pays. It connects, answers the
// country of the device's locale, finds products in its catalogue (what the Play Console would
// hold, filled by addToCatalogue), and ends every purchase flow with USER_CANCELED unless a test
// has called setNextPurchaseState. It holds the purchases made here, consumes and acknowledges
// them, and signs each with a key of its own, which the app's Play key does not verify.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static final List<ProductDetails> catalogue = new CopyOnWriteArrayList<>();
    private static final List<Purchase> held = new CopyOnWriteArrayList<>();
    private static int nextPurchaseState = 0;
    private static KeyPair storeKey;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Puts a product in the store, as the Play Console would. */
    public static void addToCatalogue(ProductDetails product) {
        catalogue.add(product);
    }

    /**
     * For tests only: the next purchase flow ends in a purchase in this state
     * (Purchase.PurchaseState.PURCHASED or PENDING) instead of USER_CANCELED.
     */
    public static void setNextPurchaseState(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored, and build below checks nothing, whereas the library's build
         * throws when no listener is set or pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * Connects at once and calls back before returning, whereas the library binds to the Play
     * Store service and reports later; onBillingServiceDisconnected is never called here.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(ok());
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener configListener) {
        configListener.onBillingConfigResponse(ok(), new BillingConfig(Locale.getDefault().getCountry()));
    }

    /**
     * Answers from the catalogue on the caller's thread before returning; a product listed twice
     * in the request is returned twice.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product asked : params.productList) {
            for (ProductDetails product : catalogue) {
                if (product.getProductId().equals(asked.productId)
                        && product.getProductType().equals(asked.productType)) {
                    found.add(product);
                }
            }
        }
        detailsListener.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found));
    }

    /**
     * Returns OK once the flow is shown; its outcome reaches the PurchasesUpdatedListener
     * afterwards, on the main thread.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Only the first product of the list is bought, and an offer token is checked only when
        // the product has subscription offers.
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        List<ProductDetails.SubscriptionOfferDetails> offers = item.productDetails.getSubscriptionOfferDetails();
        if (offers != null && offers.stream().noneMatch(o -> o.getOfferToken().equals(item.offerToken))) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "unknown offer token");
        }
        int state = nextPurchaseState;
        nextPurchaseState = 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == 0) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "canceled"), null);
                return;
            }
            Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), UUID.randomUUID().toString(),
                    item.productDetails, state, params.obfuscatedAccountId, context.getPackageName());
            held.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(ok(), purchases);
        });
        return ok();
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> ofType = new ArrayList<>();
        for (Purchase purchase : held) {
            if (purchase.productType.equals(params.productType)) {
                ofType.add(purchase);
            }
        }
        purchasesListener.onQueryPurchasesResponse(ok(), ofType);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            held.remove(purchase);
        }
        consumeListener.onConsumeResponse(purchase != null ? ok() : notOwned(), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(purchase != null ? ok() : notOwned());
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : held) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned");
    }

    /** Signs with SHA1withRSA, as Play does, but with the stand-in's own key. */
    static synchronized String sign(String data) {
        try {
            if (storeKey == null) {
                storeKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(storeKey.getPrivate());
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
