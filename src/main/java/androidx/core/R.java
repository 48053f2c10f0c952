package androidx.core;

/** androidx.core's R, as the app's build makes it: only the view ids its loaded classes use, as tag keys and action ids. */
public final class R {
    private R() {}

    public static final class id {
        public static int accessibility_action_clickable_span = 2131296256;
        public static int accessibility_custom_action_0 = 2131296257;
        public static int accessibility_custom_action_1 = 2131296258;
        public static int accessibility_custom_action_10 = 2131296259;
        public static int accessibility_custom_action_11 = 2131296260;
        public static int accessibility_custom_action_12 = 2131296261;
        public static int accessibility_custom_action_13 = 2131296262;
        public static int accessibility_custom_action_14 = 2131296263;
        public static int accessibility_custom_action_15 = 2131296264;
        public static int accessibility_custom_action_16 = 2131296265;
        public static int accessibility_custom_action_17 = 2131296266;
        public static int accessibility_custom_action_18 = 2131296267;
        public static int accessibility_custom_action_19 = 2131296268;
        public static int accessibility_custom_action_2 = 2131296269;
        public static int accessibility_custom_action_20 = 2131296270;
        public static int accessibility_custom_action_21 = 2131296271;
        public static int accessibility_custom_action_22 = 2131296272;
        public static int accessibility_custom_action_23 = 2131296273;
        public static int accessibility_custom_action_24 = 2131296274;
        public static int accessibility_custom_action_25 = 2131296275;
        public static int accessibility_custom_action_26 = 2131296276;
        public static int accessibility_custom_action_27 = 2131296277;
        public static int accessibility_custom_action_28 = 2131296278;
        public static int accessibility_custom_action_29 = 2131296279;
        public static int accessibility_custom_action_3 = 2131296280;
        public static int accessibility_custom_action_30 = 2131296281;
        public static int accessibility_custom_action_31 = 2131296282;
        public static int accessibility_custom_action_4 = 2131296283;
        public static int accessibility_custom_action_5 = 2131296284;
        public static int accessibility_custom_action_6 = 2131296285;
        public static int accessibility_custom_action_7 = 2131296286;
        public static int accessibility_custom_action_8 = 2131296287;
        public static int accessibility_custom_action_9 = 2131296288;
        public static int tag_accessibility_actions = 2131296289;
        public static int tag_accessibility_clickable_spans = 2131296290;
        public static int tag_accessibility_heading = 2131296291;
        public static int tag_accessibility_pane_title = 2131296292;
        public static int tag_on_apply_window_listener = 2131296293;
        public static int tag_on_receive_content_listener = 2131296294;
        public static int tag_on_receive_content_mime_types = 2131296295;
        public static int tag_screen_reader_focusable = 2131296296;
        public static int tag_state_description = 2131296297;
        public static int tag_transition_group = 2131296298;
        public static int tag_unhandled_key_event_manager = 2131296299;
        public static int tag_unhandled_key_listeners = 2131296300;
        public static int tag_window_insets_animation_callback = 2131296301;

        private id() {}
    }
}
