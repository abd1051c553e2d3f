package com.telvalix.dz.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.telvalix.dz.UnityTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class GoogleBillingTest extends UnityTestBase {

    private static void stock() {
        BillingClient.addToCatalogue(new ProductDetails("gems_100", "100 Gems", "A pile of gems",
                new ProductDetails.OneTimePurchaseOfferDetails("$0.99", 990000, "USD")));
        BillingClient.addToCatalogue(new ProductDetails("vip_month", "VIP", "Monthly VIP",
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails("offer-1", Arrays.asList(
                        new ProductDetails.PricingPhase("Free", 0, "USD"),
                        new ProductDetails.PricingPhase("$4.99", 4990000, "USD"))))));
    }

    /** Init, query both product types; returns nothing, the store is ready for pay. */
    private static void readyStore() throws Exception {
        stock();
        GooglePlugin.initBilling();
        GooglePlugin.queryProductsInfo("inapp", "[\"gems_100\"]");
        GooglePlugin.queryProductsInfo("subs", "[\"vip_month\"]");
        idle();
    }

    private static JSONObject buy(String type, String productId, int state) throws Exception {
        BillingClient.setNextPurchaseState(state);
        GooglePlugin.pay(type, productId, "account-7");
        return new JSONObject(last(4));
    }

    @Test
    public void initBillingConnectsAndAnswersTheCountry() throws Exception {
        Locale.setDefault(Locale.KOREA);
        GooglePlugin.initBilling();
        assertEquals("", last(7));
        assertEquals("KR", last(103));
    }

    @Test
    public void everyBillingCallBeforeInitRepliesWithItsOwnCode() throws Exception {
        GooglePlugin.queryGoogleAccountCountry();
        GooglePlugin.connectGoogleStore();
        GooglePlugin.queryProductsInfo("inapp", "[\"gems_100\"]");
        GooglePlugin.pay("inapp", "gems_100", "a");
        GooglePlugin.consumeAsync("t");
        GooglePlugin.queryUncompleteOrder("inapp");
        GooglePlugin.querySubscribeOrder("subs");
        assertEquals("billing not init", last(104));
        assertEquals("billing not init", last(8));
        assertEquals("billing not init", last(10));
        assertEquals("billing not init", last(5));
        assertEquals("billing not init", last(13));
        assertEquals("", last(11));
        assertEquals("", last(16));
    }

    @Test
    public void queryProductsInfoListsInAppAndSubscriptionPrices() throws Exception {
        readyStore();
        JSONObject gems = new JSONArray(bodies(9).get(0)).getJSONObject(0);
        assertEquals("gems_100", gems.getString("sku"));
        assertEquals("$0.99", gems.getString("price"));
        assertEquals("$0.99", gems.getString("originPrice"));
        assertEquals("990000", gems.getString("priceAmountMicros"));
        assertEquals("USD", gems.getString("priceCurrencyCode"));
        assertEquals("100 Gems", gems.getString("title"));
        assertEquals("A pile of gems", gems.getString("description"));
        // A subscription is priced by the last phase of its first offer, after the free trial.
        JSONObject vip = new JSONArray(bodies(9).get(1)).getJSONObject(0);
        assertEquals("$4.99", vip.getString("price"));
        assertEquals("4990000", vip.getString("priceAmountMicros"));
    }

    @Test
    public void queryProductsInfoFailsForUnknownIdsAndBadJson() throws Exception {
        readyStore();
        GooglePlugin.queryProductsInfo("inapp", "[\"nothing\"]");
        GooglePlugin.queryProductsInfo("inapp", "not json");
        GooglePlugin.queryProductsInfo("subs", "[\"gems_100\"]");
        assertEquals(3, bodies(10).size());
        // The failed queries leave the earlier product list usable.
        assertEquals("gems_100", buy("inapp", "gems_100", Purchase.PurchaseState.PURCHASED).getString("productId"));
    }

    @Test
    public void payOnTheUnpaidStoreIsCancelled() throws Exception {
        readyStore();
        GooglePlugin.pay("inapp", "gems_100", "account-7");
        assertEquals("", last(6));
        assertTrue(bodies(4).isEmpty());
    }

    @Test
    public void aPurchaseReachesUnityWithItsOrderAndAnUnverifiedSignature() throws Exception {
        readyStore();
        JSONObject paid = buy("inapp", "gems_100", Purchase.PurchaseState.PURCHASED);
        assertTrue(paid.getString("orderId").startsWith("GPA."));
        assertTrue(paid.getString("purchaseToken").length() > 0);
        assertEquals("gems_100", paid.getString("productId"));
        assertEquals("account-7", paid.getString("obfuscatedAccountId"));
        // The stand-in store signs with its own key, which the app's Play key does not verify.
        assertEquals("false", paid.getString("signtureFlag"));
    }

    @Test
    public void payFailsWithoutAQueriedSkuOrWhilePending() throws Exception {
        GooglePlugin.initBilling();
        GooglePlugin.pay("inapp", "gems_100", "a");
        assertEquals("no sku", last(5));
        readyStore();
        GooglePlugin.pay("inapp", "other", "a");
        assertEquals("sku not found! please contact developer", last(5));
        GooglePlugin.pay("vip", "gems_100", "a");
        assertEquals("no sku", last(5));
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        GooglePlugin.pay("inapp", "gems_100", "a");
        assertEquals("purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED", last(5));
    }

    @Test
    public void consumeAsyncConsumesOnceAndAcknowledgesSubscriptions() throws Exception {
        readyStore();
        String token = buy("inapp", "gems_100", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");
        GooglePlugin.consumeAsync(token);
        assertEquals(1, bodies(12).size());
        GooglePlugin.consumeAsync(token);
        assertEquals(1, bodies(13).size());

        String subToken = buy("subs", "vip_month", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");
        GooglePlugin.consumeAsync(subToken);
        assertEquals(2, bodies(12).size());
        // Acknowledged, not consumed: the subscription is still owned.
        GooglePlugin.querySubscribeOrder("subs");
        assertEquals(subToken, new JSONArray(last(16)).getJSONObject(0).getString("purchaseToken"));
    }

    @Test
    public void openOrdersListPurchasedAndPendingOnesByType() throws Exception {
        readyStore();
        String token = buy("inapp", "gems_100", Purchase.PurchaseState.PURCHASED).getString("purchaseToken");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        GooglePlugin.pay("inapp", "gems_100", "account-7");
        buy("subs", "vip_month", Purchase.PurchaseState.PURCHASED);

        GooglePlugin.queryUncompleteOrder("inapp");
        JSONArray open = new JSONArray(last(11));
        assertEquals(2, open.length());
        assertEquals("1", open.getJSONObject(0).getString("purchaseState"));
        assertEquals(token, open.getJSONObject(0).getString("purchaseToken"));
        assertEquals("inapp", open.getJSONObject(0).getString("payType"));
        assertEquals("false", open.getJSONObject(0).getString("signtureFlag"));
        assertEquals("2", open.getJSONObject(1).getString("purchaseState"));
        assertEquals("gems_100", open.getJSONObject(1).getString("productId"));

        GooglePlugin.querySubscribeOrder("subs");
        JSONArray subs = new JSONArray(last(16));
        assertEquals(1, subs.length());
        assertEquals("vip_month", subs.getJSONObject(0).getString("productId"));
    }

    @Test
    public void onDestroyEndsTheStoreConnection() throws Exception {
        GooglePlugin.initBilling();
        GooglePlugin.onDestroy();
        GooglePlugin.queryUncompleteOrder("inapp");
        assertEquals("", last(11));
    }
}
