/*
 * Sells the premium subscription through Play Billing. onCreate connects a BillingClient; once
 * setup reports OK, it queries the single subscription product, keeps its details in
 * premiumDetails and shows the price. The buy button uses premiumDetails, so buying is possible
 * only after that query has succeeded. Results of the purchase flow return through
 * onPurchasesUpdated. Billing callbacks can arrive off the main thread, so status text goes
 * through showStatus, which posts to the UI thread.
 */
package com.melvonex.diarynotes;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

/**
 * Shows the premium offer and buys it through Play Billing. A completed purchase is acknowledged
 * and stored as "premiumuser" = 1, the flag that MainActivity's purchase check also keeps.
 */
public class SubscriptionsPage extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * Product id queried with type SUBS, so it must name a subscription product in the Play
     * Console.
     */
    static final String PREMIUM_SKU = "diary_premium";

    BillingClient billingClient;
    /**
     * Null until the details query succeeds; it also stays null if setup fails or the product is
     * not found.
     */
    SkuDetails premiumDetails;
    TextView status;
    TextView price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(getSharedPreferences("pref", MODE_PRIVATE).getInt("theme", R.style.colorTheme2));
        setContentView(R.layout.activity_subscriptions_page);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        status = findViewById(R.id.status);
        price = findViewById(R.id.price);
        status.setText(getString(R.string.loading));
        Button buy = findViewById(R.id.buybutton);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before the query finishes, or after it failed, shows the unavailable
                // message instead of starting a flow.
                if (premiumDetails == null) {
                    status.setText(getString(R.string.billing_unavailable));
                    return;
                }
                billingClient.launchBillingFlow(SubscriptionsPage.this,
                        BillingFlowParams.newBuilder().setSkuDetails(premiumDetails).build());
            }
        });

        // setListener(this) routes every purchase update, including ones from launchBillingFlow,
        // to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup failure stops here, and the price field keeps its layout text.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showStatus(getString(R.string.billing_unavailable));
                    return;
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(PREMIUM_SKU))
                        .setType(BillingClient.SkuType.SUBS).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        // An empty list means the product id is unknown to Play for this app; that
                        // is treated like a failed query.
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null || list.isEmpty()) {
                            showStatus(getString(R.string.billing_unavailable));
                            return;
                        }
                        // Only one product id was requested, so the first result is the premium
                        // offer.
                        premiumDetails = list.get(0);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // getPrice is the formatted price string in the buyer's currency,
                                // shown as is.
                                price.setText(premiumDetails.getPrice());
                                status.setText("");
                            }
                        });
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                showStatus(getString(R.string.billing_unavailable));
            }
        });
    }

    /**
     * Posts to the UI thread because billing callbacks may run on another thread and views may
     * only be changed on the main one.
     */
    void showStatus(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status.setText(text);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A cancelled or failed flow reports a non-OK code and changes nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
            return;
        }
        for (Purchase purchase : list) {
            // Pending purchases are skipped; a later update with state PURCHASED sets the flag.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            SharedPreferences.Editor editor = getSharedPreferences("pref", MODE_PRIVATE).edit();
            // commit writes synchronously, so the flag is stored before the acknowledgement
            // request goes out.
            editor.putInt("premiumuser", 1);
            editor.commit();
            // Play refunds purchases that are never acknowledged, so an unacknowledged one is
            // acknowledged here by its token.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    }
                });
            }
            showStatus(getString(R.string.purchase_done));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the connection to the billing service opened in onCreate.
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
