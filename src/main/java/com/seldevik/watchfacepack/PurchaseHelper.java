/*
 * Keeps the app's Google Play Billing state in static fields and answers whether a watch face is
 * unlocked. setupBillingClient builds the single shared client and connects it. After a successful
 * setup, getPurchases fills skuDetails with prices and purchaseList with purchase history, both
 * asynchronously, while getPurchasesCached fills purchaseListCached synchronously. isPurchased and
 * isAllPurchased read purchaseList when it is set and otherwise fall back to the cached list.
 * Purchases made from the bottom sheet built by showPurchaseOptions reach purchaseList through
 * purchasesUpdatedListener. setupBillingClient must run before any method that touches the client.
 */
package com.seldevik.watchfacepack;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.flipboard.bottomsheet.BottomSheetLayout;

import java.util.ArrayList;
import java.util.List;

public class PurchaseHelper {

    /**
     * Codes 1 to 5 map to product ids in getSku and to display names in getWatchfaceName. Any
     * other value gives a null id and the name "this face".
     */
    public final static int ROTO_360 = 1;
    public final static int TYMOMETER = 2;
    public final static int ROTO_GEARS = 3;
    public final static int TIME_TUNER = 4;
    public final static int RADII = 5;

    /**
     * Each setupBillingClient call replaces this client. Every other billing call goes through it.
     */
    private static BillingClient mBillingClient;

    /**
     * Filled by queryPurchases and set to an empty list during setup. It is only consulted while
     * purchaseList is null.
     */
    private static List<Purchase> purchaseListCached;
    /**
     * Set by the history query or by a purchase update, and it takes precedence over the cached
     * list.
     */
    private static List<Purchase> purchaseList;
    /**
     * Stays null until the product details response arrives, so prices read as empty strings
     * before then.
     */
    private static List<SkuDetails> skuDetails;

    /**
     * The activity's layout must contain a BottomSheetLayout with id bottomsheet. Both buttons
     * dismiss the sheet right after launching the flow, whatever response code comes back; the
     * purchase result arrives later through purchasesUpdatedListener.
     */
    public static void showPurchaseOptions(final Activity activity, final int watchface){
        final BottomSheetLayout bottomSheet = (BottomSheetLayout) activity.findViewById(R.id.bottomsheet);
        View sheetView = LayoutInflater.from(activity).inflate(R.layout.activity_purchase,bottomSheet,false);
        TextView watchfaceName = (TextView) sheetView.findViewById(R.id.watchface_name);
        TextView watchfacePrice = (TextView) sheetView.findViewById(R.id.watchface_price);
        TextView allPrice = (TextView) sheetView.findViewById(R.id.all_price);
        watchfaceName.setText("Unlock "+getWatchfaceName(watchface));

        watchfacePrice.setText(getPrice(watchface));
        allPrice.setText(getPriceAll());

        sheetView.findViewById(R.id.unlock_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku("unlock_all")
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                int responseCode = mBillingClient.launchBillingFlow(activity, flowParams);
                Log.d("ROTO_RALLY","Purchase response - "+responseCode);
                bottomSheet.dismissSheet();
            }
        });

        sheetView.findViewById(R.id.unlock_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(getSku(watchface))
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                int responseCode = mBillingClient.launchBillingFlow(activity, flowParams);
                Log.d("ROTO_RALLY","Purchase response - "+responseCode);
                bottomSheet.dismissSheet();
            }
        });

        bottomSheet.showWithSheetView(sheetView);
    }

    /**
     * Example: with "unlock_radii" owned, isPurchased(RADII) is true and isPurchased(TYMOMETER) is
     * false unless "unlock_all" is also owned. For an unknown code getSku returns null, no product
     * id equals it, and only "unlock_all" counts.
     */
    public static boolean isPurchased(int watchface) {
        List<Purchase> purchaseList = PurchaseHelper.purchaseList;
        if (purchaseList==null){
            purchaseList = PurchaseHelper.purchaseListCached;
        }
        if (purchaseList==null){
            return false;
        }
        for (Purchase purchase : purchaseList){
            if (purchase.getSku().equals("unlock_all") || purchase.getSku().equals(getSku(watchface))){
                return true;
            }
        }
        return false;
    }

    public static boolean isAllPurchased() {
        List<Purchase> purchaseList = PurchaseHelper.purchaseList;
        if (purchaseList==null){
            purchaseList = PurchaseHelper.purchaseListCached;
        }
        if (purchaseList==null){
            return false;
        }
        for (Purchase purchase : purchaseList){
            if (purchase.getSku().equals("unlock_all")){
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces purchaseList with whatever list the update carries. If the list is null, the
     * isPurchased checks fall back to the cached list.
     */
    private static PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            purchaseList = purchases;
        }
    };


    public static void setupBillingClient(Context context) {
        purchaseListCached = new ArrayList<>();
        mBillingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                // Products and history are only queried once the connection reports OK.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    PurchaseHelper.getPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private static void getPurchases(){
        if (mBillingClient==null)
            return;

        List<String> skuList = new ArrayList<>();
        skuList.add("unlock_all");
        skuList.add("unlock_roto360");
        skuList.add("unlock_tymometer");
        skuList.add("unlock_timetuner");
        skuList.add("unlock_rotogears");
        skuList.add("unlock_radii");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // The details and history queries run independently, and their callbacks may arrive in
        // either order.
        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                skuDetails = skuDetailsList;
                Log.d("ROTO_RALLY","Product List response"+responseCode);
                Log.d("ROTO_RALLY","Product List "+skuDetailsList.size());
                for (SkuDetails details : skuDetailsList){
                    Log.d("ROTO_RALLY",details.getDescription());
                }
            }
        });

        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                Log.d("ROTO_RALLY","Checking Purchase List");
                // A failed or empty history response keeps the previous list instead of clearing
                // it.
                if (responseCode == BillingClient.BillingResponse.OK && purchasesList != null) {
                    purchaseList = purchasesList;
                    Log.d("ROTO_RALLY","Purchase List");
                }
            }
        });
    }

    public static void getPurchasesCached(){
        // Returns synchronously and needs the client created by setupBillingClient.
        Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        purchaseListCached = purchaseResult.getPurchasesList();
    }

    /**
     * Returns the store's formatted price for the face's product, or an empty string when details
     * are missing or no product id matches.
     */
    public static String getPrice(int watchface) {
        // Product details may not have arrived yet
        if (skuDetails==null){
            return "";
        }
        for (SkuDetails details : skuDetails){
            if (details.getSku().equals(getSku(watchface))){
                return details.getPrice();
            }
        }
        return "";
    }

    public static String getPriceAll(){
        if (skuDetails==null){
            return "";
        }
        for (SkuDetails details : skuDetails){
            if (details.getSku().equals("unlock_all")){
                return details.getPrice();
            }
        }
        return "";
    }

    /**
     * Product ids shared by getPrice, isPurchased and the purchase flow launched from the bottom
     * sheet.
     */
    private static String getSku(int watchface){
        switch (watchface){
            case ROTO_360:
                return "unlock_roto360";
            case TYMOMETER:
                return "unlock_tymometer";
            case ROTO_GEARS:
                return "unlock_rotogears";
            case TIME_TUNER:
                return "unlock_timetuner";
            case RADII:
                return "unlock_radii";
            default:
                return null;
        }

    }

    private static String getWatchfaceName(int watchface){
        switch (watchface){
            case ROTO_360:
                return "Roto 360";
            case TYMOMETER:
                return "Tymometer";
            case ROTO_GEARS:
                return "Roto Gears";
            case TIME_TUNER:
                return "Time Tuner";
            case RADII:
                return "Radii";
            default:
                return "this face";
        }
    }
}
