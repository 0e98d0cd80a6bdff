/*
 * IDs of array resources. BillingServiceProvider.initialize walks billing_service_mapping with
 * obtainTypedArray; each entry is a text array whose first item is a biller ID and second a class
 * name. The static method named by a string resource is invoked on that class, and its result is
 * stored under the ID for get.
 */
package com.velbetec.payments;

/**
 * Array resource IDs of the billers; billing_service_mapping maps biller IDs to provider classes.
 */
public final class BillingResources {
    /**
     * An entry whose class or method cannot be found or called is logged and skipped, so get
     * returns null for that ID.
     */
    public static final int billing_service_mapping = 2130903049;
    public static final int billing_service_alipay = 2130903042;
    public static final int billing_service_amazon = 2130903043;
    public static final int billing_service_bluevia = 2130903044;
    public static final int billing_service_fortumo = 2130903045;
    public static final int billing_service_greece_dt = 2130903046;
    public static final int billing_service_india = 2130903047;
    public static final int billing_service_inplat = 2130903048;
    public static final int billing_service_market = 2130903050;
    public static final int billing_service_paypal = 2130903051;
    public static final int billing_service_playstore = 2130903052;
    public static final int billing_service_playstore_deutschetelekom = 2130903053;
    public static final int billing_service_playstore_k12 = 2130903054;
    public static final int billing_service_playstore_sony = 2130903055;
    public static final int billing_service_playstore_spec = 2130903056;
    public static final int billing_service_romania_dt = 2130903057;
    public static final int billing_service_samsung = 2130903058;
    public static final int billing_service_telkomsel = 2130903059;
    public static final int billing_service_turkcell = 2130903060;
}
