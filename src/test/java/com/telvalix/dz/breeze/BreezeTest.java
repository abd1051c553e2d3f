package com.telvalix.dz.breeze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.telvalix.dz.UnityTestBase;
import com.telvalix.dz.third.GooglePlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class BreezeTest extends UnityTestBase {

    private static View sheet() {
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tap(String text) {
        View view = findText(sheet(), text);
        assertNotNull("no view shows " + text, view);
        view.performClick();
        idle();
    }

    /** Picks a payment option: its row, the title's parent, takes the click. */
    private static void pick(String title) {
        ((View) findText(sheet(), title).getParent()).performClick();
    }

    @Test
    public void purchaseConfirmBuyAndClose() throws Exception {
        GooglePlugin.showPurchaseConfirmBreeze("100 Gems", "Cave Quest", "$0.99", "Google Pay");
        assertNotNull(findText(sheet(), "Cave Quest"));
        tap("Buy");
        assertEquals("true", last(106));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        GooglePlugin.showPurchaseConfirmBreeze("100 Gems", "Cave Quest", "$0.99", "Google Pay");
        tap("\u2715");
        assertEquals("false", last(106));
    }

    @Test
    public void paymentMethodConfirmIsRememberedAndCloseCancels() throws Exception {
        GooglePlugin.showPaymentMethodSelectorBreeze(1.0f, false, null);
        tap("Confirm");
        assertEquals("GooglePay", last(105));

        GooglePlugin.showPaymentMethodSelectorBreeze(1.0f, false, null);
        pick("Credit/Debit Card");
        tap("Confirm");
        assertEquals("CreditCard", last(105));

        GooglePlugin.showPaymentMethodSelectorBreeze(1.0f, false, null);
        pick("Google Play");
        tap("\u2715");
        assertEquals("Cancelled", last(105));
        // Closing saved nothing: the card, confirmed last, is still the default.
        GooglePlugin.showPaymentMethodSelectorBreeze(1.0f, false, null);
        tap("Confirm");
        assertEquals("CreditCard", last(105));
    }

    @Test
    public void firstUseBannerAndDiscountBadgeFollowTheRate() {
        GooglePlugin.showPaymentMethodSelectorBreeze(0.8f, true, "Half off\\nToday");
        View shown = sheet();
        assertNotNull(findText(shown, "Half off\nToday"));
        assertNotNull(findText(shown, "20% OFF"));
        assertNotNull(findText(shown, "First-Time"));

        GooglePlugin.showPaymentMethodSelectorBreeze(0.8f, true, "");
        assertNotNull(findText(sheet(), "\uD83D\uDD25 Exclusive Deal for Your First Top-Up! \uD83D\uDD25\nSome methods do not participate."));

        // A rate of 1 hides the banner and the discount; the first-use badge stays.
        GooglePlugin.showPaymentMethodSelectorBreeze(1.0f, true, "Half off");
        shown = sheet();
        assertNull(findText(shown, "Half off"));
        assertNull(findText(shown, "0% OFF"));
        assertNotNull(findText(shown, "First-Time"));

        GooglePlugin.showPaymentMethodSelectorBreeze(0.8f, false, "Half off");
        shown = sheet();
        assertNull(findText(shown, "Half off"));
        assertNull(findText(shown, "20% OFF"));
        assertNull(findText(shown, "First-Time"));
    }

    @Test
    public void paymentPageLoadsTheUrlAndTellsUnityWhenClosed() throws Exception {
        GooglePlugin.openPaymentWebView("https://pay.example/checkout?id=7", "Checkout");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BreezeWebViewActivity.class.getName(), started.getComponent().getClassName());

        BreezeWebViewActivity page = Robolectric.buildActivity(BreezeWebViewActivity.class, started).setup().get();
        View content = page.findViewById(android.R.id.content);
        assertNotNull(findText(content, "Checkout"));
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(1);
        assertEquals("https://pay.example/checkout?id=7", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        findText(content, "\u2715").performClick();
        assertTrue(page.isFinishing());
        assertEquals("", last(107));
    }

    @Test
    public void backKeyClosesThePaymentPage() throws Exception {
        BreezeWebViewActivity page = Robolectric.buildActivity(BreezeWebViewActivity.class,
                new Intent().putExtra("breeze_url", "https://pay.example/").putExtra("breeze_title", "Pay")).setup().get();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertEquals(1, bodies(107).size());
    }
}
