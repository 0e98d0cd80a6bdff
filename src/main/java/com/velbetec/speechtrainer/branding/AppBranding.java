/*
 * Supplies app-wide branding settings and sets up app flows and purchases. Most getters read
 * boolean or integer flags from the resources captured at construction. Two registration methods
 * load flow definitions and map unit type names to builder factories. Purchase plans are fetched
 * from the server with a country-specific biller id, then the plain id, then a default id. The
 * result is cached as JSON in the preference store for offline fallback and handed to the billing
 * provider with this object as its product listener.
 */
package com.velbetec.speechtrainer.branding;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import app.telemetry.Logger;
import app.log.tags.AppLogKt;
import app.purchase.PurchaseApi;
import app.purchase.PurchasePlan2;
import app.util.NullGuard;

import com.velbetec.payments.BillingServiceProvider;
import com.velbetec.payments.ProductListener;
import com.velbetec.payments.PurchaseListener;
import com.velbetec.payments.playstore.billing.SkuDetails;
import com.velbetec.speechtrainer.R;
import com.velbetec.speechtrainer.ResourceIds;
import com.velbetec.speechtrainer.StringResources;
import com.velbetec.speechtrainer.TrainerApplication;
import com.velbetec.speechtrainer.storage.cache.CacheKey;
import com.velbetec.speechtrainer.unit.builders.UnitBuilder;
import com.velbetec.speechtrainer.unit.builders.UnitBuilderRegistry;
import com.velbetec.speechtrainer.user.User;
import com.velbetec.speechtrainer.unitmodel.content.vocab.VocabQuizUnit;
import com.velbetec.speechtrainer.unitmodel.content.vocab.builder.EmptyUnitBuilder;
import com.velbetec.speechtrainer.unitmodel.content.vocab.builder.VocabQuizUnitLoader;
import com.velbetec.speechtrainer.unitmodel.metadata.UnitMetadata;
import com.velbetec.speechtrainer.screen.ScreenScaler;

import app.flow.FlowManager;
import app.extras.TypedExtraCopier;
import app.flow.type.ExtraType;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppBranding implements ProductListener {

    /**
     * The field is static, so product details delivered to any instance are visible through every
     * instance. It is null until onProductsDetails first runs.
     */
    private static Map<String, SkuDetails> billerPlans;
    private final Resources resources;
    private final Context appContext;
    /**
     * Holds the result of the last load. A null or empty value makes getPurchasePlans try loading
     * again.
     */
    private PurchasePlan2[] purchasePlans;

    public AppBranding(Context appContext) {
        NullGuard.requireNonNull(appContext);
        this.appContext = appContext;
        // Resources are taken once from the given context and back most flag getters. A caller's
        // context is consulted only by methods that take one.
        this.resources = appContext.getResources();
    }

    public void registerFlowDefinitions(Context context) {
        FlowManager flowManager = FlowManager.getInstance();
        // Both raw flow definition resources are loaded into the flow manager before any
        // transition listeners are added.
        flowManager.loadFlowDefinitions(context, R.raw.ettr_unit_flow_definitions);
        flowManager.loadFlowDefinitions(context, R.raw.ettr_login_flow_definition);

        FlowManager flowManaager2 = FlowManager.getInstance();
        // A listener is added for each of five extra keys, each paired with the value type that
        // extra is read as.
        flowManaager2.addTransitionListener(new TypedExtraCopier("com.velbetec.speechtrainer.sp.KEY_UNIT_ID", ExtraType.LONG));
        flowManaager2.addTransitionListener(new TypedExtraCopier("com.velbetec.speechtrainer.sp.KEY_CATEGORY_ID", ExtraType.LONG));
        flowManaager2.addTransitionListener(new TypedExtraCopier("com.velbetec.speechtrainer.sp.KEY_TITLE", ExtraType.STRING));
        flowManaager2.addTransitionListener(new TypedExtraCopier("type", ExtraType.STRING));
        flowManaager2.addTransitionListener(new TypedExtraCopier("DOUBLE_DIALOG", ExtraType.BOOLEAN));
    }

    public void registerUnitBuilders(Context context) {
        // The type strings are the registry lookup keys and are kept exactly as spelled. Vocabulary
        // units are built as SpeakV3 units are; both start/end types map to an empty builder.
        UnitBuilderRegistry.Factory vocabQuiz = new UnitBuilderRegistry.Factory() {
            @Override
            public UnitBuilder create(UnitMetadata metadata) {
                return VocabQuizUnit.createBuilder(metadata);
            }
        };
        // The same factory object serves both type names, so both produce a VocabQuizUnit builder.
        UnitBuilderRegistry.register("SpeakV3", vocabQuiz);
        UnitBuilderRegistry.register("VocabHsp", vocabQuiz);
        // This type uses a loader built directly from the metadata instead of the VocabQuizUnit
        // builder.
        UnitBuilderRegistry.register("Pronounciation", new UnitBuilderRegistry.Factory() {
            @Override
            public UnitBuilder create(UnitMetadata metadata) {
                return new VocabQuizUnitLoader(metadata);
            }
        });
        UnitBuilderRegistry.register("UnitStartEnd", new UnitBuilderRegistry.Factory() {
            @Override
            public UnitBuilder create(UnitMetadata metadata) {
                return new EmptyUnitBuilder(metadata);
            }
        });
        UnitBuilderRegistry.register("AppStartEnd", new UnitBuilderRegistry.Factory() {
            @Override
            public UnitBuilder create(UnitMetadata metadata) {
                return new EmptyUnitBuilder(metadata);
            }
        });

    }

    public String[] getUnitBuilderNames() {
        // The result reflects whatever the registry holds, so it includes the types above only
        // once registerUnitBuilders has run.
        return UnitBuilderRegistry.getTypes();
    }

    @Override
    public void onProductsDetails(Map<String, SkuDetails> productsDetails) {
        // The whole map is replaced, and the reference is stored as given.
        billerPlans = productsDetails;
    }

    public boolean isBannersDownloadEnabled() {
        return resources.getBoolean(R.bool.isBannersDownloadEnabled);
    }

    public boolean isPurchasePlansDownloadEnabled() {
        return resources.getBoolean(R.bool.isPurchasePlansDownloadEnabled);
    }

    /**
     * A tablet is a screen whose resources were picked for a smallest width of 600dp or more.
     */
    public boolean isTablet(Context context) {
        Set<String> specifiers = ScreenScaler.getScreenSpecifiers(context);
        return specifiers.contains("sw600dp") || specifiers.contains("sw800dp");
    }

    public boolean isRtlEnabled() {
        return resources.getBoolean(R.bool.isRTLEnabled);
    }

    public boolean areAdsAllowed() {
        return resources.getBoolean(R.bool.isAdsAllowedToBeShown);
    }

    public boolean isAppRateDialogEnabled() {
        return resources.getBoolean(R.bool.isAppRateDialogEnabled);
    }

    public boolean isQuizButtonHiddenInNonTestUnits() {
        return resources.getBoolean(R.bool.isQuizButtonHiddenInNonTestUnits);
    }

    public String getPracticeReminderFrequencyInDays() {
        // The integer resource is turned into its decimal text, so 7 becomes "7".
        return String.valueOf(resources.getInteger(ResourceIds.practiceReminderNotificationDefaultFrequency_inDays));
    }

    public int getQuizQuestionTimeoutInSeconds() {
        return resources.getInteger(ResourceIds.quizQuestionTimeout_inSeconds);
    }

    public long getNotifyTimeOfDay() {
        // The integer resource is widened to long with no unit conversion.
        return resources.getInteger(ResourceIds.time_of_day_to_notify_at);
    }

    public boolean isAlarmRequired() {
        return resources.getBoolean(R.bool.isAlarmRequired);
    }

    public String getRateUsUrl() {
        // Lookup order is the configured URL resource, then the store URL from the current
        // biller's provider, then an empty string with a warning. TextUtils.isEmpty treats null
        // and "" alike, so the result is never null.
        String rateUsURL = resources.getString(StringResources.rateUsURL);
        if (!TextUtils.isEmpty(rateUsURL)) {
            return rateUsURL;
        }

        BillingServiceProvider ibsp = BillingServiceProvider.get(getBillingServiceId(appContext));
        if (ibsp != null) {
            String url = ibsp.getStoreUrlForApp(appContext);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
            AppLogKt.warnMessage("SP_ST_BrandingstoreUrlForApp is empty or null, returning fallback value: <>");
            return "";
        }
        AppLogKt.warnMessage("SP_ST_BrandingBillingServiceProvider is null, returning fallback value: <>");
        return "";
    }

    public boolean isFontSizeIncreasedForShortSentences() {
        return resources.getBoolean(R.bool.isFontSizeInDialogBubblesIncreasedForShortSentences);
    }

    public boolean isFacebookItemVisible() {
        return resources.getBoolean(R.bool.is_facebook_item_visible);
    }

    public boolean isFlagVisible() {
        return resources.getBoolean(R.bool.is_flag_visible);
    }

    public Map<String, SkuDetails> getBillerPlans() {
        return billerPlans;
    }

    public boolean shouldShowBuyConfirmation(Context context) {
        // This flag is read through the caller's context rather than the stored resources.
        return context.getResources().getBoolean(R.bool.show_buy_confirmation_alert);
    }

    public boolean isNewUserEmailRegistrationAvailable() {
        return resources.getBoolean(R.bool.isNewUserEmailRegistrationAvailable);
    }

    public void ignoreUnits(List<UnitMetadata> units) {
    }

    public boolean isBase64EncodingEnabledForMrcpRequestOptions() {
        return resources.getBoolean(R.bool.isBase64EncodingEnabledForMrcpRequestOptions);
    }

    public void doPurchase(PurchasePlan2 planId, Activity activity, PurchaseListener purchaseListener) {
        // The session account's locale and last name are forwarded to the billing provider along
        // with the plan.
        User user = TrainerApplication.getTrainingSession().getAccount();

        BillingServiceProvider ibsp = BillingServiceProvider.get(getBillingServiceId(activity));
        // When no provider exists for the current biller id, this method does nothing and never
        // invokes the listener.
        if (ibsp != null) {
            ibsp.doPurchase(activity, planId, purchaseListener, user.getLocale(), user.getLastName());
        }
    }

    public boolean isFacebookLoginAvailable() {
        return resources.getBoolean(R.bool.isFacebookLoginAvailable);
    }

    public PurchasePlan2[] getPurchasePlans(Context context) {
        // first try to download the purchase plans from server
        if (purchasePlans == null || purchasePlans.length == 0) {
            loadPurchasePlans(context);
        }

        // if still couldn't download - try with the json saved in the application preferences
        // by the last successful download.
        if (purchasePlans == null || purchasePlans.length == 0) {
            // With a null default, this yields null when nothing was ever saved, and isEmpty
            // catches that case too.
            String purchasePlansJsonString = TrainerApplication.getPreferenceStore()
                    .getStringOrDefault(CacheKey.PURCHASE_PLANS_JSON_STRING, null);
            if (TextUtils.isEmpty(purchasePlansJsonString)) {
                Logger.error("SP_ST_Branding", "purchase plans were empty from server and from shared preferences");
            } else {
                // The cached JSON is the text saved by fetchPurchasePlans after a successful
                // download.
                purchasePlans = PurchaseApi.parsePurchasePlans(purchasePlansJsonString);
                if (purchasePlans == null) {
                    Logger.error("SP_ST_Branding",
                            "purchase plans were empty from Purchase.getPurchasePlansFromString static method (and data)");
                }
            }
        }
        // The result may be null. It may also be empty, when loading failed and no cached JSON
        // existed.
        return purchasePlans;
    }

    public PurchasePlan2[] fetchPurchasePlans(Context context, String version, String serviceId, long bid) throws
            UnsupportedEncodingException, MalformedURLException, ProtocolException {
        // load purchase plans
        PurchasePlan2[] currentPlans = PurchaseApi.getPurchasePlansForScope(version, serviceId, bid);
        // The raw JSON comes from the API's last response, so this must directly follow the
        // request it belongs to.
        String json = PurchaseApi.getLastResponse();
        PurchaseApi.PurchasePlansParser purchasePlansParser = new PurchaseApi.PurchasePlansParser(json);
        // result code 10 means the biller is not supported, so the response is not cached
        boolean parserInvalidBiller = purchasePlansParser.resultCode == 10;
        // The JSON is saved only when it is present, not blank after trimming, and not marked with
        // result code 10. A whitespace-only body is therefore never cached.
        if (json != null && !parserInvalidBiller && json.trim().length() > 0) {
            savePurchasePlansJson(json);
        }
        return currentPlans;
    }

    public void savePurchasePlansJson(String json) {
        TrainerApplication.getPreferenceStore().putString(CacheKey.PURCHASE_PLANS_JSON_STRING, json);
    }

    public void loadPurchasePlans(Context global) {
        try {
            // The biller id is resolved before any location work, so every fallback below shares
            // it.
            String serviceId = getBillingServiceId(global);
            try {
                LocationManager locationManager = (LocationManager) global
                        .getSystemService(Context.LOCATION_SERVICE);
                // The country attempt needs an enabled network location provider and a last known
                // fix. Without them it is skipped and no request is made.
                if (locationManager != null &&
                        locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        Geocoder geocoder = new Geocoder(global);
                        List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                                location.getLongitude(), 1);
                        String countryServiceId = serviceId;
                        if (!addresses.isEmpty()) {
                            Address address = addresses.get(0);
                            if (!TextUtils.isEmpty(address.getCountryCode())) {
                                // For example, biller id "store" and country code "DE" give
                                // "store-DE". With no address, or no country code, the plain id is
                                // used.
                                countryServiceId = serviceId + '-' + address.getCountryCode();
                            }
                        }
                        // The units service locale is passed in the version position of
                        // fetchPurchasePlans.
                        purchasePlans = fetchPurchasePlans(global.getApplicationContext(), TrainerApplication
                                        .getUnitsService().getLocale(), countryServiceId, 0L);
                    }
                }

            } catch (Exception e) {
                // Location failures and first-fetch failures are caught here, so the plain and
                // default biller attempts below still run.
                Logger.errorWithThrowable("SP_ST_Branding", "Cannot find location - requesting generic purchase plans", e);
            }

            try {
                // Each fallback runs only if the previous attempt left no plans.
                if (purchasePlans == null || purchasePlans.length == 0) {
                    purchasePlans = fetchPurchasePlans(global.getApplicationContext(), TrainerApplication
                                    .getUnitsService().getLocale(), serviceId, 0L);
                }

                if (purchasePlans == null || purchasePlans.length == 0) {
                    // The last resort is the default biller id from string resources, which can
                    // differ from an id stored in preferences.
                    String defaultServiceId = global.getString(StringResources.billing_service_default_id);
                    purchasePlans = fetchPurchasePlans(global.getApplicationContext(), TrainerApplication
                                    .getUnitsService().getLocale(), defaultServiceId, 0L);
                }

            } catch (Exception e) {
                Logger.errorWithThrowable("SP_ST_Branding", "Couldn't get purchase plans for the biller with/without country code", e);
            }
            // The plans, possibly null or empty, go to the current biller's provider. If get
            // returns null, the resulting exception lands in the outer catch.
            BillingServiceProvider.get(getBillingServiceId(global)).setProductsDetails(global, this, purchasePlans);

        } catch (Exception e) {
            Logger.logException("SP_ST_Branding", e);
            // Any failure outside the inner catches leaves an empty array. getPurchasePlans treats
            // that as not loaded and falls back to the cached JSON.
            purchasePlans = new PurchasePlan2[0];
        }
    }

    public String getBillingServiceId(Context context) {
        // A biller id stored in preferences takes precedence. The string resource is used only
        // when none is stored.
        String serviceId = TrainerApplication.getPreferenceStore().getString(CacheKey.SONY_BILLER_ID);
        if (serviceId == null) {
            serviceId = context.getString(StringResources.billing_service_id);
        }
        return serviceId;
    }

    public boolean isLegacyBillingEnabled(Context context) {
        // Returns false whatever context is passed.
        return false;
    }
}
