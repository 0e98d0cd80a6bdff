package com.velbetec.speechtrainer.sp_new_client.ui.user_details_input_after_login;

/**
 * A native language the user can pick: its name as shown in the list and its code.
 */
class LanguageOption {
    private final String name;
    private final String code;

    LanguageOption(String name, String code) {
        this.name = name;
        this.code = code;
    }

    String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
