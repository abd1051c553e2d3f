/*
 * Builds and shows a bottom-sheet purchase confirmation entirely in code. show() creates a
 * full-screen translucent Dialog holding a dim layer and a card that buildContainer() assembles
 * from the payment method, app icon, product and game names, and price. After the dialog is shown,
 * animateIn() fades the dim layer in and slides the card up from below. The close and Buy buttons
 * both go through dismissWithResult(), which reverses the animation, then reports false or true to
 * the listener before dismissing. The dialog, dim and card references are state filled by show()
 * and read by both animations, so show() must run first.
 */
package com.telvalix.dz.breeze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 결제 확인 다이얼로그.
 *
 *  - Dialog + setContentView (FrameLayout)
 *  - ObjectAnimator 로 dim(검정 반투명) / 본체(translationY) 애니메이션
 *  - 순수 Android framework 만 사용
 */
public class BreezePurchaseConfirmDialog {

    /**
     * Serves as the Context for the Dialog and every view built here, and as the package whose
     * icon is shown.
     */
    private final Activity activity;

    /**
     * These strings are displayed exactly as passed, and price is not formatted here, so it must
     * arrive ready to show.
     */
    private final String gameName;
    private final String productName;
    private final String price;
    private final String paymentMethodName; // 등록된 결제수단 표시명

    // ─── 생성자 ────────────────────────────────────────────────
    public BreezePurchaseConfirmDialog(Activity activity, String productName, String gameName, String price, String paymentMethodName) {
        // The parameters list productName before gameName, the reverse of the field order, so
        // swapping those two arguments at a call site swaps the card's title and subtitle.
        this.activity = activity;
        this.productName = productName;
        this.gameName = gameName;
        this.price = price;
        this.paymentMethodName = paymentMethodName;
    }

    // ─── 다이얼로그 인스턴스 ────────────────────────────────────
    private Dialog dialog;
    /**
     * Together with dialog, these hold the views created in show(); both animations read them and
     * skip animating while they are null.
     */
    private View dimView;
    private View containerView;
    /**
     * Read only when a result is delivered, so it may be set before or after show() as long as it
     * is in place before the exit animation ends; when it is null the result is dropped.
     */
    private OnPurchaseConfirmListener listener;

    // ─── 결과 콜백 ──────────────────────────────────────────────
    public interface OnPurchaseConfirmListener {
        /**
         * Receives true when Buy is tapped and false when the close button is tapped.
         */
        void onConfirm(boolean confirmed);
    }

    public void setOnPurchaseConfirmListener(OnPurchaseConfirmListener listener) {
        this.listener = listener;
    }

    // ════════════════════════════════════════════════════════════
    // show()
    // ════════════════════════════════════════════════════════════
    public void show() {
        // Each call builds a new Dialog and view tree and replaces the stored references, so the
        // animations act on the latest one.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both cancel paths off, neither the back key nor a touch outside closes the dialog,
        // so the listener is reached only through the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        FrameLayout root = new FrameLayout(activity);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // ─── Dim 배경 (전체화면 검정 반투명) ────────────────────
        dimView = new View(activity);
        // Starts fully transparent, matching the colour the fade in animateIn() begins from.
        dimView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        dimView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(dimView);

        // ─── 결제 다이얼로그 본체 ──────────────────────────────
        containerView = buildContainer(activity);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        containerLp.gravity = Gravity.BOTTOM;
        containerView.setLayoutParams(containerLp);
        // Parks the card 600dp below its resting place. The card's fixed rows come to 390dp (50 +
        // 50 + 130 + 60 + 100, margins included), so it starts fully off screen until animateIn()
        // returns translationY to 0.
        containerView.setTranslationY(dp(activity, 600));
        root.addView(containerView);

        dialog.setContentView(root);

        if (dialog.getWindow() != null) {
            // A transparent window background leaves the dim view alone in control of how dark the
            // screen behind the card becomes.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Hides the navigation bar in sticky immersive mode for this dialog's window, so a
            // swipe reveals it only temporarily.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // The entrance animation is posted to the root view after show(), so it runs on the UI
        // thread once the content is attached.
        dialog.show();

        // 등장 애니메이션
        root.post(this::animateIn);
    }

    // ════════════════════════════════════════════════════════════
    // 등장 애니메이션
    // ════════════════════════════════════════════════════════════
    private void animateIn() {
        if (containerView == null || dimView == null) return;

        // Animates the dim colour's alpha from 0 to 128 out of 255, about half opacity, over 300
        // ms.
        ObjectAnimator dimAnim = ObjectAnimator.ofArgb(
                dimView, "backgroundColor",
                Color.argb(0, 0, 0, 0), Color.argb(128, 0, 0, 0));
        dimAnim.setDuration(300);
        dimAnim.start();

        // Starting from the current translation (600dp in pixels after show()) keeps the slide
        // matched to where show() parked the card; the decelerate factor of 1.5 slows it more
        // sharply than the default near the end.
        float startY = containerView.getTranslationY();
        ObjectAnimator containerAnim = ObjectAnimator.ofFloat(
                containerView, "translationY", startY, 0f);
        containerAnim.setDuration(350);
        containerAnim.setInterpolator(new DecelerateInterpolator(1.5f));
        containerAnim.start();
    }

    // ────────────────────────────────────────────────────────────
    // 퇴장 애니메이션 — 본체를 아래로 내린 뒤 콜백 + dismiss
    // ────────────────────────────────────────────────────────────
    private void dismissWithResult(final boolean result) {
        // With no views to animate, the result is delivered and the dialog dismissed at once, in
        // the same order as the animated path.
        if (containerView == null || dimView == null) {
            if (listener != null) listener.onConfirm(result);
            if (dialog != null) dialog.dismiss();
            return;
        }

        ObjectAnimator dimAnim = ObjectAnimator.ofArgb(
                dimView, "backgroundColor",
                Color.argb(128, 0, 0, 0), Color.argb(0, 0, 0, 0));
        dimAnim.setDuration(250);
        dimAnim.start();

        // The exit starts from 0 rather than the current translation, so a tap during the entrance
        // first snaps the card to its resting place before it slides away.
        float startY = 0f;
        // Sliding down by the card's own measured height moves it just past the bottom edge; for
        // example, a 390dp card ends 390dp lower.
        float endY = containerView.getHeight();
        ObjectAnimator containerAnim = ObjectAnimator.ofFloat(
                containerView, "translationY", startY, endY);
        containerAnim.setDuration(250);
        // The listener fires before dismiss(), once the card is off screen; the 250 ms dim fade
        // runs alongside it and ends at the same time.
        containerAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) listener.onConfirm(result);
                if (dialog != null) dialog.dismiss();
            }
        });
        containerAnim.start();
    }


    // ════════════════════════════════════════════════════════════
    // 결제 다이얼로그 본체 빌드
    // ════════════════════════════════════════════════════════════
    private LinearLayout buildContainer(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        // 다이얼로그 배경 — 상단 둥근 모서리만
        GradientDrawable containerBg = new GradientDrawable();
        containerBg.setColor(Color.parseColor("#F2F2F2"));
        // The eight radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // the four 16dp values round only the top two corners.
        containerBg.setCornerRadii(new float[]{
                dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16),
                0, 0, 0, 0
        });
        root.setBackground(containerBg);

        // Shared 20dp horizontal inset for the payment text padding and for the side margins of
        // the product and price cards.
        int padH = dp(context, 20);

        // ═══ 1. 상단: X 닫기 버튼 (우측 정렬) ════════════════════
        FrameLayout closeBar = new FrameLayout(context);
        closeBar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        closeBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50)));

        TextView closeBtn = new TextView(context);
        closeBtn.setText("✕");
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        closeBtn.setTextColor(Color.GRAY);
        closeBtn.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams closeLp = new FrameLayout.LayoutParams(
                dp(context, 50), dp(context, 50));
        closeLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        closeBtn.setLayoutParams(closeLp);
        // Closing reports false through the same animated exit as Buy.
        closeBtn.setOnClickListener(v -> dismissWithResult(false));
        closeBar.addView(closeBtn);
        root.addView(closeBar);

        // ═══ 2. 결제 수단 ═══════════════════════════════════════
        LinearLayout paymentCard = new LinearLayout(context);
        paymentCard.setOrientation(LinearLayout.VERTICAL);
        paymentCard.setBackgroundColor(Color.WHITE);
        // Fixed at 50dp, the same height as the close bar, the price card and the Buy button.
        paymentCard.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50)));

        TextView paymentText = new TextView(context);
        paymentText.setText(paymentMethodName);
        paymentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        paymentText.setTypeface(Typeface.DEFAULT_BOLD);
        paymentText.setTextColor(Color.BLACK);
        paymentText.setPadding(padH, dp(context, 10), padH, dp(context, 10));
        paymentCard.addView(paymentText);
        root.addView(paymentCard);

        // ═══ 3. 상품 정보 (앱 아이콘 + 제품명 + 게임명) ══════════
        FrameLayout productCard = new FrameLayout(context);

        // 하얀 둥근 카드 배경
        GradientDrawable productBg = new GradientDrawable();
        productBg.setColor(Color.WHITE);
        productBg.setCornerRadius(dp(context, 12));
        productCard.setBackground(productBg);

        LinearLayout.LayoutParams productLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 120));
        // The 10dp top margin separates this card from the payment row; there is no bottom margin
        // because the price card adds its own top margin.
        productLp.setMargins(padH, dp(context, 10), padH, 0);
        productCard.setLayoutParams(productLp);

        // 게임 아이콘 (둥근 모서리)
        ImageView gameIcon = new ImageView(context);
        Drawable appIcon = getAppIcon(context);
        if (appIcon != null) {
            gameIcon.setImageDrawable(appIcon);
        } else {
            gameIcon.setBackgroundColor(Color.parseColor("#E6E6E6"));
        }
        gameIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The 90dp icon at a 15dp inset leaves 15dp below it in the 120dp card (15 + 90 + 15), and
        // its right edge at 105dp sits 15dp short of the text column at 120dp.
        FrameLayout.LayoutParams iconLp = new FrameLayout.LayoutParams(dp(context, 90), dp(context, 90));
        iconLp.leftMargin = dp(context, 15);
        iconLp.topMargin = dp(context, 15);
        gameIcon.setLayoutParams(iconLp);
        // Clipping to the outline takes its shape from the rounded background set below, so the
        // icon picture is cut to 12dp corners.
        gameIcon.setClipToOutline(true);

        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setCornerRadius(dp(context, 12));
        gameIcon.setBackground(iconBg);
        productCard.addView(gameIcon);

        TextView productNameText = new TextView(context);
        productNameText.setText(productName);
        productNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        productNameText.setTypeface(Typeface.DEFAULT_BOLD);
        productNameText.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Title and subtitle share the 120dp left margin; the subtitle's 50dp top margin places it
        // under the 18sp title, which starts at 20dp.
        titleLp.leftMargin = dp(context, 120);
        titleLp.topMargin = dp(context, 20);
        productNameText.setLayoutParams(titleLp);
        productCard.addView(productNameText);

        TextView gameNameText = new TextView(context);
        gameNameText.setText(gameName);
        gameNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        gameNameText.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams subtitleLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        subtitleLp.leftMargin = dp(context, 120);
        subtitleLp.topMargin = dp(context, 50);
        gameNameText.setLayoutParams(subtitleLp);
        productCard.addView(gameNameText);

        root.addView(productCard);

        // ═══ 4. 최종 금액 ═════════════════════════════════════
        FrameLayout priceCard = new FrameLayout(context);
        GradientDrawable cardBg = new GradientDrawable();
        cardBg.setColor(Color.WHITE);
        cardBg.setCornerRadius(dp(context, 12));
        priceCard.setBackground(cardBg);

        LinearLayout.LayoutParams cardLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50));
        cardLp.setMargins(padH, dp(context, 10), padH, 0);
        priceCard.setLayoutParams(cardLp);

        TextView priceLabel = new TextView(context);
        priceLabel.setText("Final Price");
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        priceLabel.setTextColor(Color.BLACK);
        priceLabel.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams labelLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        labelLp.leftMargin = dp(context, 15);
        priceLabel.setLayoutParams(labelLp);
        priceCard.addView(priceLabel);

        TextView priceText = new TextView(context);
        priceText.setText(price);
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        priceText.setTypeface(Typeface.DEFAULT_BOLD);
        priceText.setTextColor(Color.BLACK);
        priceText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams priceLp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The label sits on the left with a 15dp margin while gravity END pins the price to the
        // right. Both fill the card's 50dp height and centre their text vertically.
        priceLp.gravity = Gravity.END;
        priceLp.rightMargin = dp(context, 15);
        priceText.setLayoutParams(priceLp);
        priceCard.addView(priceText);

        root.addView(priceCard);

        // ═══ 5. 하단 구매 버튼 ════════════════════════════════
        TextView buyButton = new TextView(context);
        buyButton.setText("Buy");
        buyButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        buyButton.setTypeface(Typeface.DEFAULT_BOLD);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setGravity(Gravity.CENTER);

        GradientDrawable buyBtnBg = new GradientDrawable();
        buyBtnBg.setColor(Color.parseColor("#007AFF"));
        // A 25dp radius is half the 50dp button height, so both ends are fully round.
        buyBtnBg.setCornerRadius(dp(context, 25));
        buyButton.setBackground(buyBtnBg);

        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50));
        btnLp.setMargins(dp(context, 50), dp(context, 20), dp(context, 50), dp(context, 30));
        buyButton.setLayoutParams(btnLp);
        // Buy reports true, but only after the exit animation ends.
        buyButton.setOnClickListener(v -> dismissWithResult(true));
        root.addView(buyButton);

        return root;
    }

    // ────────────────────────────────────────────────────────────
    // 유틸
    // ────────────────────────────────────────────────────────────

    private static int dp(Context context, int dpValue) {
        // Converts dp to pixels with the display density and truncates the result: at density 2.5,
        // 15dp gives 37.5 and becomes 37, while 16dp gives exactly 40.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private Drawable getAppIcon(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Looks up this app's own package with no flags; if the name is not found the method
            // returns null and no picture is set on the icon view.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);
            return pm.getApplicationIcon(appInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
