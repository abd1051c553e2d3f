/*
 * Builds and runs a full-screen, bottom-sheet payment picker entirely in code, with no layout XML.
 * show() creates the dialog and root views, and buildContainer fills the sheet with a title row,
 * an optional first-use banner, three option rows and a confirm button. Two parallel lists,
 * optionViews and methodNames, share one index space, so the row at position i stands for method
 * string i; selectedIndex points into both. updateSelection restyles every row whenever that index
 * changes. Confirm stores the chosen string in SharedPreferences and passes it to the listener,
 * and the close button passes "Cancelled"; in both cases dismissWithResult animates the sheet out
 * first.
 */
package com.telvalix.dz.breeze;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of one dialog instance: the views built by show() and the current selection,
 * which only the methods below change.
 */
public class BreezePaymentMethodDialog {

    /**
     * Key in the "BreezePayment" preferences file under which the last confirmed method string is
     * kept; getLastPaymentMethod and saveLastPaymentMethod must use the same key and file.
     */
    private static final String PREF_KEY_LAST_METHOD = "BreezeLastPaymentMethod";
    /**
     * Base64 image data for the first option's icon; decodeBase64Icon decodes it again on every
     * buildContainer call, and if decoding yields no bitmap the row falls back to a text glyph.
     */
    private static final String GOOGLE_PAY_ICON_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAACXBIWXMAAAsTAAALEwEAmpwYAAAKOUlEQVR4nOWbf1BVxxXHv7v33veDB4ICokQES5UYsVFirCFJMZPEajVEjRIbTZPS2smEUHWa/NFJ4mj+yViNkhkHTcTqqBn+SKg2mjHGyMhQE6f+rBBTgVoZsQZR5Kfv8t6993R24T3eU35pDc/mfZjzgHv3LnvOnj17dvfCOjo6IOCco6GhAS0tLXC73cqBAwee2r9//5yWlpbJDQ0N0YqikChnmiZu3LiBew0igtPphKZp8nfTNFlcXFxbTEzMmSeffPKzzMzMz6Oiojz33Xcf4uPjYVlW54PCAEKEYk1NTdi2bdvMiRMnfiXq/CFJSkrKiYKCgvlXrlyRuuq6LkUq7/V6pQXffPPNt0Pd0O9b8vLy1oreFzrrwgDiF6H86tWrf/DK+yQ/P3+90NkSw0B8HDx48OlQN2qwpbi4eKH0ALfbrU2ZMuVYqBs02DJmzJhzdXV1LuzatevnoW5MqKSwsHCxouv669XV1VMQhtTX11u8oaFhEsKUpqamcby+vj4aYUpzc3MEZ4yJ8RCWcM6JI8zhCHM4whyOMId3JQVhC0eYwxHmcIQ56h0/yZj4gPiEP5CQ2JvCD9oADlVFFlMwgwHpFiEWBJFLtjOGfzKGw4xwiAj1XhNA177bvUxycnLlQJaOClcpx+ag43Y7kcKJGBN9fatwTrWqjf5oc9BQRSNI8+CelISEhKoBGSAOKv3Vr3inolYv4jcEY1Sh2ShTs1HXeuOeNADv2z8YUka5sDctAtkdXsAU+4fdiQPrQfy1EyHd68FHXMFw5c5DzfeN2tdNh92Bj1ZqmJbohTvPAUetW6onAx9jaGUc/1Y4vGAYRSYSTBEPLGkAUaZVVfF7AhpMw2+c/yMDcKzKtSFzUqs4ZQD7UwT0tyPgrHLjpKahEAxlZOCiaUKEu+GcI0NV8TsOPGN40QYFS7iCvd6OHmeGmJgYTJ06FYmJiYiO7tySuHTpEk6ePInz589j0EjuJQak/8hJeqmN6DCIDoHoKCMqiaKdIyMpmqu9Bzeu0Bt2J82z2Ql9jP3s7Gzyoeu6FIFpmrRhwwZyuVyhjAEcS2aosEd5Omcy6fOE0sscv27xoNkyendoy8TaDjd2e3rueR9M5hHA2rVrpRcIefjhh7Fnzx4sX74ca9aswWDAe7po0zh+8VMCOrpLtbfZsKLAgNHuCa6AMVnJQMWfOHUZ59q1a2hsbJRy/Phx5OTk4Ny5c3jppZcQFxcXmhiQMpJj3CgvIDpaYGf44ogTZ2rabymrKE4oT20CDRktZ4m+4JoK63gBOmp2BzyvBJUR53bHjh1DWloaRo4cievXr+Ohhx7CvHnzMH78eHg8Hnz55ZfYuXOnONOQnrR48WIMGzZMXhPlA5k+fToyMjLw6aefoqamZmAGSI5XYY/wBngAQ9k/RKgTEowFBisxC2Z8ck+3g2A2QLt0FAgwQE8IxQX19fXSEIcPH8bFixdRXV0tYhYWLlyIF154AdnZ2fI0+5FHHsGrr74KwzBQWFjor0ecFBcVFSE1NZVKSkp8ztffEGCIdFmAEtCbFnC1qbdxT4DhBrzoXwzAVO1BT8vjqQCeeOIJKUeOHIE4ya2trUVWVpY0xJw5czB58mS8++678prwCsH7778vlc/NzZXH/D5Ez6empmL79u1M1DNAAwB6BwOsgFscGOLqPWcixQYIT75ZenhEMXxu1cns2bPx2muvYcWKFSgpKUFpaSmuXr0qA6Ggvb1dDolAhKv73FtQVVWFffv2yaHywAMP+MvNnDlTfi8uLu617WoP6qCuQXQqhyqUEI5AhMzxCjbtFhdu9nOC0vQtRDpEZvc9RibIEQ/TNcLvOGJSZK11QU8/+uijePzxx+XPws0//PBDrFu3Trq7jyFDhki3nzFjBsaOHStzCIHL5Qoyyty5c7FgwQJUVlbK2PL888/LOsvLy28vD3DaVaopdhKVg6gURGWgxs8iKGl41C1zKQMjRXWQokaQojr9YlNUciwoJfyBCMuIsJxIXWGSbWRmUB6watUqiouLk9L1FkqQ3H///VRZWSnL7t+/n1auXClF8Mknn/jLRUZG0uXLl+nChQty7ZGRkSHLiLK3nQe4O0wc+LsC+IarCQyN1fHeKwrsNzkNgWAaOkzjBkzDLYUMN5S0pfCOzuqeSTigXD0Lq+HULTFAuLwQMQMEIiK8GN8TJkyQcWHWrFl455135DXffR9tbW3YsmWLDJLTpk2T3iDq27Vr153sCBGKDwHw2LpLuC08M0vH2N9EgMMWMKMHo4LDmTkUNP+3ML3d1YvZjn2zVRooqAEBQetmhOs/9thjqKiokDOBD5E0Cfzv+XSxfft2qXReXh6ee+45lJWV9ZtW895u/O2Mjh2fuwAXkw7TAg2/9BLOveJGxHsKnJOcUBUVIg0SXwoUOJIdiHjdCb62CXx6DpShpzujvwZoV87BrNh6Wwsi8fqOSJRGjx6NlJQUeS0yMrLXLFEoK4LookWLZDAUBukP3vstA29s0nG+xgE9UsVirmAPPFDdXlg/c0PdaMBZpCFytR0Rq+xwFmrQthKsRToMkeVF/AuOzIVQ4r+Bphugsnx4va3+2lW1cyjZ7cHT4s3DY/369XKxdOLECfEmi/QG4friha6kpKRbntm0aZMMgCL4ibT6f1oOX7nmxpLVURixXsW++DY43V1LYTdgMg8gZpyJXYWFN4revtE1OEyxk1IDV9ZiGG+kwX3hYFDdp06dQn5+Pr7++us+G1hQUCCnOZEiOxwO7NixQ45r4eI+Iwbie4Xvgw8+QGtrt8F7g4lZoLa2dkKfpX5sx5C3FZg/8YDcRndg661SBrAIBn7FDrPAhH7A21+SeFcQBjp69Kj0jHHjxsnh0xcJCQnVA9uqqemAO88Ox68cwFwvKNaERSZgEJjUjAGcpD8xhYO1KcAXGjybCXptP9a6SwwfPhybN2/Ggw8+KINgf8r7UAf6B7xtHTALvVD/okLLtINPtYDRFhBlyQyHuTnYfzisUxyer0wYVR6Y/bnKXWLSpEk4dOiQXBCJNDlwPXDXdoVxk3AopNo1UqNVUodppLk0UqCFZHMzKSmJysvLKTc397Y3RNQ7tboFE1aH2b1iDCEi4vvS6duFI8zhCHM4whzea1IfJnCEORxhDr9HT6wGDY4whyPM4ZYVuP0bXhiGwXhsbGwbwpSYmBidjxgx4gzClPj4+Bqek5OzF2HK/Pnz9+K7775zpKWlVYRiGRtKSUxMrD19+nS03Df7+OOPnw11gwZbNm7c+LLcNRLn9EKWLVu2LtSNGixZsmTJn9va2pj8v2mfAcS5+4svvrgh1I37vmX27Nlbq6qqmE9v+H4QQ0EcSK5ZsyYnNTX1m1A39G7LqFGjqt96662Xxa7x2bNn/Xoz36sqzc3NqKurk4cOFRUVrtra2meLioqeaWxsnKDreqw4hgo8i7vXEW212+3XXS7Xt0uXLv1szJgxu9PT05vFGaI4XU5PT5cF/wtALAcQmIW9awAAAABJRU5ErkJggg==";

    /**
     * Base64 image data for the third option's icon, handled the same way as the constant above.
     */
    private static final String GOOGLE_PLAY_ICON_BASE64 = "iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAYAAACqaXHeAAAK/0lEQVR4nN2bfYxc1XnGf+85Z2ZnZ3Ztr6G1Q1Kipo1lxuDynVYpMotBiUQjSpLZSlWLoraOCZA0TaooDdDdNW3j0KRVQmJIpChJASXZUcKHFVhs4u3WTUDB3g/AYGMHKcQQA8H2fnp35p7z9o87s/Yas56v3TV9pNFKs3PPPc9z3ve573vuvUIZqoKIXtKjSwvn5jf79I8/qj7TJsJrYO+1Y8s3P3PF5iPxb3MWyXv+H0CAmHwXcsFlLE0002tbuPyYfpUo0Y8xbUhKCAU5gCY2P//Alu/QLQHtNPEI3WExCdQLAcj1qM13iL9ou349eRY3F1+ngJAstN5FlOxTCcuCNKk1qQThmD6lPtn1/MVbHgHIac7m6QmI6OJSqQ0yE/oPazqk+KVJ8LsaBUAMCoXWrxMl/xsJS4MSqU07CwYtmodClNy099JvDACs61vn+q/s9whvKyEMXXEURGnaEJYQMKiJU0MgOXYLrnAlakaMiLNhMgphshAkFa6TxOST2aGPf2NN/2d+r7+9P0LQnObsojKqEuat/yUzf2ZEkBEQZxAxfqzoKfqESYebdOnIYHboxs+vHfr3TF7yHkXoeXsIMYcA8JYiYBHBAkSj0xEanWUy/ouR7B04b/ATf4WI0pH39OTsjFmeoahgcm8tQvy1OI1Uo6NTEcavMs3Fe7NDf/c/2V23XEVH3iPdIac5i6rMH43aUeHqzC0CgoiI0ykf/Ni0l6S/gqbJn2aHN/wgO/DZbF7yHhFd17fOHR/szEAV4XkaEQBEjIjYMBl5nSqqSelfYI/sOm9w45fPf+KfVvS390dwZhlllflZgQgxLCISjRa8RlGzbQmfDelXB1cP3vjpP3zkq015yXs6MWeCP9QwgYpFiI0yEPuD+ne4jP/P5DnPPJUduOmjdBOQ7oDmLJ2LJ4Sr7TABdEYEWomLJV0K+JN/KoI4LapGI1PBpNwF0lTIZ4c3bPc+1bVP7vo5LF4hVYfylUdC6XciIlanohDGpoMk/TXWTvzsvKGPf2fNrn/8g3IhVTLKBUOdoVelCAAiBiPGj0deC0W16fAxdW8MZoc23nHBzs+3lYyShSqkGpB7NYhAyR9EJBopeA2+1WTCbX7J64PZwY0b6emxdOQ92jnvRtmgwWsTAUpC+JJR4t9t0uGe7KptT67ZdfOfId1hvgupBqpbuwgzhVQhaDQ65SXhL6V5amt2eMPDq3d/6pJZhZQ2tpBqcHjVIUJ8nJQKqbjjbAofEjf+ZHZ445bszk+dOx8d5zzkV50iQGyUMx1n5Eyz/4S2jg+eN3zjF7J9nS15yXtVRHuqGfTUmCeDaYAIMKvjFPXLbbP/V5YfHFg7tPEGEVHpwPf0YFVr5zGPDtsYEeIhSh3nyFRkJHrvdEq/d/Hwx/53YM+5V3d0iBchaB9Oa/CHeS5BGycCgljBFac1FMcK/s5M//svSh3cXtzH/fo0q6WdSATVPpxW0XEuQA3eGBEMSoQhEmvuSe2w66df9H4yqEvrX9LEbt3Hl3SA35F2IgFVrewEC9SE1CfCDHkMdyd/yjX2JSKMtQZhBI8nTYbP0cqg7uOT2kNSBK+KOZ0/LGAXVpsIbyLvXiJSgyOUx7MElKNEKO8kw9e4kF/oc3xYhCBCUMVq56m5LmjjUVUXSQXkjw8rgKOAUiDQzB+R5Ef6Ao8R0SXCkwCqWJHZJ1qEPryySKiY/OyhBcFyjMA4gSY+gOXnup9v69O8p5wWs8+zKJhbhDJ5j1ROfvbwBsEwhqcIpPgbMgzqMBtKKTHDexG3pE4tgimteoRhS3JHbHjVkJ99CosgjBBRZAnL+ZY+zbUihHIV+WYBFnTPVkDiT3L8kyQL6yjKGBGWu5tKKy8GJyGeV60fg8MT4VEs/6yKsCfeeZptgsHHR4QQT2xBICiK0YAZvQWzxLElcwfr9RBRVOPKnwqKZRwhsJpBzpZuXldFZgTQV36VLGrkYqNWFjIUjAYKxhCJ4/bv72Z99nX0fMFOhMYlqRKPpViaSmbTdYIAQCkCAAILI4BgNBCJxavhtu1foH1vL8+9+PucK6/QsmoSnRTENGCfVPE0Y5lmH9fyqioiQjhJ31JO1pVwlX+MBiLj8NZx2+O3s37/Y4y0LsfiefnhlYzvTyMZjTeD6jkVRFgcCQTHJhGUfBxbi3YVmCFvLLduv531+3s50rwc6z1iYmd4+aGVTLyQRtKKhpoi0qMoLTgSTDDOzfJhHtJOjHTEBdGiCHAy+atL5F2IN4RRwMYiHHxoJePVixCgFPJJhCL3EnGRdLBFOzHSfdxZF7gUroB8GWURfBwJ77ruEJnTeYKiKIEUFgcU2QF0yZ+zE0B7sOWVL2Nhb0JUSr6ME0Q4OLcIiuJxOJqxTPEcRTbJ9fwQYuLsQU8mDwsoQNXkyzidCAGPwdKKY5rXmOZOIrZIB8dUEfLH8/1UWBABaiZfxqlFCEwCLVgKTDPNPQS+JB/hN1AK97jzm/N5xnk3wbrJl6EgFkDDrx9c4fVAxtAqhgI/QrhMrufT8hF+o53xlthcq34i5jUCTkX+aC3kAQXVoD7lxCVwvLj9nU+sPPvQppYbRnuhlOc5gghVDT5vAjRs5YGg+IRgW5LWjan95XhT87+c/8jQ93hUVBVDF1S64idjXgRoFHlVvIjatoS142qOvCGp/xhYsfZrf33//aOKCD1v3uGpFg0XoBHkVQmgLHHGTqrxR2zy24dbVv7b+3/c9yt4Bs3lrOTznhpX/UQ0VIB6yQdQUQ0Za6way6gkfjLqMt2X9+56Cp6nbx3uyn685Bv3pHrDBKiHvIKi6lNGXMo5O4HZPZ7IdF/YO7gVQHNY8gTpr87gKpp3Qwapg3xQvAVZlrQuMomXfmvTN/3tn37zjy/sHdyqYLQTI3m8MD/PDtUdAbWSV8WDmraEtRMqY7+V1F0HzzrnKx/MbzvMtnZ6cljJ4+mud4anmX9dB9dAXiGg6lud2IRzcsQk/+vXzedccv72Z2/9YH7b4b518UNSHfn6Da4S1BwB1ZIv5XlotmKtcUyIfXwi0dJ10aO7fzbL4Pr7G57nc6EmAaohXza4pBGXTjg7qubZqUR609re4TwomsN25dH2eTC4SlB1ClRFXvEGZFnCOm/cocOm+R/uf9efXLa2dyivqJQNrptGbf1Wj6oioFLyZYNbmjB2Qs2xI9J098vpFXdevXXHq7MKme7Ff72mYgEqIV8yOG1xxhaxjIr74dF06x3v2/rUHthD3zpce4MLmXpRkQCnIz9TyFhxSeMYF7tzNJHpuvTRgR0wv4VMvTitAHORLxNPiLhM0rnRYF4YTTTfsfaxZ+5DAz05bC6LSvfCXNJqwZwCzNXPq+KNqF2SsG4syBuHTerLu1ZeeNcN9903oSD5HGahruX1YEYASagS6cw9wbcib3wUtNypYYojNvWtV5acvbn9gf6D8Oxxg3sbkAeYeXEy2/Nqi5k4+qK4xFlSmJLIJmRW2KeWBxuKmrHGBmOYFvfgUde26fLeJwaB44XMPNXs8wWDiOZ61D7XsWIclQddZqmZtsli0Ti99fHbWb+/V4+k2nyGyCxLOjtlE794I9Fy7arH915/ee8Tg5rDKkh7f/x01mITqhZxvKsKXV2y+j0b2qwUtqUT7uLP/ORzrDuwnbHmNlqMMoE9UEykvrjmfcPfpVuCgqETTrzL8vaGapz9O7XtK39/6zcPXfGO1/ZetSo6cNV7X37+mjWbH7juumVQeswpd+a89VUv/g+lNHk51IENhAAAAABJRU5ErkJggg==";

    /**
     * Callback that receives the outcome once the sheet has finished sliding out: one of the
     * strings in methodNames, or "Cancelled" from the close button.
     */
    public interface OnPaymentMethodSelectedListener {
        void onSelected(String method);
    }

    /**
     * Hosts the dialog and supplies the Context for views, resources and preferences.
     */
    private final Activity activity;
    /**
     * Multiplier used to derive the discount percent in show(); only values strictly between 0 and
     * 1 enable the first-use banner.
     */
    private final float discountRate;
    /**
     * Decides whether the first two rows get the thumb, the "First-Time" badge and the discount
     * badge. It is a field, and the creator methods also take a parameter of the same name that
     * shadows it.
     */
    private final boolean isFirstUse;
    /**
     * Optional banner text from the caller; if it is null or empty, a built-in two-line message is
     * used instead.
     */
    private final String bannerText;
    /**
     * Created in show() and dismissed in dismissWithResult; null until show() runs.
     */
    private Dialog dialog;
    private OnPaymentMethodSelectedListener listener;
    /**
     * Full-screen scrim behind the sheet. Its background colour is animated, so it starts fully
     * transparent and is faded to half-opaque black.
     */
    private View dimView;
    /**
     * The bottom sheet returned by buildContainer; it is translated off-screen until animateIn
     * runs.
     */
    private View containerView;

    /**
     * Index into optionViews and methodNames of the highlighted row. updateSelection sets it, and
     * the confirm handler reads it.
     */
    private int selectedIndex = 0;
    /**
     * Row views in display order. Each row's click handler captured its own index when it was
     * created, so entries must be added in the same order the rows are created.
     */
    private final List<View> optionViews = new ArrayList<>();
    /**
     * Method strings aligned with optionViews by position; the string at selectedIndex is what
     * gets saved and reported on confirm.
     */
    private final List<String> methodNames = new ArrayList<>();

    /**
     * Only stores the arguments; no views are built until show() is called.
     */
    public BreezePaymentMethodDialog(Activity activity, float discountRate, boolean isFirstUse, String bannerText) {
        this.activity = activity;
        this.discountRate = discountRate;
        this.isFirstUse = isFirstUse;
        this.bannerText = bannerText;
    }

    /**
     * Should be set before the user can confirm or close; a listener set later still works,
     * because dismissWithResult reads the field when the animation ends.
     */
    public void setOnPaymentMethodSelectedListener(OnPaymentMethodSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the whole view tree, shows the dialog, and then schedules the entry animation.
     * Calling it again creates a new Dialog and replaces the view fields, while the old dialog
     * stays referenced only by its own window.
     */
    public void show() {
        // The translucent, title-less theme lets the dim view and the sheet draw over the activity
        // instead of inside a framed dialog box.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the sheet and the back key do not close the dialog, so the close button
        // and the confirm button are the only ways out, and both go through dismissWithResult.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // The banner needs a real discount (rate between 0 and 1, exclusive) and a first-time
        // user. For example, 0.8 with isFirstUse true shows it, while 1.0 or isFirstUse false
        // hides it.
        boolean showFirstUse = (discountRate > 0 && discountRate < 1.0f && isFirstUse);
        // Converts the multiplier into a whole percent off: 0.8 gives round(0.2 * 100) = 20, and
        // 1.0 gives 0.
        int discountPercent = Math.round((1.0f - discountRate) * 100);
        // With 20 the label becomes "20% OFF". With 0, or with a negative percent from a rate
        // above 1 (1.2 gives -20), the label is null and no discount badge is drawn.
        String discountLabel = discountPercent > 0 ? discountPercent + "% OFF" : null;

        FrameLayout rootLayout = new FrameLayout(activity);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Added before the sheet so it sits underneath it in the FrameLayout's z-order and covers
        // the whole screen behind it.
        dimView = new View(activity);
        dimView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        dimView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        rootLayout.addView(dimView);

        // buildContainer also clears and refills optionViews and methodNames and applies the
        // initial selection, so the lists are valid once this returns.
        containerView = buildContainer(activity, showFirstUse, discountLabel, discountPercent);
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.gravity = Gravity.BOTTOM;
        containerView.setLayoutParams(containerParams);
        // Starts the sheet 800dp below its resting place, which puts it off-screen on typical
        // phones, so the first frame shows nothing until animateIn moves it to 0.
        containerView.setTranslationY(dp(activity, 800));
        rootLayout.addView(containerView);

        // Any null check on the window below happens after the content is set; getWindow() can
        // return null only in unusual Dialog states, so each window tweak is guarded.
        dialog.setContentView(rootLayout);

        if (dialog.getWindow() != null) {
            // Replaces the theme's window background so only the dim view decides how dark the
            // backdrop is.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // Lets the window extend past the system bar insets, so the dim view also covers the
            // area under the status and navigation bars.
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
            // Hides the navigation bar in sticky immersive mode, so a swipe brings it back only
            // temporarily and the sheet keeps the bottom edge.
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        dialog.show();

        // Posting defers the animation until after the first layout pass, so the container is
        // attached and measured when animateIn reads its translation.
        rootLayout.post(this::animateIn);
    }

    /**
     * Runs the dim fade and the slide-up together; the two animators are independent, and their
     * lengths differ (300ms and 350ms).
     */
    private void animateIn() {
        // Guards against the case where the views have not been built, so the animators never
        // target null.
        if (containerView == null || dimView == null) return;
        // ofArgb interpolates in ARGB space and calls setBackgroundColor through the property
        // name, going from transparent to 128 of 255 alpha black.
        ObjectAnimator dimAnimator = ObjectAnimator.ofArgb(dimView, "backgroundColor",
                Color.argb(0, 0, 0, 0),
                Color.argb(128, 0, 0, 0)
        );
        dimAnimator.setDuration(300);
        dimAnimator.start();
        // Starts from the current translation, which is the 800dp offset set in show(), instead of
        // a fixed value, and ends at the laid-out resting position.
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(containerView, "translationY",
                containerView.getTranslationY(), 0f
        );
        slideUp.setDuration(350);
        // A factor above 1 makes the slide slow down more sharply towards the end than the default
        // deceleration does.
        slideUp.setInterpolator(new DecelerateInterpolator(1.5f));
        slideUp.start();
    }

    /**
     * Creates the sheet in top-to-bottom order: title bar, optional banner, three options, confirm
     * button. discountBadge is the percent label from show() or null, and discountPercent is the
     * number it came from.
     */
    private LinearLayout buildContainer(final Context context, boolean showFirstUse, String discountBadge, int discountPercent) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // This plain colour is replaced three lines below by the rounded drawable, which uses the
        // same colour.
        container.setBackgroundColor(Color.parseColor("#F2F2F2"));

        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(Color.parseColor("#F2F2F2"));
        // The cornerRadii array takes x/y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the top two corners are rounded by 16dp and the bottom edge
        // stays square against the screen edge.
        bgDrawable.setCornerRadii(new float[]{dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 16), 0, 0, 0, 0});
        container.setBackground(bgDrawable);
        // Shared left and right inset for the banner and every option row, so they line up.
        int horizontalMargin = dp(context, 20);

        // A FrameLayout lets the centred title span the full width while the close button overlays
        // its right end.
        FrameLayout titleContainer = new FrameLayout(context);
        titleContainer.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 60));
        titleContainer.setLayoutParams(titleContainerParams);

        TextView titleView = new TextView(context);
        titleView.setText("Confirm Payment");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleParams);
        titleContainer.addView(titleView);

        // A text glyph serves as the close control, sized 50dp by 60dp at the right end of the
        // title bar.
        TextView closeButton = new TextView(context);
        closeButton.setText("\u2715");
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        closeButton.setTextColor(Color.GRAY);
        closeButton.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(dp(context, 50), dp(context, 60));
        closeParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        closeButton.setLayoutParams(closeParams);
        // Cancelling skips saveLastPaymentMethod, so the stored preference only ever holds a
        // method that was actually confirmed.
        closeButton.setOnClickListener(v -> dismissWithResult("Cancelled"));
        titleContainer.addView(closeButton);

        container.addView(titleContainer);

        // The banner appears only under the rule computed in show(); the badges on the option rows
        // use their own rule below.
        if (showFirstUse) {
            String bannerDisplayText;
            // Turns the two-character sequence backslash-n in the supplied text into a real line
            // break, for example "Deal\nToday" becomes two lines.
            if (bannerText != null && !bannerText.isEmpty()) {
                bannerDisplayText = bannerText.replace("\\n", "\n");
            } else {
                bannerDisplayText = "\uD83D\uDD25 Exclusive Deal for Your First Top-Up! \uD83D\uDD25\nSome methods do not participate.";
            }
            TextView bannerView = new TextView(context);
            bannerView.setText(bannerDisplayText);
            bannerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            bannerView.setTypeface(Typeface.DEFAULT_BOLD);
            bannerView.setTextColor(Color.WHITE);
            bannerView.setGravity(Gravity.CENTER);
            // Text longer than two lines is cut off, which matches the two-line default message.
            bannerView.setMaxLines(2);
            bannerView.setPadding(dp(context, 10), dp(context, 10), dp(context, 10), dp(context, 10));

            GradientDrawable bannerBg = new GradientDrawable();
            bannerBg.setColor(Color.parseColor("#FF9933"));
            bannerBg.setCornerRadius(dp(context, 8));
            bannerView.setBackground(bannerBg);

            LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            bannerParams.setMargins(horizontalMargin, dp(context, 10), horizontalMargin, 0);
            bannerView.setLayoutParams(bannerParams);
            container.addView(bannerView);
        }

        // Clearing first means the indices captured by the row click handlers start at 0 again on
        // every build.
        optionViews.clear();
        methodNames.clear();

        // The badge depends only on a positive percent and first use, not on the rate being below
        // 1 as the banner does. With a rate of 0.8 and a first-time user the row gets "20% OFF";
        // otherwise it gets null and no red badge.
        String googlePayBadge = (discountPercent > 0 && isFirstUse) ? discountBadge : null;
        // The row reads optionViews.size() as its index before being added, so it becomes index 0.
        // A null icon from a failed decode is handled inside the creator.
        View googlePayOption = createPaymentOptionWithDrawable(context, "Google Pay", "First-Time", getGooglePayIcon(context), isFirstUse, googlePayBadge, horizontalMargin);
        container.addView(googlePayOption);
        // The add to optionViews must follow the creator call and match the order of
        // methodNames.add, or clicks and the confirmed result would point at different rows.
        optionViews.add(googlePayOption);
        methodNames.add("GooglePay");

        // Same rule as the first row, so both first-time rows show the same discount label.
        String cardBadge = (discountPercent > 0 && isFirstUse) ? discountBadge : null;
        // Uses the emoji-icon variant of the creator; this row is index 1 and maps to
        // "CreditCard".
        View cardOption = createPaymentOption(context, "Credit/Debit Card", "First-Time", "\uD83D\uDCB3", isFirstUse, cardBadge, horizontalMargin);
        container.addView(cardOption);
        optionViews.add(cardOption);
        methodNames.add("CreditCard");

        // Passing false for first use and null badges gives this row no thumb and no badges, and
        // its title is vertically centred; it is index 2.
        View googlePlayOption = createPaymentOptionWithDrawable(context, "Google Play", null, getGooglePlayStoreIcon(context), false, null, horizontalMargin);
        container.addView(googlePlayOption);
        optionViews.add(googlePlayOption);
        methodNames.add("GooglePlay");

        // Restores the last confirmed method so returning users start on it.
        String lastMethod = getLastPaymentMethod(context);
        int defaultIndex = 0;
        if (lastMethod != null) {
            int idx = methodNames.indexOf(lastMethod);
            // A stored value that is not in methodNames, such as one saved under another name,
            // gives -1 from indexOf and leaves the first row selected.
            if (idx >= 0) defaultIndex = idx;
        }
        // Runs after all three rows exist, because updateSelection restyles every entry in
        // optionViews.
        updateSelection(context, defaultIndex);

        TextView confirmButton = new TextView(context);
        confirmButton.setText("Confirm");
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        confirmButton.setTypeface(Typeface.DEFAULT_BOLD);
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);

        GradientDrawable confirmBg = new GradientDrawable();
        confirmBg.setColor(Color.parseColor("#007AFF"));
        confirmBg.setCornerRadius(dp(context, 25));
        confirmButton.setBackground(confirmBg);

        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 50));
        confirmParams.setMargins(dp(context, 50), dp(context, 15), dp(context, 50), dp(context, 30));
        confirmButton.setLayoutParams(confirmParams);
        // Reads selectedIndex at tap time, so the result is the latest highlighted row, not the
        // default chosen at build time.
        confirmButton.setOnClickListener(v -> {
            String result = methodNames.get(selectedIndex);
            // apply() writes asynchronously, so the value is in memory at once even if the disk
            // write is still pending.
            saveLastPaymentMethod(context, result);
            dismissWithResult(result);
        });
        container.addView(confirmButton);

        return container;
    }

    /**
     * Builds one 70dp-high option row with a text glyph as its icon and returns it unregistered;
     * the caller adds it to optionViews. Children are tagged so updateSelection can find them
     * later.
     */
    private View createPaymentOption(Context context, String name, String badge, String iconEmoji, boolean isFirstUse, String discountLabel, int horizontalMargin) {
        // The index is the row's position only because the caller adds the view to optionViews
        // right after this returns; it is fixed in the click handler below.
        final int index = optionViews.size();

        FrameLayout itemLayout = new FrameLayout(context);
        GradientDrawable itemBg = new GradientDrawable();
        itemBg.setColor(Color.WHITE);
        itemBg.setCornerRadius(dp(context, 12));
        itemLayout.setBackground(itemBg);
        // The row's background is replaced on each selection change, so the drawable set above
        // only shows before updateSelection first runs.
        itemLayout.setTag("option_bg");

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 70));
        itemParams.setMargins(horizontalMargin, dp(context, 10), horizontalMargin, 0);
        itemLayout.setLayoutParams(itemParams);

        TextView iconView = new TextView(context);
        iconView.setText(iconEmoji);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        iconView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(context, 40), dp(context, 40));
        iconParams.leftMargin = dp(context, 15);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        iconView.setLayoutParams(iconParams);
        itemLayout.addView(iconView);

        // Both a badge string and first use are needed for the two-line layout; otherwise the row
        // has a single centred title.
        boolean hasFirstUseBadge = (badge != null && isFirstUse);

        TextView titleView = new TextView(context);
        titleView.setText(name);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setTag("title");
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp(context, 65);
        // In the two-line layout the title is pinned 12dp from the top so the badge row fits under
        // it at 38dp; in the one-line layout it is centred vertically.
        if (hasFirstUseBadge) {
            titleParams.topMargin = dp(context, 12);
        } else {
            titleParams.gravity = Gravity.CENTER_VERTICAL;
        }
        titleView.setLayoutParams(titleParams);
        itemLayout.addView(titleView);

        // A thumb glyph follows the title on first-time rows. The title's width is not known until
        // it has been measured, so its position is set later.
        if (isFirstUse) {
            final TextView thumbView = new TextView(context);
            thumbView.setText("\uD83D\uDC4D");
            thumbView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            thumbView.setTag("thumb");
            // Runs after layout, when getWidth() is real. Its left margin is 65dp + title width +
            // 5dp, so at density 2 a 200px title gives 130 + 200 + 10 = 340px.
            titleView.post(() -> {
                float titleRight = dp(context, 65) + titleView.getWidth();
                FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tp.leftMargin = (int) titleRight + dp(context, 5);
                tp.topMargin = dp(context, 12);
                thumbView.setLayoutParams(tp);
            });
            // Added immediately with default parameters, so it sits at the top-left corner until
            // the posted task moves it next to the title.
            itemLayout.addView(thumbView);
        }

        // Badge row: a purple outlined "First-Time" tag, followed by the red discount tag when
        // there is a label.
        if (hasFirstUseBadge) {
            LinearLayout badgeContainer = new LinearLayout(context);
            badgeContainer.setOrientation(LinearLayout.HORIZONTAL);

            FrameLayout.LayoutParams badgeContainerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeContainerParams.leftMargin = dp(context, 65);
            // 38dp from the top puts the badges under the title, which starts at 12dp, inside the
            // 70dp row.
            badgeContainerParams.topMargin = dp(context, 38);
            badgeContainer.setLayoutParams(badgeContainerParams);

            TextView firstUseBadgeView = new TextView(context);
            firstUseBadgeView.setText(badge);
            firstUseBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            firstUseBadgeView.setTextColor(Color.parseColor("#8C458C"));
            firstUseBadgeView.setGravity(Gravity.CENTER);
            firstUseBadgeView.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));

            GradientDrawable firstUseBadgeBg = new GradientDrawable();
            firstUseBadgeBg.setColor(Color.parseColor("#FFF0FF"));
            firstUseBadgeBg.setStroke(dp(context, 1), Color.parseColor("#8C458C"));
            firstUseBadgeBg.setCornerRadius(dp(context, 4));
            firstUseBadgeView.setBackground(firstUseBadgeBg);
            badgeContainer.addView(firstUseBadgeView);

            // An empty or null label leaves only the first-use tag.
            if (discountLabel != null && !discountLabel.isEmpty()) {
                TextView discountView = new TextView(context);
                discountView.setText(discountLabel);
                discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                discountView.setTypeface(Typeface.DEFAULT_BOLD);
                discountView.setTextColor(Color.WHITE);
                discountView.setGravity(Gravity.CENTER);
                discountView.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));

                GradientDrawable discountBg = new GradientDrawable();
                discountBg.setColor(Color.parseColor("#E64D33"));
                discountBg.setCornerRadius(dp(context, 4));
                discountView.setBackground(discountBg);

                LinearLayout.LayoutParams discountParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                discountParams.leftMargin = dp(context, 5);
                discountView.setLayoutParams(discountParams);
                badgeContainer.addView(discountView);
            }

            itemLayout.addView(badgeContainer);
        }

        // Draws an empty grey ring 24dp across at the right edge; updateSelection replaces its
        // background with a filled red oval when the row is selected.
        View radioView = new View(context);
        radioView.setTag("radio");
        GradientDrawable radioBg = new GradientDrawable();
        radioBg.setShape(GradientDrawable.OVAL);
        radioBg.setColor(Color.WHITE);
        radioBg.setStroke(dp(context, 2), Color.parseColor("#CCCCCC"));
        radioView.setBackground(radioBg);
        FrameLayout.LayoutParams radioParams = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24));
        radioParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        radioParams.rightMargin = dp(context, 16);
        radioView.setLayoutParams(radioParams);
        itemLayout.addView(radioView);

        // Occupies the same 24dp square as the radio, so when it is made visible the white tick
        // sits on top of the filled circle.
        TextView checkmark = new TextView(context);
        checkmark.setText("\u2713");
        checkmark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkmark.setTypeface(Typeface.DEFAULT_BOLD);
        checkmark.setTextColor(Color.WHITE);
        checkmark.setGravity(Gravity.CENTER);
        checkmark.setTag("checkmark");
        // Hidden from layout until updateSelection marks this row as selected.
        checkmark.setVisibility(View.GONE);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24));
        checkParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        checkParams.rightMargin = dp(context, 16);
        checkmark.setLayoutParams(checkParams);
        itemLayout.addView(checkmark);

        // The captured index, not the view's current position, decides what becomes selected.
        itemLayout.setOnClickListener(v -> updateSelection(context, index));

        return itemLayout;
    }

    /**
     * Same row as createPaymentOption except the icon is an image. When iconDrawable is null it
     * shows a play-symbol glyph, so the row stays usable if image decoding fails.
     */
    private View createPaymentOptionWithDrawable(Context context, String name, String badge, Drawable iconDrawable, boolean isFirstUse, String discountLabel, int horizontalMargin) {
        final int index = optionViews.size();

        FrameLayout itemLayout = new FrameLayout(context);
        GradientDrawable itemBg = new GradientDrawable();
        itemBg.setColor(Color.WHITE);
        itemBg.setCornerRadius(dp(context, 12));
        itemLayout.setBackground(itemBg);
        itemLayout.setTag("option_bg");

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 70));
        itemParams.setMargins(horizontalMargin, dp(context, 10), horizontalMargin, 0);
        itemLayout.setLayoutParams(itemParams);

        // FIT_CENTER scales the bitmap, whatever its pixel size, to fit inside the 40dp square
        // while keeping its aspect ratio.
        if (iconDrawable != null) {
            ImageView iconView = new ImageView(context);
            iconView.setImageDrawable(iconDrawable);
            iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(dp(context, 40), dp(context, 40));
            iconParams.leftMargin = dp(context, 15);
            iconParams.gravity = Gravity.CENTER_VERTICAL;
            iconView.setLayoutParams(iconParams);
            itemLayout.addView(iconView);
        } else {
            TextView emojiIcon = new TextView(context);
            emojiIcon.setText("\u25B6\uFE0F");
            emojiIcon.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            emojiIcon.setGravity(Gravity.CENTER);
            FrameLayout.LayoutParams emojiParams = new FrameLayout.LayoutParams(dp(context, 40), dp(context, 40));
            emojiParams.leftMargin = dp(context, 15);
            emojiParams.gravity = Gravity.CENTER_VERTICAL;
            emojiIcon.setLayoutParams(emojiParams);
            itemLayout.addView(emojiIcon);
        }

        // Same rule as in createPaymentOption; only the first row passes both a badge and first
        // use through this method.
        boolean hasFirstUseBadge = (badge != null && isFirstUse);

        TextView titleView = new TextView(context);
        titleView.setText(name);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.BLACK);
        titleView.setTag("title");
        FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp(context, 65);
        if (hasFirstUseBadge) {
            titleParams.topMargin = dp(context, 12);
        } else {
            titleParams.gravity = Gravity.CENTER_VERTICAL;
        }
        titleView.setLayoutParams(titleParams);
        itemLayout.addView(titleView);

        // Positioning works as in createPaymentOption: the thumb is added now and moved next to
        // the measured title once the posted task runs.
        if (isFirstUse) {
            final TextView thumbView = new TextView(context);
            thumbView.setText("\uD83D\uDC4D");
            thumbView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            thumbView.setTag("thumb");
            titleView.post(() -> {
                float titleRight = dp(context, 65) + titleView.getWidth();
                FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tp.leftMargin = (int) titleRight + dp(context, 5);
                tp.topMargin = dp(context, 12);
                thumbView.setLayoutParams(tp);
            });
            itemLayout.addView(thumbView);
        }

        // Badge layout identical to createPaymentOption, with a 65dp left inset matching the
        // title.
        if (hasFirstUseBadge) {
            LinearLayout badgeContainer = new LinearLayout(context);
            badgeContainer.setOrientation(LinearLayout.HORIZONTAL);

            FrameLayout.LayoutParams badgeContainerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            badgeContainerParams.leftMargin = dp(context, 65);
            badgeContainerParams.topMargin = dp(context, 38);
            badgeContainer.setLayoutParams(badgeContainerParams);

            TextView firstUseBadgeView = new TextView(context);
            firstUseBadgeView.setText(badge);
            firstUseBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            firstUseBadgeView.setTextColor(Color.parseColor("#8C458C"));
            firstUseBadgeView.setGravity(Gravity.CENTER);
            firstUseBadgeView.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));

            GradientDrawable firstUseBadgeBg = new GradientDrawable();
            firstUseBadgeBg.setColor(Color.parseColor("#FFF0FF"));
            firstUseBadgeBg.setStroke(dp(context, 1), Color.parseColor("#8C458C"));
            firstUseBadgeBg.setCornerRadius(dp(context, 4));
            firstUseBadgeView.setBackground(firstUseBadgeBg);
            badgeContainer.addView(firstUseBadgeView);

            if (discountLabel != null && !discountLabel.isEmpty()) {
                TextView discountView = new TextView(context);
                discountView.setText(discountLabel);
                discountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                discountView.setTypeface(Typeface.DEFAULT_BOLD);
                discountView.setTextColor(Color.WHITE);
                discountView.setGravity(Gravity.CENTER);
                discountView.setPadding(dp(context, 6), dp(context, 2), dp(context, 6), dp(context, 2));

                GradientDrawable discountBg = new GradientDrawable();
                discountBg.setColor(Color.parseColor("#E64D33"));
                discountBg.setCornerRadius(dp(context, 4));
                discountView.setBackground(discountBg);

                LinearLayout.LayoutParams discountParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                discountParams.leftMargin = dp(context, 5);
                discountView.setLayoutParams(discountParams);
                badgeContainer.addView(discountView);
            }

            itemLayout.addView(badgeContainer);
        }

        // The radio and checkmark layers are tagged exactly as in the emoji variant, so
        // updateSelection treats both kinds of rows alike.
        View radioView = new View(context);
        radioView.setTag("radio");
        GradientDrawable radioBg = new GradientDrawable();
        radioBg.setShape(GradientDrawable.OVAL);
        radioBg.setColor(Color.WHITE);
        radioBg.setStroke(dp(context, 2), Color.parseColor("#CCCCCC"));
        radioView.setBackground(radioBg);
        FrameLayout.LayoutParams radioParams = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24));
        radioParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        radioParams.rightMargin = dp(context, 16);
        radioView.setLayoutParams(radioParams);
        itemLayout.addView(radioView);

        TextView checkmark = new TextView(context);
        checkmark.setText("\u2713");
        checkmark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        checkmark.setTypeface(Typeface.DEFAULT_BOLD);
        checkmark.setTextColor(Color.WHITE);
        checkmark.setGravity(Gravity.CENTER);
        checkmark.setTag("checkmark");
        checkmark.setVisibility(View.GONE);
        FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(dp(context, 24), dp(context, 24));
        checkParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        checkParams.rightMargin = dp(context, 16);
        checkmark.setLayoutParams(checkParams);
        itemLayout.addView(checkmark);

        // Same capture-by-index rule as in createPaymentOption.
        itemLayout.setOnClickListener(v -> updateSelection(context, index));

        return itemLayout;
    }

    /**
     * Returns a drawable for the given encoded image, or null when the text is not valid Base64 or
     * the bytes are not an image BitmapFactory can read.
     */
    private Drawable decodeBase64Icon(Context context, String base64Data) {
        try {
            // Base64.DEFAULT accepts line breaks in the input and throws IllegalArgumentException
            // on bad padding; the catch below turns that into null.
            byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
            // decodeByteArray returns null rather than throwing when the bytes do not form a
            // supported image, so that case needs its own check.
            if (bitmap != null) {
                // Wrapping the bitmap with the resources sets the drawable's density from the
                // display, which affects its intrinsic size.
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Decodes a fresh copy on every call; nothing is cached between builds.
     */
    private Drawable getGooglePlayStoreIcon(Context context) {
        return decodeBase64Icon(context, GOOGLE_PLAY_ICON_BASE64);
    }

    /**
     * Same as above for the first option's image.
     */
    private Drawable getGooglePayIcon(Context context) {
        return decodeBase64Icon(context, GOOGLE_PAY_ICON_BASE64);
    }

    /**
     * Sets selectedIndex and restyles every row, not only the old and new ones, so the visible
     * state always matches the index. An index outside the list leaves every row unselected, and
     * the confirm handler would then fail on get.
     */
    private void updateSelection(Context context, int newIndex) {
        selectedIndex = newIndex;
        int selectedColor = Color.parseColor("#CC3333");
        int unselectedRadio = Color.parseColor("#CCCCCC");

        for (int i = 0; i < optionViews.size(); i++) {
            View option = optionViews.get(i);
            // A new drawable for each row on each call, so rows never share a drawable and
            // changing one cannot affect another.
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(context, 12));

            // Looks children up by tag. The checks below skip any that are missing, so a row
            // without a given tag is partly restyled instead of throwing.
            TextView title = option.findViewWithTag("title");
            View radio = option.findViewWithTag("radio");
            TextView checkmark = option.findViewWithTag("checkmark");

            // The selected row gets a pale red fill, a 2dp red border, red title text, a filled
            // red radio and a visible tick.
            if (i == newIndex) {
                bg.setColor(Color.parseColor("#FFF0F0"));
                bg.setStroke(dp(context, 2), selectedColor);
                option.setBackground(bg);
                if (title != null) title.setTextColor(selectedColor);
                if (radio != null) {
                    GradientDrawable radioBg = new GradientDrawable();
                    radioBg.setShape(GradientDrawable.OVAL);
                    radioBg.setColor(selectedColor);
                    radioBg.setStroke(dp(context, 2), selectedColor);
                    radio.setBackground(radioBg);
                }
                // VISIBLE here and GONE in the other branch are the only two states the tick
                // takes.
                if (checkmark != null) checkmark.setVisibility(View.VISIBLE);
            } else {
                bg.setColor(Color.WHITE);
                // A zero-width stroke removes the border, so an unselected row looks like the
                // plain white card built by the creators.
                bg.setStroke(0, 0);
                option.setBackground(bg);
                if (title != null) title.setTextColor(Color.BLACK);
                if (radio != null) {
                    GradientDrawable radioBg = new GradientDrawable();
                    radioBg.setShape(GradientDrawable.OVAL);
                    radioBg.setColor(Color.WHITE);
                    radioBg.setStroke(dp(context, 2), unselectedRadio);
                    radio.setBackground(radioBg);
                }
                if (checkmark != null) checkmark.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the sheet and only reports the result once the slide-out has finished; when the views
     * were never built it reports and dismisses at once.
     */
    private void dismissWithResult(final String result) {
        // Both views come from show(), so this branch runs whenever the dialog has been built.
        if (containerView != null && dimView != null) {
            // Starts the fade from half-opaque black whatever the scrim's current colour is, so a
            // close during the entry fade jumps to that colour first.
            ObjectAnimator dimAnimator = ObjectAnimator.ofArgb(dimView, "backgroundColor",
                    Color.argb(128, 0, 0, 0),
                    Color.argb(0, 0, 0, 0)
            );
            dimAnimator.setDuration(250);
            dimAnimator.start();

            // Slides by the sheet's measured height, which moves exactly its own height down and
            // so fully off the bottom edge. The dim fade and this slide both last 250ms.
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(containerView, "translationY",
                    0f, containerView.getHeight()
            );
            slideDown.setDuration(250);
            // The listener is attached before start(), so the end callback fires even for a very
            // short animation.
            slideDown.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The listener runs before dismiss(), while the dialog is still showing.
                    if (listener != null) listener.onSelected(result);
                    if (dialog != null) dialog.dismiss();
                }
            });
            slideDown.start();
        } else {
            if (listener != null) listener.onSelected(result);
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * Returns null when nothing has been saved yet, which leaves the first row as the default in
     * buildContainer.
     */
    private String getLastPaymentMethod(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("BreezePayment", Context.MODE_PRIVATE);
        // Private mode keeps the "BreezePayment" file readable only by this app.
        return prefs.getString(PREF_KEY_LAST_METHOD, null);
    }

    /**
     * Overwrites any earlier value; only the confirm handler calls this.
     */
    private void saveLastPaymentMethod(Context context, String method) {
        SharedPreferences prefs = context.getSharedPreferences("BreezePayment", Context.MODE_PRIVATE);
        // apply() commits to memory at once and to disk in the background, so a read soon after
        // returns the new value.
        prefs.edit().putString(PREF_KEY_LAST_METHOD, method).apply();
    }

    /**
     * Converts density-independent pixels to physical pixels for the current display.
     */
    private static int dp(Context context, int value) {
        // The cast truncates towards zero: at density 2.75, 16dp gives 44.0 and so 44px, while 5dp
        // gives 13.75 and so 13px.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
