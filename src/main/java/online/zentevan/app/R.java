package online.zentevan.app;

public final class R {
    private R() {}

    public static final class anim {
            public static int fade_in = 2130771996;
            public static int fade_out = 2130771997;
            public static int slide_up_fade = 2130772014;
            public static int splash_pulse = 2130772015;

            private anim() {}
    }

    public static final class array {
            public static int sound_names = 2130903040;

            private array() {}
    }

    public static final class attr {
            public static int oxBg = 2130969397;
            public static int oxCard = 2130969398;
            public static int oxCardBorder = 2130969399;
            public static int oxChipBg = 2130969400;
            public static int oxChipBorder = 2130969401;
            public static int oxChipText = 2130969402;
            public static int oxHeaderCenter = 2130969403;
            public static int oxHeaderEnd = 2130969404;
            public static int oxHeaderStart = 2130969405;
            public static int oxInputBg = 2130969406;
            public static int oxInputBorder = 2130969407;
            public static int oxLine = 2130969408;
            public static int oxNavBg = 2130969409;
            public static int oxOnHeader = 2130969410;
            public static int oxOnHeaderDim = 2130969411;
            public static int oxText = 2130969412;
            public static int oxTextDim = 2130969413;
            public static int oxTextMute = 2130969414;

            private attr() {}
    }

    public static final class color {
            public static int offex_bg = 2131100414;
            public static int offex_bg2 = 2131100415;
            public static int offex_bg_dark = 2131100416;
            public static int offex_bg_light = 2131100417;
            public static int offex_blue = 2131100418;
            public static int offex_card = 2131100419;
            public static int offex_cyan = 2131100420;
            public static int offex_dim = 2131100421;
            public static int offex_glass_border = 2131100422;
            public static int offex_green = 2131100423;
            public static int offex_green_soft = 2131100424;
            public static int offex_line = 2131100425;
            public static int offex_muted = 2131100426;
            public static int offex_nav = 2131100427;
            public static int offex_pink = 2131100428;
            public static int offex_purple = 2131100429;
            public static int offex_purple2 = 2131100430;
            public static int offex_purple_dark = 2131100431;
            public static int offex_purple_soft = 2131100432;
            public static int offex_red = 2131100433;
            public static int offex_red_soft = 2131100434;
            public static int offex_red_soft_border = 2131100435;
            public static int offex_surface = 2131100436;
            public static int offex_surface2 = 2131100437;
            public static int offex_text = 2131100438;
            public static int offex_text_dim = 2131100439;
            public static int offex_text_mute = 2131100440;
            public static int offex_transparent = 2131100441;
            public static int offex_white = 2131100442;
            public static int offex_white_dim = 2131100443;

            private color() {}
    }

    public static final class drawable {
            public static int active_nav = 2131230839;
            public static int bg_app = 2131230845;
            public static int bg_avatar = 2131230846;
            public static int bg_banner = 2131230847;
            public static int bg_btn_blue = 2131230848;
            public static int bg_btn_danger = 2131230849;
            public static int bg_btn_darkblue = 2131230850;
            public static int bg_btn_ghost = 2131230851;
            public static int bg_btn_primary = 2131230852;
            public static int bg_btn_red = 2131230853;
            public static int bg_btn_soft = 2131230854;
            public static int bg_bubble_me = 2131230855;
            public static int bg_bubble_them = 2131230856;
            public static int bg_card = 2131230857;
            public static int bg_card_hero = 2131230858;
            public static int bg_chip = 2131230859;
            public static int bg_chip_green = 2131230860;
            public static int bg_chip_red = 2131230861;
            public static int bg_copy_btn = 2131230862;
            public static int bg_divider = 2131230863;
            public static int bg_dot_green = 2131230864;
            public static int bg_gear_btn = 2131230865;
            public static int bg_header = 2131230866;
            public static int bg_hero = 2131230867;
            public static int bg_icon = 2131230868;
            public static int bg_indicator = 2131230869;
            public static int bg_input = 2131230870;
            public static int bg_logo = 2131230871;
            public static int bg_logo_sq = 2131230872;
            public static int bg_nav = 2131230873;
            public static int bg_nested = 2131230874;
            public static int bg_onboard = 2131230875;
            public static int bg_pill_address = 2131230876;
            public static int bg_pill_purple = 2131230877;
            public static int bg_pill_row = 2131230878;
            public static int bg_premium = 2131230879;
            public static int bg_sec_icon = 2131230880;
            public static int bg_tag_grey = 2131230881;
            public static int bottom_nav = 2131230882;
            public static int card = 2131230891;
            public static int delete = 2131230911;
            public static int gradient_cta = 2131230919;
            public static int inner = 2131230939;
            public static int logo = 2131230940;
            public static int logo_round = 2131230941;
            public static int ox_spinner = 2131231016;
            public static int pill_live = 2131231017;
            public static int screen_bg = 2131231018;
            public static int splash_bg = 2131231019;

            private drawable() {}
    }

    public static final class id {
            public static int activeCard = 2131296322;
            public static int addrPill = 2131296325;
            public static int addrText = 2131296326;
            public static int adsOn = 2131296329;
            public static int annOn = 2131296336;
            public static int annText = 2131296337;
            public static int bannerText = 2131296345;
            public static int c1icon = 2131296359;
            public static int c2icon = 2131296360;
            public static int c3icon = 2131296361;
            public static int c4icon = 2131296362;
            public static int codeBox = 2131296379;
            public static int copyBtn = 2131296388;
            public static int copyCodeBtn = 2131296389;
            public static int copyIconBtn = 2131296390;
            public static int countdownText = 2131296392;
            public static int createBtn = 2131296395;
            public static int createCard = 2131296396;
            public static int createLabel = 2131296397;
            public static int deleteBtn = 2131296407;
            public static int domainBox = 2131296421;
            public static int emptyText = 2131296437;
            public static int featuresBox = 2131296447;
            public static int featuresCard = 2131296448;
            public static int fi1 = 2131296449;
            public static int fi2 = 2131296450;
            public static int fi3 = 2131296451;
            public static int fi4 = 2131296452;
            public static int fi5 = 2131296453;
            public static int fi6 = 2131296454;
            public static int forceOn = 2131296467;
            public static int heroBox = 2131296479;
            public static int heroLabel = 2131296480;
            public static int heroLogo = 2131296481;
            public static int heroTagline = 2131296482;
            public static int heroTitle = 2131296483;
            public static int historyBox = 2131296486;
            public static int historyEmpty = 2131296487;
            public static int inboxAddr = 2131296498;
            public static int inboxCard = 2131296499;
            public static int liveDot = 2131296520;
            public static int liveText = 2131296521;
            public static int mAvatar = 2131296523;
            public static int mOtp = 2131296524;
            public static int mSender = 2131296525;
            public static int mService = 2131296526;
            public static int mSubject = 2131296527;
            public static int mTime = 2131296528;
            public static int mailBtn = 2131296529;
            public static int msgList = 2131296564;
            public static int nameBox = 2131296589;
            public static int nativeAdBox = 2131296590;
            public static int nativeRoot = 2131296591;
            public static int navBar = 2131296592;
            public static int navEmail = 2131296593;
            public static int navIconEmail = 2131296594;
            public static int navIconInbox = 2131296595;
            public static int navIconMore = 2131296596;
            public static int navIconSwitch = 2131296597;
            public static int navInbox = 2131296598;
            public static int navIndEmail = 2131296599;
            public static int navIndInbox = 2131296600;
            public static int navIndMore = 2131296601;
            public static int navIndSwitch = 2131296602;
            public static int navMore = 2131296603;
            public static int navSwitch = 2131296604;
            public static int newPill = 2131296613;
            public static int obBody = 2131296620;
            public static int obDots = 2131296621;
            public static int obNext = 2131296622;
            public static int obSkip = 2131296623;
            public static int obTitle = 2131296624;
            public static int otpCard = 2131296644;
            public static int otpValue = 2131296645;
            public static int panel = 2131296649;
            public static int rAvatar = 2131296667;
            public static int rBody = 2131296668;
            public static int rFrom = 2131296669;
            public static int rSubject = 2131296670;
            public static int readerBack = 2131296673;
            public static int refreshBtn = 2131296675;
            public static int rootScroll = 2131296682;
            public static int saveBtn = 2131296685;
            public static int secChoose = 2131296706;
            public static int secCreateSub = 2131296707;
            public static int secFeatures = 2131296708;
            public static int secFeaturesSub = 2131296709;
            public static int secInbox = 2131296710;
            public static int secSwitch = 2131296711;
            public static int settingsBtn = 2131296715;
            public static int siteBtn = 2131296721;
            public static int splashLogo = 2131296730;
            public static int statsText = 2131296746;
            public static int supCategory = 2131296751;
            public static int supContext = 2131296752;
            public static int supMessage = 2131296753;
            public static int supRetry = 2131296754;
            public static int supSend = 2131296755;
            public static int supStatus = 2131296756;
            public static int supThread = 2131296757;
            public static int switchCard = 2131296758;
            public static int unlockBtn = 2131296811;
            public static int urlText = 2131296813;
            public static int verText = 2131296815;
            public static int viewAllBtn = 2131296816;
            public static int webRoot = 2131296824;
            public static int webUi = 2131296825;

            private id() {}
    }

    public static final class layout {
            public static int activity_about = 2131492892;
            public static int activity_admin = 2131492893;
            public static int activity_contact = 2131492894;
            public static int activity_main = 2131492895;
            public static int activity_onboarding = 2131492896;
            public static int activity_reader = 2131492897;
            public static int activity_splash = 2131492898;
            public static int activity_support = 2131492899;
            public static int item_message = 2131492921;

            private layout() {}
    }

    public static final class mipmap {
            public static int ic_launcher = 2131623936;
            public static int ic_launcher_round = 2131623937;

            private mipmap() {}
    }

    public static final class raw {
            public static int notify_1 = 2131755009;
            public static int notify_2 = 2131755010;
            public static int notify_3 = 2131755011;

            private raw() {}
    }

    public static final class string {
            public static int about_body1 = 2131820571;
            public static int about_body2 = 2131820572;
            public static int about_version = 2131820573;
            public static int active_label = 2131820574;
            public static int admin = 2131820575;
            public static int admin_ads = 2131820576;
            public static int admin_announcement = 2131820577;
            public static int admin_app_update = 2131820578;
            public static int admin_banner_hint = 2131820579;
            public static int admin_enable_ads = 2131820580;
            public static int admin_force = 2131820581;
            public static int admin_hint = 2131820582;
            public static int admin_latest_hint = 2131820583;
            public static int admin_save = 2131820584;
            public static int admin_show_banner = 2131820585;
            public static int admin_stats_prefix = 2131820586;
            public static int admin_sub = 2131820587;
            public static int admin_url_hint = 2131820588;
            public static int allow_install_body = 2131820589;
            public static int allow_install_title = 2131820590;
            public static int app_name = 2131820592;
            public static int cancel = 2131820607;
            public static int choose_domain = 2131820611;
            public static int choose_email = 2131820612;
            public static int code_copied = 2131820614;
            public static int confirm_delete_msg = 2131820633;
            public static int contact_open_website = 2131820634;
            public static int contact_send_email = 2131820635;
            public static int contact_sub = 2131820636;
            public static int contact_support_label = 2131820637;
            public static int contact_title = 2131820638;
            public static int contact_website_label = 2131820639;
            public static int copied = 2131820640;
            public static int copy = 2131820641;
            public static int copy_code = 2131820642;
            public static int create_inbox = 2131820644;
            public static int create_new_email = 2131820645;
            public static int create_sub = 2131820646;
            public static int creating = 2131820647;
            public static int delete = 2131820648;
            public static int dlg_dismiss = 2131820649;
            public static int dlg_later = 2131820650;
            public static int domain_random = 2131820651;
            public static int err_network = 2131820652;
            public static int expires_in = 2131820655;
            public static int feat1_d = 2131820663;
            public static int feat1_t = 2131820664;
            public static int feat2_d = 2131820665;
            public static int feat2_t = 2131820666;
            public static int feat3_d = 2131820667;
            public static int feat3_t = 2131820668;
            public static int feat4_d = 2131820669;
            public static int feat4_t = 2131820670;
            public static int feat5_d = 2131820671;
            public static int feat5_t = 2131820672;
            public static int feat6_d = 2131820673;
            public static int feat6_t = 2131820674;
            public static int feature_ok = 2131820675;
            public static int feature_whats_new = 2131820676;
            public static int features_sub = 2131820677;
            public static int features_title = 2131820678;
            public static int gcm_defaultSenderId = 2131820679;
            public static int glyph_arrow = 2131820680;
            public static int glyph_back = 2131820681;
            public static int glyph_check = 2131820682;
            public static int glyph_chevron = 2131820683;
            public static int glyph_close = 2131820684;
            public static int glyph_copy = 2131820685;
            public static int glyph_crown = 2131820686;
            public static int glyph_gear = 2131820687;
            public static int glyph_inbox = 2131820688;
            public static int glyph_mail = 2131820689;
            public static int glyph_more = 2131820690;
            public static int glyph_plus = 2131820691;
            public static int glyph_switch = 2131820692;
            public static int google_api_key = 2131820693;
            public static int google_app_id = 2131820694;
            public static int google_crash_reporting_api_key = 2131820695;
            public static int google_storage_bucket = 2131820696;
            public static int hint_name = 2131820698;
            public static int history = 2131820699;
            public static int history_empty = 2131820700;
            public static int inbox_title = 2131820702;
            public static int item_mail_label = 2131820703;
            public static int lang_ar = 2131820705;
            public static int lang_en = 2131820706;
            public static int lang_es = 2131820707;
            public static int lang_hi = 2131820708;
            public static int lang_in = 2131820709;
            public static int lang_pt = 2131820710;
            public static int lang_ru = 2131820711;
            public static int lang_title = 2131820712;
            public static int live = 2131820713;
            public static int menu_about = 2131820752;
            public static int menu_chat_support = 2131820753;
            public static int menu_contact = 2131820754;
            public static int menu_done = 2131820755;
            public static int menu_language = 2131820756;
            public static int menu_notif = 2131820757;
            public static int menu_off = 2131820758;
            public static int menu_on = 2131820759;
            public static int menu_privacy = 2131820760;
            public static int menu_rate = 2131820761;
            public static int menu_sound = 2131820762;
            public static int menu_sound_title = 2131820763;
            public static int menu_terms = 2131820764;
            public static int menu_theme = 2131820765;
            public static int menu_theme_dark = 2131820766;
            public static int menu_theme_light = 2131820767;
            public static int menu_title = 2131820768;
            public static int message_label = 2131820769;
            public static int messages = 2131820770;
            public static int nav_email = 2131820836;
            public static int nav_inbox = 2131820837;
            public static int nav_more = 2131820838;
            public static int nav_switch = 2131820839;
            public static int new_inbox = 2131820840;
            public static int new_suffix = 2131820841;
            public static int no_messages = 2131820842;
            public static int notif_channel = 2131820843;
            public static int notif_gate_allow = 2131820844;
            public static int notif_gate_body = 2131820845;
            public static int notif_gate_settings = 2131820846;
            public static int notif_gate_title = 2131820847;
            public static int notif_on = 2131820848;
            public static int notif_service = 2131820849;
            public static int ob1_body = 2131820853;
            public static int ob1_title = 2131820854;
            public static int ob2_body = 2131820855;
            public static int ob2_title = 2131820856;
            public static int ob3_body = 2131820857;
            public static int ob3_title = 2131820858;
            public static int ob4_body = 2131820859;
            public static int ob4_title = 2131820860;
            public static int ob5_body = 2131820861;
            public static int ob5_title = 2131820862;
            public static int ob_next = 2131820863;
            public static int ob_skip = 2131820864;
            public static int ob_start = 2131820865;
            public static int open_settings = 2131820874;
            public static int otp_found = 2131820875;
            public static int project_id = 2131820881;
            public static int refresh = 2131820882;
            public static int splash_loading = 2131820896;
            public static int sponsored = 2131820897;
            public static int support_contact = 2131820899;
            public static int support_empty = 2131820900;
            public static int support_error_title = 2131820901;
            public static int support_failed = 2131820902;
            public static int support_greeting = 2131820903;
            public static int support_hint = 2131820904;
            public static int support_prefill_error = 2131820905;
            public static int support_retry = 2131820906;
            public static int support_send = 2131820907;
            public static int support_sending = 2131820908;
            public static int support_sent = 2131820909;
            public static int support_sub = 2131820910;
            public static int support_title = 2131820911;
            public static int switch_title = 2131820912;
            public static int tagline = 2131820913;
            public static int toast_inbox_deleted = 2131820914;
            public static int toast_inbox_ready = 2131820915;
            public static int toast_saved = 2131820916;
            public static int unlock = 2131820917;
            public static int update_message = 2131820918;
            public static int update_now = 2131820919;
            public static int update_title = 2131820920;
            public static int updater_desc = 2131820921;
            public static int updater_downloading_title = 2131820922;
            public static int updater_failed = 2131820923;
            public static int updater_progress = 2131820924;
            public static int updater_starting = 2131820925;
            public static int updater_title = 2131820926;
            public static int version = 2131820927;
            public static int view_all = 2131820928;
            public static int wrong_code = 2131820930;
            public static int your_address = 2131820931;

            private string() {}
    }

    public static final class style {
            public static int Anim_Offex = 2131886082;
            public static int Theme_Offex = 2131886710;
            public static int Theme_Offex_Dark = 2131886711;
            public static int Theme_Offex_Light = 2131886712;

            private style() {}
    }
}
