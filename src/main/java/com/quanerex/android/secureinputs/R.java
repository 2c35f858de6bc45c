package com.quanerex.android.secureinputs;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int secure_inputs_background_color = 0x7f04095e;
        public static int secure_inputs_clear_button_mode = 0x7f04095f;
        public static int secure_inputs_has_support_clabe = 0x7f040960;
        public static int secure_inputs_helper = 0x7f040961;
        public static int secure_inputs_icon_left = 0x7f040962;
        public static int secure_inputs_icon_right = 0x7f040963;
        public static int secure_inputs_label = 0x7f040964;
        public static int secure_inputs_length = 0x7f040965;
        public static int secure_inputs_mask = 0x7f040966;
        public static int secure_inputs_message_error = 0x7f040967;
        public static int secure_inputs_placeholder = 0x7f040968;
        public static int secure_inputs_placeholder_appearance = 0x7f040969;
        public static int secure_inputs_style = 0x7f04096a;
        public static int secure_inputs_text_appearance = 0x7f04096b;
        public static int secure_inputs_text_color = 0x7f04096c;

        private attr() {
        }
    }

    public static final class color {
        public static int secure_inputs_hint_input_text = 0x7f06055e;
        public static int secure_inputs_input_accent = 0x7f06055f;

        private color() {
        }
    }

    public static final class dimen {
        public static int secure_inputs_margin_4dp = 0x7f070785;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int secure_inputs_icon_check = 0x7f080451;
        public static int secure_inputs_padlock = 0x7f080452;

        private drawable() {
        }
    }

    public static final class id {
        public static int FOUR = 0x7f0a006f;
        public static int OUTLINE = 0x7f0a0100;
        public static int PLAIN = 0x7f0a010f;
        public static int THREE = 0x7f0a0147;
        public static int component = 0x7f0a039b;
        public static int input = 0x7f0a04d4;
        public static int inputLayout = 0x7f0a04d5;

        private id() {
        }
    }

    public static final class layout {
        public static int secure_inputs_security_code_input_andes = 0x7f0d014d;
        public static int secure_inputs_text_field = 0x7f0d014e;
        public static int secure_inputs_text_field_outline = 0x7f0d014f;
        public static int secure_inputs_text_field_plain = 0x7f0d0150;
        public static int secure_inputs_text_simple = 0x7f0d0151;

        private layout() {
        }
    }

    public static final class style {
        public static int SecureInputsFieldOutline = 0x7f140259;
        public static int SecureInputsFieldOutlineTheme = 0x7f14025a;
        public static int SecureInputsFieldTheme = 0x7f14025b;
        public static int SecureInputsFormHintTheme = 0x7f14025c;

        private style() {
        }
    }

    public static final class styleable {
        public static int SecureInputsCardNumberSimple_secure_inputs_background_color = 0x00000000;
        public static int SecureInputsCardNumberSimple_secure_inputs_clear_button_mode = 0x00000001;
        public static int SecureInputsCardNumberSimple_secure_inputs_helper = 0x00000002;
        public static int SecureInputsCardNumberSimple_secure_inputs_icon_left = 0x00000003;
        public static int SecureInputsCardNumberSimple_secure_inputs_icon_right = 0x00000004;
        public static int SecureInputsCardNumberSimple_secure_inputs_label = 0x00000005;
        public static int SecureInputsCardNumberSimple_secure_inputs_mask = 0x00000006;
        public static int SecureInputsCardNumberSimple_secure_inputs_message_error = 0x00000007;
        public static int SecureInputsCardNumberSimple_secure_inputs_placeholder = 0x00000008;
        public static int SecureInputsCardNumberSimple_secure_inputs_placeholder_appearance = 0x00000009;
        public static int SecureInputsCardNumberSimple_secure_inputs_style = 0x0000000a;
        public static int SecureInputsCardNumberSimple_secure_inputs_text_appearance = 0x0000000b;
        public static int SecureInputsCardNumberSimple_secure_inputs_text_color = 0x0000000c;
        public static int SecureInputsCardNumber_secure_inputs_has_support_clabe = 0x00000000;
        public static int SecureInputsCardNumber_secure_inputs_helper = 0x00000001;
        public static int SecureInputsCardNumber_secure_inputs_label = 0x00000002;
        public static int SecureInputsCardNumber_secure_inputs_mask = 0x00000003;
        public static int SecureInputsCardNumber_secure_inputs_message_error = 0x00000004;
        public static int SecureInputsCardNumber_secure_inputs_placeholder = 0x00000005;
        public static int SecureInputsExpirationDateSimple_secure_inputs_background_color = 0x00000000;
        public static int SecureInputsExpirationDateSimple_secure_inputs_clear_button_mode = 0x00000001;
        public static int SecureInputsExpirationDateSimple_secure_inputs_helper = 0x00000002;
        public static int SecureInputsExpirationDateSimple_secure_inputs_icon_left = 0x00000003;
        public static int SecureInputsExpirationDateSimple_secure_inputs_icon_right = 0x00000004;
        public static int SecureInputsExpirationDateSimple_secure_inputs_label = 0x00000005;
        public static int SecureInputsExpirationDateSimple_secure_inputs_mask = 0x00000006;
        public static int SecureInputsExpirationDateSimple_secure_inputs_message_error = 0x00000007;
        public static int SecureInputsExpirationDateSimple_secure_inputs_placeholder = 0x00000008;
        public static int SecureInputsExpirationDateSimple_secure_inputs_placeholder_appearance = 0x00000009;
        public static int SecureInputsExpirationDateSimple_secure_inputs_style = 0x0000000a;
        public static int SecureInputsExpirationDateSimple_secure_inputs_text_appearance = 0x0000000b;
        public static int SecureInputsExpirationDateSimple_secure_inputs_text_color = 0x0000000c;
        public static int SecureInputsExpirationDate_secure_inputs_helper = 0x00000000;
        public static int SecureInputsExpirationDate_secure_inputs_label = 0x00000001;
        public static int SecureInputsExpirationDate_secure_inputs_mask = 0x00000002;
        public static int SecureInputsExpirationDate_secure_inputs_message_error = 0x00000003;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_background_color = 0x00000000;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_clear_button_mode = 0x00000001;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_helper = 0x00000002;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_icon_left = 0x00000003;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_icon_right = 0x00000004;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_label = 0x00000005;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_length = 0x00000006;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_message_error = 0x00000007;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_placeholder = 0x00000008;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_placeholder_appearance = 0x00000009;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_style = 0x0000000a;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_text_appearance = 0x0000000b;
        public static int SecureInputsSecurityCodeSimple_secure_inputs_text_color = 0x0000000c;
        public static int SecureInputsSecurityCode_secure_inputs_helper = 0x00000000;
        public static int SecureInputsSecurityCode_secure_inputs_label = 0x00000001;
        public static int SecureInputsSecurityCode_secure_inputs_length = 0x00000002;
        public static int SecureInputsSecurityCode_secure_inputs_message_error = 0x00000003;
        public static int SecureInputs_secure_inputs_background_color = 0x00000000;
        public static int SecureInputs_secure_inputs_clear_button_mode = 0x00000001;
        public static int SecureInputs_secure_inputs_has_support_clabe = 0x00000002;
        public static int SecureInputs_secure_inputs_helper = 0x00000003;
        public static int SecureInputs_secure_inputs_icon_left = 0x00000004;
        public static int SecureInputs_secure_inputs_icon_right = 0x00000005;
        public static int SecureInputs_secure_inputs_label = 0x00000006;
        public static int SecureInputs_secure_inputs_length = 0x00000007;
        public static int SecureInputs_secure_inputs_mask = 0x00000008;
        public static int SecureInputs_secure_inputs_message_error = 0x00000009;
        public static int SecureInputs_secure_inputs_placeholder = 0x0000000a;
        public static int SecureInputs_secure_inputs_placeholder_appearance = 0x0000000b;
        public static int SecureInputs_secure_inputs_style = 0x0000000c;
        public static int SecureInputs_secure_inputs_text_appearance = 0x0000000d;
        public static int SecureInputs_secure_inputs_text_color = 0x0000000e;
        public static int[] SecureInputs = new int[]{
                0x7f04095e, 0x7f04095f, 0x7f040960, 0x7f040961, 0x7f040962, 0x7f040963,
                0x7f040964, 0x7f040965, 0x7f040966, 0x7f040967, 0x7f040968, 0x7f040969,
                0x7f04096a, 0x7f04096b, 0x7f04096c
        };
        public static int[] SecureInputsCardNumber = new int[]{
                0x7f040960, 0x7f040961, 0x7f040964, 0x7f040966,
                0x7f040967, 0x7f040968
        };
        public static int[] SecureInputsCardNumberSimple = new int[]{
                0x7f04095e, 0x7f04095f, 0x7f040961, 0x7f040962,
                0x7f040963, 0x7f040964, 0x7f040966, 0x7f040967,
                0x7f040968, 0x7f040969, 0x7f04096a, 0x7f04096b,
                0x7f04096c
        };
        public static int[] SecureInputsExpirationDate = new int[]{
                0x7f040961, 0x7f040964, 0x7f040966, 0x7f040967
        };
        public static int[] SecureInputsExpirationDateSimple = new int[]{
                0x7f04095e, 0x7f04095f, 0x7f040961, 0x7f040962,
                0x7f040963, 0x7f040964, 0x7f040966, 0x7f040967,
                0x7f040968, 0x7f040969, 0x7f04096a, 0x7f04096b,
                0x7f04096c
        };
        public static int[] SecureInputsSecurityCode = new int[]{
                0x7f040961, 0x7f040964, 0x7f040965, 0x7f040967
        };
        public static int[] SecureInputsSecurityCodeSimple = new int[]{
                0x7f04095e, 0x7f04095f, 0x7f040961, 0x7f040962,
                0x7f040963, 0x7f040964, 0x7f040965, 0x7f040967,
                0x7f040968, 0x7f040969, 0x7f04096a, 0x7f04096b,
                0x7f04096c
        };

        private styleable() {
        }
    }
}
