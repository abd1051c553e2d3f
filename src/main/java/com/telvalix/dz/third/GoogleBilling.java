/*
 * Bridges Google Play Billing to a Unity game, sending every outcome back as a message through
 * GooglePlugin.sendMessageToUnity rather than returning values. A single shared instance builds
 * the BillingClient in init, connects, and then looks up the account country. Unity is then
 * expected to query product details, which fill mInAppList or mSubList, so that pay can find the
 * chosen product and launch the purchase flow. Purchase results arrive in payListener and
 * handlePurchase, which keep unacknowledged purchases in mPurchase by token. Unity later passes
 * that token to consumeAsync, which either acknowledges it as a subscription or consumes it.
 */
package com.telvalix.dz.third;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.telvalix.dz.message.BFMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the billing client and the product and purchase caches for the whole app, so every public
 * call goes through getInstance and works on one shared state.
 */
public class GoogleBilling
{

    private static final String LOG_TAG = "GoogleBilling";

    /**
     * Kept volatile so that the double-checked locking in getInstance never hands out a partly
     * built instance to another thread.
     */
    private static volatile GoogleBilling sInstance;

    /**
     * Static and set only by init, so init must run before connectGoogleStore, queryProducts, pay,
     * consumeAsync or queryGoogleAccountCountry, each of which calls it without a null check;
     * onDestroy sets it back to null.
     */
    private static BillingClient mGoogleBillingClient;
    /**
     * Maps a purchase token to its purchased but not yet acknowledged Purchase, filled by
     * handlePurchase and queryUncompleteOrder and read by consumeAsync to decide between
     * acknowledging and consuming; entries are never removed here.
     */
    private Map<String, Purchase> mPurchase = new HashMap<>();
    /**
     * Product details from the most recent successful subscription query; pay searches it for SUBS
     * purchases and consumeAsync uses it to recognise subscription tokens.
     */
    private List<ProductDetails> mSubList = new ArrayList<>();
    /**
     * Product details from the most recent successful one-time product query, searched by pay for
     * INAPP purchases.
     */
    private List<ProductDetails> mInAppList = new ArrayList<>();


    /**
     * Public key passed unchanged to Security.verifyPurchase for each signature check; its value
     * only matters to that call.
     */
    private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtIC/9macCZdKcRamY6XOf+J+ncHwUzrRx18696PPH0kixqIAovJKAISUeZCH28NTBb/t4dwgnPRMjNsviH71BVDOK7ZSm2xkbhi4aQ8lB5afGso9nj0+RaaONQeHMW17sIkqd2DIjiMWlPwt65pdonwXZ4NqQJwNabXMhzHggI9fjHH9mJodqqrKkwwIQtFyDe6OYC9kv6DIHhsVVDTfwKbq5QLJEHnsJKJbhuemI0aN6qwSf8tUxLWRJN+P6g88+tfRo5mI7A+slLdcom8Yf+OSQoXGPQJ6xplrfABTB1V7JymfiZg7JHLql65SwG6zk/GFAD0VcIWTfeogvyElkQIDAQAB";

    // 获取 GoogleBilling 单例
    public static GoogleBilling getInstance()
    {
        // The first check skips the lock once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (sInstance == null)
        {
            synchronized (GoogleBilling.class)
            {
                if (sInstance == null)
                {
                    sInstance = new GoogleBilling();
                }
            }
        }

        return sInstance;
    }

    /**
     * Registered on the client in init, so it receives the outcome of every flow started by pay.
     * An OK response fans out to handlePurchase, while each other response code becomes a single
     * GOOGLE_PAY_CANCEL or GOOGLE_PAY_FAILED message.
     */
    private PurchasesUpdatedListener payListener = new PurchasesUpdatedListener()
    {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases)
        {
            // The branches below cover OK, USER_CANCELED, ITEM_ALREADY_OWNED and DEVELOPER_ERROR,
            // and any other code falls to the final else, so Unity always gets exactly one message
            // when no purchase list is processed.
            int result = billingResult.getResponseCode();

            // 支付完成
            if (result == BillingResponseCode.OK)
            {
                // An OK result can still carry a null list; that case is reported as a failure so
                // Unity is not left waiting for a result.
                if (purchases != null)
                {
                    for (Purchase purchase : purchases)
                    {
                        // Each purchase in the list produces its own message, so a list of two
                        // purchases sends two GOOGLE_PAY_SUCCESS or GOOGLE_PAY_FAILED messages.
                        handlePurchase(purchase);
                    }
                } else
                {
                    String msg = "Null Purchase List Returned from OK response!";
                    Log.d(LOG_TAG, msg);
                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
                }
            }
            // 用户取消支付
            else if (result == BillingResponseCode.USER_CANCELED)
            {
                String msg = "onPurchasesUpdated: User canceled the purchase";
                Log.i(LOG_TAG, msg);
                // A cancel carries an empty payload, unlike the failure branches, which send the
                // log text.
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_CANCEL, "");
            }
            // 用户已拥有该商品
            else if (result == BillingResponseCode.ITEM_ALREADY_OWNED)
            {
                String msg = "onPurchasesUpdated: The user already owns this item";
                Log.i(LOG_TAG, msg);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
            }
            // 开发者配置错误
            else if (result == BillingResponseCode.DEVELOPER_ERROR)
            {
                String msg = "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.";
                Log.e(LOG_TAG, msg);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
            } else
            {
                String msg = "BillingResult [" + billingResult.getResponseCode() +
                        "]: " + billingResult.getDebugMessage();
                Log.d(LOG_TAG, msg);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
            }
        }
    };

    // 处理购买结果
    private void handlePurchase(final Purchase purchase)
    {
        // 支付完成
        if (purchase.getPurchaseState() ==
                Purchase.PurchaseState.PURCHASED)
        {
            // 如果购买的商品未经过确认，则保存购买信息
            if (!purchase.isAcknowledged())
            {
                // Stored before any message is sent, so the token is already in mPurchase when
                // Unity answers GOOGLE_PAY_SUCCESS by calling consumeAsync; an already
                // acknowledged purchase is reported but not stored.
                mPurchase.put(purchase.getPurchaseToken(), purchase);
            }

            String orderId = purchase.getOrderId();
            String json = purchase.getOriginalJson();
            String token = purchase.getPurchaseToken();
            List<String> products = purchase.getProducts();
            String signature = purchase.getSignature();
            String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

            // 验签
            boolean result = verifyValidSignature(json, signature);
            // The success message is sent whether or not the signature check passed; the check
            // result only travels as the string "true" or "false" under signtureFlag, and Unity
            // decides what to do with it.
            JSONObject jsonObj = new JSONObject();
            try
            {
                jsonObj.put("orderId", orderId);
                jsonObj.put("purchaseToken", token);
                jsonObj.put("obfuscatedAccountId", obfuscatedAccountId);
                jsonObj.put("signtureFlag", result + "");
                // Only the first product id of the purchase is reported, and the key is left out
                // when the purchase lists no products.
                if (products.size() > 0)
                    jsonObj.put("productId", products.get(0));

            } catch (JSONException e)
            {
                // A JSON error only prints a stack trace, and the message below still goes out
                // with whatever keys were added before the error.
                e.printStackTrace();
            }

            // 发送支付成功消息
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_SUCCESS, jsonObj.toString());

        } else
        {
            // Any state other than PURCHASED, including a pending purchase, is reported as a
            // payment failure; pending purchases are reported with state "2" later by
            // queryUncompleteOrder.
            String msg = "purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED";
            Log.d(LOG_TAG, msg);
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
        }
    }

    // 处理订阅结果
    private void handleSubsPurchase(final Purchase purchase)
    {
        // 支付完成，则进行订阅确认
        if (purchase.getPurchaseState() ==
                Purchase.PurchaseState.PURCHASED)
        {
            // Reached only from consumeAsync. A subscription is acknowledged rather than consumed,
            // and if it is already acknowledged or not in the PURCHASED state, no request is made
            // and no message is sent.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledge outcome is reported with the same GOOGLE_CONSUME_SUCCESS and
                // GOOGLE_CONSUME_FAILED messages as a consume, so Unity handles both paths the
                // same way.
                mGoogleBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener()
                        {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                            {
                                if (billingResult.getResponseCode() == BillingResponseCode.OK)
                                {
                                    Log.d(LOG_TAG, "订阅成功...");
                                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONSUME_SUCCESS, "");
                                } else
                                {
                                    Log.d(LOG_TAG, "订阅失败...");
                                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONSUME_FAILED, "");
                                }
                            }
                        });
            }
        }
    }

    // 查询商品信息
    private void queryProducts(final String productType, final String[] productSku)
    {
        // Builds one query entry per product id, all with the same productType, so a single call
        // queries only one type, either INAPP or SUBS.
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for(String sku : productSku)
        {
            productList.add
                    (
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(sku)
                                    .setProductType(productType)
                                    .build()
                    );
        }

        // The query is asynchronous; the caches and Unity are updated only inside the listener
        // below, so pay must not be called until QUERY_PRODUCT_SUCCESS arrives.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();

        //执行查询商品信息
        mGoogleBillingClient.queryProductDetailsAsync
                (queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            QueryProductDetailsResult queryProductDetailsResult
                    )
                    {
                        // Any non-OK code becomes QUERY_PRODUCT_FAILED with the numeric code in
                        // the text, and the cached lists keep their previous contents.
                        if(billingResult.getResponseCode() == BillingResponseCode.OK){
                            List<ProductDetails> productDetailsResult =
                                    queryProductDetailsResult.getProductDetailsList();

                            Log.d(LOG_TAG, "queryProducts success count:" + productDetailsResult.size());
                            // An empty result returns before the caches are touched, so products
                            // from an earlier successful query stay available to pay.
                            if (productDetailsResult.size() == 0)
                            {
                                String msg = "未查询到商品信息,请检查传入的商品id,或者配置是否生效";
                                Log.d(LOG_TAG, msg);
                                GooglePlugin.sendMessageToUnity(BFMessage.QUERY_PRODUCT_FAILED, msg);
                                return;
                            }

                            JSONArray jsonArray = new JSONArray();
                            // Collected into a new list and assigned to a cache only after the
                            // loop, so the cache is replaced as a whole rather than merged with
                            // earlier results.
                            List<ProductDetails> skuDetailsList = new ArrayList<>();
                            for (ProductDetails productDetails : productDetailsResult)
                            {
                                skuDetailsList.add(productDetails);
                                String sku = productDetails.getProductId();
                                String price = "";
                                String oriPrice = "";
                                String currencyCode = "";
                                // Defaults sent to Unity when no price information is found: empty
                                // price strings and "0" micros.
                                String priceAmountMicros = "0";
                                String title = productDetails.getTitle();
                                String description = productDetails.getDescription();

                                // 获取商品价格等信息
                                if(productType.equals(BillingClient.ProductType.INAPP))
                                {
                                    ProductDetails.OneTimePurchaseOfferDetails offerDetails =
                                            productDetails.getOneTimePurchaseOfferDetails();
                                    if (offerDetails != null)
                                    {
                                        // Micros are the price times 1,000,000, so a price of 0.99
                                        // arrives as "990000".
                                        price = offerDetails.getFormattedPrice();
                                        // 商品价格放大到6位（微单位）
                                        priceAmountMicros = String.valueOf(offerDetails.getPriceAmountMicros());
                                        currencyCode = offerDetails.getPriceCurrencyCode();
                                    }
                                }else{
                                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails =
                                            productDetails.getSubscriptionOfferDetails();
                                    if(subscriptionOfferDetails != null && !subscriptionOfferDetails.isEmpty())
                                    {
                                        // Only the first subscription offer is priced, matching
                                        // the offer token that pay picks for the same product.
                                        ProductDetails.SubscriptionOfferDetails offerDetails =
                                                subscriptionOfferDetails.get(0);
                                        ProductDetails.PricingPhases pricingPhases =
                                                offerDetails.getPricingPhases();
                                        List<ProductDetails.PricingPhase> pricingPhaseList =
                                                pricingPhases.getPricingPhaseList();
                                        if(pricingPhaseList != null && !pricingPhaseList.isEmpty())
                                        {
                                            // Reports the last pricing phase in list order. For
                                            // phases listed as [trial, base], the base phase's
                                            // price and currency are sent.
                                            ProductDetails.PricingPhase pricingPhase =
                                                    pricingPhaseList.get(pricingPhaseList.size() - 1);
                                            price = pricingPhase.getFormattedPrice();
                                            // 商品价格放大到6位（微单位）
                                            priceAmountMicros = String.valueOf(pricingPhase.getPriceAmountMicros());
                                            currencyCode = pricingPhase.getPriceCurrencyCode();
                                        }
                                    }
                                }

                                // 保存商品信息
                                JSONObject obj = new JSONObject();
                                try
                                {
                                    obj.put("sku", sku);
                                    obj.put("price", price);
                                    // originPrice is filled with the same value as price, so the
                                    // two fields never differ in this message.
                                    obj.put("originPrice", price);
                                    obj.put("description", description);
                                    obj.put("originalJson", "");
                                    obj.put("title", title);
                                    obj.put("priceCurrencyCode", currencyCode);
                                    obj.put("priceAmountMicros", priceAmountMicros);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                jsonArray.put(obj);
                            }

                            // A type that matches neither INAPP nor SUBS still sends
                            // QUERY_PRODUCT_SUCCESS, but neither cache is updated, so pay cannot
                            // use those products.
                            if (productType.equals(BillingClient.ProductType.INAPP))
                            {
                                mInAppList = skuDetailsList;
                            }

                            if (productType.equals(BillingClient.ProductType.SUBS))
                            {
                                mSubList = skuDetailsList;
                            }

                            // 发送商品所有信息给Unity
                            GooglePlugin.sendMessageToUnity(BFMessage.QUERY_PRODUCT_SUCCESS, jsonArray.toString());

                        } else{
                            String msg = "queryProducts error:" + billingResult.getResponseCode();
                            Log.d(LOG_TAG, msg);
                            GooglePlugin.sendMessageToUnity(BFMessage.QUERY_PRODUCT_FAILED, msg);
                        }
                    }
                });
    }

    /**
     * 验签
     */
    private boolean verifyValidSignature(String signedData, String signature)
    {
        // To verify purchase signatures, you should pass in the original data
        // (signedData) and the signature string as input.
        return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
    }

    /**
     * 连接google store
     */
    public void connectGoogleStore()
    {

        // Completion comes only through the listener; each outcome is reported to Unity as
        // GOOGLE_CONNECT_SUCCESS or GOOGLE_CONNECT_FAILED.
        mGoogleBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONNECT_SUCCESS, "");

                    // The country lookup needs a ready connection, so it is started only from the
                    // OK branch.
                    queryGoogleAccountCountry();

                } else
                {
                    String msg = billingResult.getDebugMessage();
                    Log.d(LOG_TAG, msg);
                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONNECT_FAILED, msg);
                }
            }
            @Override
            public void onBillingServiceDisconnected()
            {
                // A dropped service connection is reported as a connect failure and nothing
                // reconnects here; Unity has to call connectGoogleStore again.
                String msg = "disconnected";
                Log.d(LOG_TAG, msg);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONNECT_FAILED, msg);
            }
        });
    }

    /**
     * Finishes a purchase by its token. A token whose stored purchase names any product in
     * mSubList is acknowledged through handleSubsPurchase; every other token, including one not
     * found in mPurchase, is consumed.
     */
    public void consumeAsync(final String purchaseToken)
    {
        // Null when the token was never stored, for example a purchase that was already
        // acknowledged, or a token passed in after the map had no entry for it; such a token goes
        // straight to the consume branch.
        Purchase purchase = mPurchase.get(purchaseToken);
        // 是否是订阅类型
        boolean isRedeem = false;
        // Example: a purchase for product "vip" is treated as a subscription only if a SUBS query
        // that returned "vip" has filled mSubList; otherwise it is consumed like a one-time
        // product.
        if (purchase != null && mSubList != null)
        {
            for (ProductDetails info : mSubList)
            {
                for (String s : purchase.getProducts())
                {
                    if (s.equals(info.getProductId()))
                    {
                        isRedeem = true;
                        break;
                    }
                }
            }
        }
        if(isRedeem){
            handleSubsPurchase(purchase);
        }else{
            // Consuming needs only the token, so this branch works even when no Purchase object
            // was stored.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            ConsumeResponseListener listener = (billingResult, consumedToken) -> {
                if (billingResult.getResponseCode() == BillingResponseCode.OK)
                {
                    Log.d(LOG_TAG, "消耗成功...");
                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONSUME_SUCCESS, "");
                } else
                {
                    Log.d(LOG_TAG, "消耗失败...");
                    GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_CONSUME_FAILED, "");
                }
            };

            // The result comes back only through the listener, as GOOGLE_CONSUME_SUCCESS or
            // GOOGLE_CONSUME_FAILED with an empty payload.
            mGoogleBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    // 初始化
    public void init(Activity activity)
    {
        // Pending purchases are enabled for one-time products, so such purchases can come back in
        // the PENDING state, which queryUncompleteOrder reports as state "2".
        PendingPurchasesParams pendingPurchasesParams =
                PendingPurchasesParams
                        .newBuilder()
                        .enableOneTimeProducts()
                        .build();

        // Replaces the shared static client on every call, attaching payListener so that results
        // of flows launched by pay reach handlePurchase.
        mGoogleBillingClient =
                BillingClient.newBuilder(activity)
                        .setListener(payListener)
                        .enablePendingPurchases(pendingPurchasesParams)
                        .build();

        // Connecting right away means the success and country messages follow init without a
        // separate call from Unity.
        connectGoogleStore();
    }

    // activity销毁
    public void onDestroy()
    {
        // The client is closed and cleared only when it reports ready; otherwise it is left as it
        // is.
        if (mGoogleBillingClient != null && mGoogleBillingClient.isReady())
        {
            mGoogleBillingClient.endConnection();
            mGoogleBillingClient = null;
        }
    }

    /// <summary>
    /// 调用google store发起支付
    /// </summary>
    public void pay(Activity activity, final String payType,
                    String productId, String obfuscatedAccountId)
    {
        // payType must equal the library's INAPP or SUBS constant; any other value leaves
        // productList null, and the purchase fails below with "no sku".
        List<ProductDetails> productList = null;
        if (payType.equals(BillingClient.ProductType.INAPP))
        {
            productList = mInAppList;
        }

        if (payType.equals(BillingClient.ProductType.SUBS))
        {
            productList = mSubList;
        }

        // An empty cache means no successful query for this type has happened yet, so the purchase
        // fails before anything is sent to Play.
        if (productList == null || productList.size() == 0)
        {
            String msg = "no sku";
            Log.d(LOG_TAG, msg);
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
            return;
        }

        ProductDetails skuDetails = null;
        // The lookup is by exact product id match; TextUtils.equals also treats a null productId
        // as no match against real ids.
        for (ProductDetails info : productList)
        {
            if (TextUtils.equals(productId, info.getProductId()))
            {
                skuDetails = info;
                break;
            }
        }

        if (skuDetails == null)
        {
            String msg = "sku not found! please contact developer";
            Log.d(LOG_TAG,  msg);
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
            return;
        }

        // One-time products need only the details, while subscriptions also need an offer token,
        // set below.
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails);

        // 如果是订阅类型，则需要设置 OfferToken
        if (payType.equals(BillingClient.ProductType.SUBS))
        {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails =
                    skuDetails.getSubscriptionOfferDetails();
            if (offerDetails == null || offerDetails.isEmpty())
            {
                String msg = "no subscription offer for sku";
                Log.d(LOG_TAG,  msg);
                GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
                return;
            }
            // Uses the first offer, the same one whose last pricing phase queryProducts reported
            // to Unity as the price.
            productDetailsParamsBuilder.setOfferToken(offerDetails.get(0).getOfferToken());
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParamsBuilder.build());

        // The account id from Unity is attached to the flow and comes back on the Purchase, where
        // handlePurchase and the query methods send it back to Unity.
        BillingFlowParams flowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(obfuscatedAccountId)
                        .build();
        // Only a failure to launch is reported here; the actual purchase result arrives later in
        // payListener.
        BillingResult billingResult = mGoogleBillingClient.launchBillingFlow(activity, flowParams);
        if (billingResult.getResponseCode() != BillingResponseCode.OK)
        {
            String msg = "Billing failed: + " + billingResult.getDebugMessage();
            Log.d(LOG_TAG, msg);
            GooglePlugin.sendMessageToUnity(BFMessage.GOOGLE_PAY_FAILED, msg);
        }
    }

    /**
     * Guards queryGoogleAccountCountry so only one billing config request is outstanding at a
     * time; it is cleared when the callback runs.
     */
    private boolean isQueryingCountry = false;

    /// <summary>
    /// 查询google 账号的国家
    /// </summary>
    public void queryGoogleAccountCountry()
    {
        // A second call made while a request is in flight returns without sending any message;
        // only the first request's result reaches Unity.
        if (isQueryingCountry) return;

        isQueryingCountry = true;

        GetBillingConfigParams billingConfigParams = GetBillingConfigParams.newBuilder().build();

        mGoogleBillingClient.getBillingConfigAsync(
            billingConfigParams,
            (billingResult, billingConfig) -> {
                // Cleared first so that a later call can query again whatever the outcome.
                isQueryingCountry = false;

                // On success Unity receives the country code string; on failure it receives the
                // library's debug message.
                if(billingResult.getResponseCode() == BillingResponseCode.OK && billingConfig != null)
                {
                    // Process the result.
                    GooglePlugin.sendMessageToUnity(BFMessage.QUERY_USER_COUNTRY_SUCCESS,
                            billingConfig.getCountryCode());
                } else
                {
                    // Handle the error.
                    GooglePlugin.sendMessageToUnity(BFMessage.QUERY_USER_COUNTRY_FAILED,
                            billingResult.getDebugMessage());
                }
            });
    }

    /// <summary>
    /// 查询商品信息
    /// </summary>
    /// <param name="skuJson">商品id的JSON数组</param>
    public void queryProductsInfo(String payType, String skuJson)
    {
        // skuJson must be a JSON array of product id strings, such as ["coin_100","coin_500"], and
        // all of them are queried as payType.
        Log.d(LOG_TAG, "google queryProductsInfo info from unity:" + skuJson);
        try
        {
            // Malformed JSON lands in the catch below and is reported as QUERY_PRODUCT_FAILED with
            // the exception text.
            JSONArray jsonArray = new JSONArray(skuJson);
            String[] skuArray = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++)
            {
                skuArray[i] = (String) jsonArray.get(i);
            }
            // Results arrive asynchronously as QUERY_PRODUCT_SUCCESS or QUERY_PRODUCT_FAILED from
            // the listener in queryProducts.
            queryProducts(payType, skuArray);
        } catch (JSONException e)
        {
            GooglePlugin.sendMessageToUnity(BFMessage.QUERY_PRODUCT_FAILED, e.toString());
        }
    }




    /**
     * Query google play for purchases of this type that have yet to be acknowledged.
     * <p>
     * 尝试在平台上查询有没有未处理的这个类型的商品
     */
    public void queryUncompleteOrder(final String payType)
    {
        // Unlike most other calls, this one checks for a missing client and still sends
        // QUERY_UNCOMPLETE_ORDER_FINISH with an empty payload, so Unity is not left waiting.
        if (mGoogleBillingClient == null)
        {
            String msg = "queryPurchases billingClient is null";
            Log.d(LOG_TAG, msg);
            GooglePlugin.sendMessageToUnity(BFMessage.QUERY_UNCOMPLETE_ORDER_FINISH, "");
            return;
        }

        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(payType)
                        .build();

        // Both outcomes send QUERY_UNCOMPLETE_ORDER_FINISH; a failure carries an empty string,
        // while success carries a JSON array, which is "[]" when no orders qualify.
        mGoogleBillingClient.queryPurchasesAsync(queryPurchasesParams,
                (billingResult, purchases) -> {
                    if (billingResult.getResponseCode() != BillingResponseCode.OK)
                    {
                        Log.d(LOG_TAG, "Billing client was null or result code is:" +
                                billingResult.getDebugMessage());
                        GooglePlugin.sendMessageToUnity(BFMessage.QUERY_UNCOMPLETE_ORDER_FINISH, "");
                    } else
                    {
                        JSONArray json = new JSONArray();
                        for (Purchase purchase : purchases)
                        {
                            // purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED 购买成功
                            // purchase.isAcknowledged() 此商品是否已经被确认过。
                            if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // Purchased and unacknowledged entries get the full order fields
                                // and state "1"; purchased ones that are already acknowledged are
                                // left out.
                                if (!purchase.isAcknowledged())
                                {
                                    // Stored so that a later consumeAsync with this token can
                                    // choose between acknowledging and consuming, just as for
                                    // purchases from payListener.
                                    mPurchase.put(purchase.getPurchaseToken(), purchase);
                                    String orderId = purchase.getOrderId();
                                    String json1 = purchase.getOriginalJson();
                                    String token = purchase.getPurchaseToken();
                                    List<String> products = purchase.getProducts();
                                    String signature = purchase.getSignature();
                                    String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                                    // 验签
                                    boolean result = verifyValidSignature(json1, signature);
                                    JSONObject jsonObj = new JSONObject();
                                    try
                                    {
                                        jsonObj.put("payType", payType);
                                        jsonObj.put("orderId", orderId);
                                        jsonObj.put("purchaseToken", token);
                                        jsonObj.put("obfuscatedAccountId", obfuscatedAccountId);
                                        jsonObj.put("signtureFlag", String.valueOf(result));
                                        jsonObj.put("purchaseState", "1");
                                        if (products.size() > 0)
                                            jsonObj.put("productId", products.get(0));
                                    } catch (JSONException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    json.put(jsonObj);
                                }
                            }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                            {
                                // 发送未完成支付状态给Unity
                                List<String> products = purchase.getProducts();
                                JSONObject jsonObj = new JSONObject();
                                try {
                                    // A pending entry carries only state "2" and the first product
                                    // id, with no token, because it cannot be consumed or
                                    // acknowledged yet.
                                    jsonObj.put("purchaseState", "2");
                                    if (products.size() > 0)
                                        jsonObj.put("productId", products.get(0));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                json.put(jsonObj);
                            }
                        }

                        // 发送未完成（已经支付但是没有确认）的订单信息
                        GooglePlugin.sendMessageToUnity(BFMessage.QUERY_UNCOMPLETE_ORDER_FINISH, json.toString());
                    }
                });
    }

    /**
     * Query google play for purchased subscriptions.
     */
    public void querySubscribeOrder(final String skuType)
    {
        // Same null-client guard as queryUncompleteOrder, answering with QUERY_SUBSCRIBE_FINISH
        // and an empty payload.
        if (mGoogleBillingClient == null)
        {
            String msg = "queryPurchases billingClient is null";
            Log.d(LOG_TAG, msg);
            GooglePlugin.sendMessageToUnity(BFMessage.QUERY_SUBSCRIBE_FINISH, "");
            return;
        }

        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(skuType)
                        .build();
        // skuType sets which purchase type is queried, and it is echoed back as payType in each
        // entry.
        mGoogleBillingClient.queryPurchasesAsync(queryPurchasesParams,
            (billingResult, purchases) -> {
                if (billingResult.getResponseCode() != BillingResponseCode.OK)
                {
                    String msg =
                            ("Billing client was null or result code is:" +
                                    billingResult.getDebugMessage());
                    Log.d(LOG_TAG, msg);
                    GooglePlugin.sendMessageToUnity(BFMessage.QUERY_SUBSCRIBE_FINISH, "");
                } else
                {
                    JSONArray json = new JSONArray();
                    for (Purchase purchase : purchases)
                    {
                        // Every PURCHASED entry is reported whether or not it is acknowledged, and
                        // none are added to mPurchase; pending entries are left out.
                        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                            // 发送订阅状态给Unity
                            String orderId = purchase.getOrderId();
                            String json1 = purchase.getOriginalJson();
                            String token = purchase.getPurchaseToken();
                            List<String> products = purchase.getProducts();
                            String signature = purchase.getSignature();
                            String obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();

                            // 验签
                            boolean result = verifyValidSignature(json1, signature);
                            JSONObject jsonObj = new JSONObject();
                            try
                            {
                                jsonObj.put("payType", skuType);
                                jsonObj.put("orderId", orderId);
                                jsonObj.put("purchaseToken", token);
                                jsonObj.put("obfuscatedAccountId", obfuscatedAccountId);
                                jsonObj.put("signtureFlag", String.valueOf(result));
                                jsonObj.put("purchaseState", "1");
                                if (products.size() > 0)
                                    jsonObj.put("productId", products.get(0));
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            json.put(jsonObj);
                        }
                    }
                    Log.d(LOG_TAG, "订阅状态查询 " + json.toString());
                    // Sent once per query as a JSON array of entries with state "1"; it is "[]"
                    // when no purchases qualify.
                    GooglePlugin.sendMessageToUnity(BFMessage.QUERY_SUBSCRIBE_FINISH, json.toString());
                }
            });
    }
}
