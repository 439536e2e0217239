/*
 * Keeps one billing connection for the whole process: onCreate connects, and once setup succeeds
 * the item's details and the existing purchases are fetched. Both the purchase query and the
 * store's live updates end in onPurchasesUpdated, which acknowledges an unacknowledged owned item,
 * records it in settings and notifies the registered screen. The details list feeds both the price
 * text and buyInApp, so buying needs that query to have returned first.
 */
package com.girls.photo.editor.fairytale.coloring;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import coloring.book.engine.util.SettingsHelper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sells the in-app item "remove_ads" through the billing library; a purchase is stored with
 * SettingsHelper under the same key.
 */
public class ColoringBookApp extends Application implements PurchasesUpdatedListener {
    public static final String REMOVE_ADS = "remove_ads";

    public interface OnPurchaseUpdated {
        void update();
    }

    /**
     * Replaced by the list a successful details query returns; empty until then.
     */
    public List<ProductDetails> productDetailsInAppList = new ArrayList<ProductDetails>();
    private BillingClient billingClient;
    /**
     * Holds one listener at most; a later setOnPurchaseUpdated replaces it, and null turns
     * notification off.
     */
    private OnPurchaseUpdated onPurchaseUpdated;

    @Override
    public void onCreate() {
        super.onCreate();
        // With pending purchases enabled, the store can report unpaid purchases, which
        // onPurchasesUpdated passes over until their state is PURCHASED.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        connect();
    }

    private void connect() {
        // Both queries wait for a successful setup, since the client can't serve requests before
        // it is connected.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProductDetails();
                    queryPurchases();
                }
            }

            // A lost connection isn't retried here; runOnResume reconnects the next time it finds
            // the client not ready.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void queryProductDetails() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(REMOVE_ADS)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()))
                .build();
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // On a failed response the earlier list is kept.
                    productDetailsInAppList = list;
                }
            }
        });
    }

    private void queryPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // Owned items found by the query take the same path as live updates, so an
                        // earlier purchase is restored on each query.
                        onPurchasesUpdated(billingResult, list);
                    }
                });
    }

    /**
     * Precondition: the details query must have returned the item, since get(0) throws on an empty
     * list.
     */
    public void buyInApp(Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetailsInAppList.get(0))
                        .build()))
                .build();
        // The outcome arrives later in onPurchasesUpdated, not here.
        billingClient.launchBillingFlow(activity, params);
    }

    /** The item's price as the store formats it, or "" while it is not known. */
    public String getInAppFormattedPrice() {
        // The list may still be empty, and an item without one-time offer details has no price to
        // show.
        if (productDetailsInAppList.isEmpty() || productDetailsInAppList.get(0).getOneTimePurchaseOfferDetails() == null) {
            return "";
        }
        return productDetailsInAppList.get(0).getOneTimePurchaseOfferDetails().getFormattedPrice();
    }

    public void setOnPurchaseUpdated(OnPurchaseUpdated onPurchaseUpdated) {
        this.onPurchaseUpdated = onPurchaseUpdated;
    }

    /** Asks the store again for what was bought, connecting first when needed. */
    public void runOnResume() {
        // A successful reconnect queries purchases itself, so each resume runs one branch.
        if (billingClient.isReady()) {
            queryPurchases();
        } else {
            connect();
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing; the stored flag is never
        // cleared here.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(REMOVE_ADS) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    // The flag below is set without waiting for the acknowledgement's answer.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        }
                    });
                }
                // SettingsHelper commits synchronously, so the flag is stored before the listener
                // runs.
                SettingsHelper.setBoolean(this, REMOVE_ADS, true);
                // Runs once per matching purchase, including on each resume for an item already
                // owned.
                if (onPurchaseUpdated != null) {
                    onPurchaseUpdated.update();
                }
            }
        }
    }
}
