/*
 * Integer identifiers for XML resources, held as named constants so code can refer to them by
 * name.
 */
package com.velbetec.speechtrainer;

public final class XmlResourceIds {
    public static final int fortumo_biller_id_in_app_secret_mapping = 2131886080;
    public static final int fortumo_biller_id_service_id_mapping = 2131886081;
    public static final int image_picker_provider_paths = 2131886082;
    public static final int locale_mapping = 2131886083;
    public static final int network_security_config = 2131886084;
    public static final int preferences = 2131886085;
    public static final int provider_paths = 2131886086;
}
