/*
 * Integer IDs named after shadow and notification-background resources, held as public static
 * final constants in a final class. Because each is a compile-time constant, the Java compiler
 * copies its value into any code that reads it, so changing a value means recompiling that code
 * too.
 */
package com.sothree.slidinguppanel.resources;

public final class ResourceIds {
    public static final int above_shadow = 2131230812;
    public static final int below_shadow = 2131230828;
    public static final int notification_action_background = 2131231183;
    public static final int notification_bg = 2131231184;
    public static final int notification_bg_low = 2131231190;
    public static final int notification_bg_low_normal = 2131231191;
    public static final int notification_bg_low_pressed = 2131231192;
    public static final int notification_bg_normal = 2131231193;
    public static final int notification_bg_normal_pressed = 2131231194;
    public static final int notification_icon_background = 2131231196;
    public static final int notification_template_icon_bg = 2131231197;
    public static final int notification_template_icon_low_bg = 2131231198;
    public static final int notification_tile_bg = 2131231199;
    public static final int notify_panel_notification_icon_bg = 2131231200;
}
