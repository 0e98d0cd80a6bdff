/*
 * Fetches banner metadata and purchase plans from the REST service and publishes the parsed
 * objects through TrainerApplication. Each successful raw reply is cached in the preference store.
 * A caller passes a listener to requestBanners or requestPurchasePlans, which keep it in a single
 * field and start the matching fetch. The Retrofit callback later reports success or failure to
 * that listener and then clears it. When the server replies not-ok or the request fails, the last
 * cached reply is parsed and published instead, so consumers keep the previous data.
 */
package com.velbetec.speechtrainer.sp_base.web;

import android.content.Context;

import app.purchase.LmsConfig;
import app.telemetry.Logger;

import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.a_features.learning_unit.unit_subtypes.v4.pojos.ResponseConverter;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.sp_base.entities.BannerListMetadata;
import com.velbetec.speechtrainer.sp_base.entities.PurchasePlan;
import com.velbetec.speechtrainer.util.AppUtils;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpApiClient {
    private final static String TAG = "c";
    /**
     * Created eagerly when the class loads, so the endpointUrl config lookup in the instance
     * initializer runs at that moment.
     */
    private static SpApiClient INSTANCE = new SpApiClient();
    /**
     * These are kept as fields because each success callback reads getResponseText from the same
     * converter that parsed the reply and stores that text as the cache entry.
     */
    private ResponseConverter bannerMetadataConverter;
    private ResponseConverter purchasePlanConverter;
    private RestAdapter bannerRestAdapter;
    private RestAdapter planRestAdapter;
    /**
     * There is one listener slot per request kind. Calling requestBanners again before the reply
     * arrives replaces the earlier listener, and whichever callback finishes first notifies the
     * current listener and clears the slot.
     */
    private BannersListener bannersListener;
    private PurchasePlansListener purchasePlansListener;
    private final String endpointUrl = LmsConfig.getServerConfig().getDeviceId() + "/services/app_rest";
    /**
     * Each fetch rebuilds this from its own adapter, so it holds the proxy of whichever request
     * ran last.
     */
    private SpApi api;

    private SpApiClient() {
        bannerMetadataConverter = new ResponseConverter(BannerListMetadata.class);
        purchasePlanConverter = new ResponseConverter(PurchasePlan.class);

        bannerRestAdapter = new RestAdapter.Builder()
                .setEndpoint(endpointUrl)
                .setConverter(bannerMetadataConverter)
                .build();

        planRestAdapter = new RestAdapter.Builder()
                .setEndpoint(endpointUrl)
                .setConverter(purchasePlanConverter)
                .build();

    }

    public static SpApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * This can be called without requestBanners. The reply then still updates the cache and the
     * application's metadata, and success only logs a warning about the missing listener.
     */
    public void fetchBanners(){
        String sessionId = TrainerApplication.getUnitsService().getLocale();

        Callback bannersCallback = new Callback<BannerListMetadata>() {
            /**
             * Success callback from the RestAdapter.
             *
             * @param metadata BannerListMetadata containing server response
             * @param response Response from the server
             */
            @Override
            public void success(BannerListMetadata metadata, Response response) {
                try {
                    if (metadata.isOk()) {
                        // The raw text is cached before the metadata is published, so a later
                        // failed fetch can rebuild the same metadata through
                        // BannerListMetadata.fromString.
                        TrainerApplication.getPreferenceStore().putString(CacheKey.BANNER_LIST_METADATA, bannerMetadataConverter.getResponseText());
                        TrainerApplication.setBannerMetadata(metadata);

                        if (bannersListener != null) {
                            bannersListener.onBannerRequestDone();
                        } else {
                            Logger.warning(TAG, String.format("getBannersMetadata: nobody listens to me"));
                        }

                        // Clearing after notifying means a listener hears at most one outcome; a
                        // later fetch without a new listener notifies nobody.
                        bannersListener = null;
                    } else {
                        // On a not-ok reply the cached copy is used and the listener is told of
                        // the failure and cleared.
                        loadCachedBannerMetadata();
                        Logger.error(TAG, String.format("Failed to fetch banners metadata since server response was - %d", metadata.getResultCode()));
                        if (bannersListener != null) {
                            bannersListener.onBannerRequestFailed();
                        }

                        bannersListener = null;
                    }

                } catch (Exception e) {
                    // An exception here, such as isOk on a null metadata, reports failure without
                    // loading the cached copy.
                    String stackTrace = AppUtils.getStackTraceString(e);
                    Logger.error(TAG, String.format("Something went wrong when pulling the banners -\nException messege: %s\nStack trace - %s", e.getMessage(), stackTrace));
                    if (bannersListener != null) {
                        bannersListener.onBannerRequestFailed();
                    }

                    bannersListener = null;
                }
            }

            /**
             * Failure callback from the RestAdapter.
             *
             * @param error the error from Retrofit
             */
            @Override
            public void failure(RetrofitError error) {
                // Transport and conversion errors arrive here. The cached copy is published before
                // the listener is told, so the listener can read the fallback data right away.
                loadCachedBannerMetadata();
                String stackTrace = AppUtils.getStackTraceString(error);
                Logger.error(TAG, String.format("Something went wrong when pulling the banners -\nStack trace - %s",  stackTrace));
                if (bannersListener != null) {
                    bannersListener.onBannerRequestFailed();
                }

                bannersListener = null;
            }

            private void loadCachedBannerMetadata() {
                String data = TrainerApplication.getPreferenceStore().getString(CacheKey.BANNER_LIST_METADATA);
                // With no cached entry nothing is published, and the application's current
                // metadata stays as it was.
                if (data != null) {
                    TrainerApplication.setBannerMetadata(BannerListMetadata.fromString(data));
                }
            }
        };

        api = bannerRestAdapter.create(SpApi.class);
        // The call returns at once; the callback runs when the reply or the error arrives.
        api.getBannersListMetadata(sessionId, bannersCallback);
    }

    public void requestBanners(BannersListener simpleListener) {
        Logger.debug(TAG, "Requesting banners");
        bannersListener = simpleListener;
        fetchBanners();
    }


    /**
     * The billing service ID is read from the data store for the given context, and both IDs are
     * logged before the request.
     */
    public void fetchPurchasePlans(Context context){
        String sessionId = TrainerApplication.getUnitsService().getLocale();
        String billerId = TrainerApplication.getDataStore().getBillingServiceId(context);
        Logger.debug(TAG, String.format("Using session ID: %s, billerId: %s", sessionId, billerId));

        Callback callback = new Callback<PurchasePlan>()
        {
            /**
             * Success callback from the RestAdapter.
             *
             * @param plan PurchasePlan containing server response
             * @param response Response from the server
             */
            @Override
            public void success(PurchasePlan plan, Response response){
                try {
                    if (plan.isOk()) {
                        // cache the raw response
                        TrainerApplication.getPreferenceStore().putString(CacheKey.PURCHASE_PLANS, purchasePlanConverter.getResponseText());
                        TrainerApplication.setPurchasePlan(plan);
                        notifySuccess();
                    } else {
                        Logger.error(TAG, "Failed to fetch purchase plans. Server response logic error");
                        // The cached plan is published before notifyFailure, so the listener sees
                        // the fallback data.
                        loadCachedPurchasePlans();
                        notifyFailure();
                    }
                } catch (Exception e) {
                    String stackTrace = AppUtils.getStackTraceString(e);
                    Logger.error(TAG, String.format("Something went wrong when pulling the purchase plans -\nStack trace - %s", stackTrace));
                    // A failure inside the success path skips the cache fallback, so the
                    // application keeps whatever purchase plan it already had.
                    notifyFailure();
                }
            }

            // notifyFailure and notifySuccess share the clear-after-notify rule, so each listener
            // set by requestPurchasePlans is called at most once.
            private void notifyFailure() {
                if (purchasePlansListener != null) {
                    purchasePlansListener.onFailure();
                }

                purchasePlansListener = null;
            }

            private void notifySuccess() {
                if (purchasePlansListener != null) {
                    purchasePlansListener.onSuccess();
                }

                purchasePlansListener = null;
            }

            /**
             * Failure callback from the RestAdapter.
             *
             * @param error the error from Retrofit
             */
            @Override
            public void failure(RetrofitError error){
                loadCachedPurchasePlans();
                String stackTrace = AppUtils.getStackTraceString(error);
                Logger.error(TAG, String.format("Something went wrong when pulling the purchase plans -\nStack trace - %s", stackTrace));
                notifyFailure();
            }

            private void loadCachedPurchasePlans() {
                String data = TrainerApplication.getPreferenceStore().getString(CacheKey.PURCHASE_PLANS);
                if (data != null) {
                    TrainerApplication.setPurchasePlan(PurchasePlan.fromString(data));
                }
            }
        };
        api = planRestAdapter.create(SpApi.class);
        api.getPurchasePlans(sessionId, "true", billerId, "true", callback);
    }

    /**
     * The listener is stored first so it is in place when the asynchronous callback reads the
     * shared field.
     */
    public void requestPurchasePlans(Context context, PurchasePlansListener listener) {
        Logger.debug(TAG, "Requesting purchase plans");
        purchasePlansListener = listener;
        fetchPurchasePlans(context);
    }
}
