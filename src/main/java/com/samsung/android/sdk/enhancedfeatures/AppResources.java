/*
 * Maps the resource names that the sign-up SDK code uses onto the host app's generated R ids,
 * grouped by resource type in nested holder classes. Most strings, layouts, colours and dimens are
 * host entries with an ef_ prefix, so the SDK code keeps its short names while the host keeps
 * these resources apart. The view ids carry no prefix.
 */
package com.samsung.android.sdk.enhancedfeatures;

import com.samsung.android.app.simplesharing.R;

/**
 * The sign-up SDK's resources in the host app's resource table.
 */
public final class AppResources {

    /**
     * String ids. Each field holds the R.string value of the same name with ef_ in front, so text
     * changes are made in the host's string resources.
     */
    public static final class StringRes {
        public static final int cancel = R.string.ef_cancel;
        public static final int check_your_connection = R.string.ef_check_your_connection;
        public static final int check_your_network_status = R.string.ef_check_your_network_status;
        public static final int enter_code = R.string.ef_enter_code;
        public static final int if_your_registered_for_dnd_service = R.string.ef_if_your_registered_for_dnd_service;
        public static final int in_progress = R.string.ef_in_progress;
        public static final int information = R.string.ef_information;
        public static final int mt_dialog_progress = R.string.ef_mt_dialog_progress;
        public static final int ok = R.string.ef_ok;
        public static final int please_wait = R.string.ef_please_wait;
        public static final int regist_select_country_or_region_code = R.string.ef_regist_select_country_or_region_code;
        public static final int search = R.string.ef_search;
        public static final int select_your_country = R.string.ef_select_your_country;
        public static final int server_error_try_later = R.string.ef_server_error_try_later;
        public static final int sms_authentification_activity_description = R.string.ef_sms_authentification_activity_description;
        public static final int the_verification_has_failed = R.string.ef_the_verification_has_failed;
        public static final int verify = R.string.ef_verify;
        public static final int verify_your_phone_number = R.string.ef_verify_your_phone_number;
        public static final int we_recommend_using_a_voice_call = R.string.ef_we_recommend_using_a_voice_call;
        public static final int you_have_entered_incorrect_code = R.string.ef_you_have_entered_incorrect_code;
        public static final int you_have_reached_your_daily_sms_limit = R.string.ef_you_have_reached_your_daily_sms_limit;
        public static final int you_have_reached_your_daliy_voice_limit = R.string.ef_you_have_reached_your_daliy_voice_limit;
    }

    /**
     * Layout ids under their SDK names, each pointing at the host layout with the ef_ prefix.
     */
    public static final class LayoutRes {
        public static final int activity_country = R.layout.ef_activity_country;
        public static final int layout_acs_authenticator = R.layout.ef_layout_acs_authenticator;
        public static final int layout_sms_authenticator = R.layout.ef_layout_sms_authenticator;
        public static final int list_item_common_3 = R.layout.ef_list_item_common_3;
    }

    /**
     * View ids share the host's id namespace with no prefix, so a host view with the same id name
     * resolves to the same R.id value.
     */
    public static final class IdRes {
        public static final int acs_code = R.id.acs_code;
        public static final int button_left = R.id.button_left;
        public static final int button_right = R.id.button_right;
        public static final int choose_verification_method = R.id.choose_verification_method;
        public static final int conutry_calling_code = R.id.conutry_calling_code;
        public static final int country_list_no_search_result = R.id.country_list_no_search_result;
        public static final int country_scrollview = R.id.country_scrollview;
        public static final int editCountrySearch = R.id.editCountrySearch;
        public static final int guide_to_acs = R.id.guide_to_acs;
        public static final int list = R.id.list;
        public static final int listRoot = R.id.listRoot;
        public static final int localNo = R.id.localNo;
        public static final int localNoLayout = R.id.localNoLayout;
        public static final int phoneNo2 = R.id.phoneNo2;
        public static final int phoneNo2Label = R.id.phoneNo2Label;
        public static final int radio_acs = R.id.radio_acs;
        public static final int radio_acs_layout = R.id.radio_acs_layout;
        public static final int radio_sms = R.id.radio_sms;
        public static final int radio_sms_layout = R.id.radio_sms_layout;
        public static final int regi_countdown = R.id.regi_countdown;
        public static final int resend_acs = R.id.resend_acs;
        public static final int text1 = R.id.text1;
        public static final int topArea = R.id.topArea;
    }

    /**
     * Array ids keep the ef_ prefix in the field names as well.
     */
    public static final class ArrayRes {
        public static final int ef_country = R.array.ef_country;
        public static final int ef_country_code = R.array.ef_country_code;
        public static final int ef_ISO_country_code_Letter2 = R.array.ef_ISO_country_code_Letter2;
    }

    /**
     * Colour ids, each the host colour of the same name with ef_ in front.
     */
    public static final class ColorRes {
        public static final int bottom_button_disable_color = R.color.ef_bottom_button_disable_color;
        public static final int bottom_button_enable_color = R.color.ef_bottom_button_enable_color;
        public static final int country_search_highlight = R.color.ef_country_search_highlight;
    }

    /**
     * Dimension ids; most point to entries with the ef_ prefix.
     */
    public static final class DimenRes {
        public static final int layout_indexer_textsize = R.dimen.ef_layout_indexer_textsize;
        public static final int layout_indexer_textsize_landscape = R.dimen.ef_layout_indexer_textsize_landscape;
        public static final int layout_rtl_layout_extra_margin = R.dimen.ef_layout_rtl_layout_extra_margin;
        /**
         * This one points at a host dimen without the ef_ prefix.
         */
        public static final int tw_indexview_first_handle_width = R.dimen.tw_indexview_first_handle_width;
        public static final int tw_search_view_elevation = R.dimen.ef_tw_search_view_elevation;
    }

    public static final class DrawableRes {
        /**
         * The drawable for the country search field, taken from the host's ef_ entry.
         */
        public static final int country_search_textfield = R.drawable.ef_country_search_textfield;
    }

    /**
     * Styleable ids. The int array lists the attributes of the styleable, and each int field is
     * the index of one attribute in that array, used when reading a TypedArray.
     */
    public static final class StyleableRes {
        /**
         * The host styleable is named EfContactListItemView, while the field keeps the SDK's name.
         */
        public static final int[] ContactListItemView = R.styleable.EfContactListItemView;
        /**
         * The index of the efTwIndexScrollTheme attribute within ContactListItemView, for use with
         * a TypedArray obtained for that array.
         */
        public static final int ContactListItemView_tw_index_scroll_theme = R.styleable.EfContactListItemView_efTwIndexScrollTheme;
    }
}
