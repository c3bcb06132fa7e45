package com.renmebex.verify.external;

public final class R {

    private R() {
    }

    public static final class color {

        private color() {
        }

        public static int amber = 2131034139;
        public static int background = 2131034142;
        public static int black = 2131034147;
        public static int card_bg = 2131034158;
        public static int divider = 2131034216;
        public static int gold = 2131034221;
        public static int gold_light = 2131034222;
        public static int green = 2131034223;
        public static int maroon = 2131034661;
        public static int maroon_dark = 2131034662;
        public static int maroon_light = 2131034663;
        public static int navy = 2131034883;
        public static int navy_dark = 2131034884;
        public static int navy_medium = 2131034885;
        public static int orange = 2131034888;
        public static int red = 2131034897;
        public static int text_primary = 2131034910;
        public static int text_secondary = 2131034911;
        public static int university_logo_background = 2131034914;
        public static int white = 2131034915;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int bg_maroon_gradient = 2131165306;
        public static int bg_navy_gradient = 2131165307;
        public static int bg_rounded_outline = 2131165308;
        public static int bg_white_circle = 2131165309;
        public static int card_background = 2131165318;
        public static int ic_help = 2131165354;
        public static int ic_history = 2131165355;
        public static int ic_launcher_background = 2131165357;
        public static int ic_launcher_foreground = 2131165358;
        public static int ic_logo_placeholder = 2131165359;
        public static int ic_profile = 2131165367;
        public static int ic_scan_qr = 2131165368;
        public static int ic_shield_check = 2131165370;
        public static int university_logo = 2131165447;
    }

    public static final class id {

        private id() {
        }

        public static int barcodeScanner = 2131230809;
        public static int btnBack = 2131230821;
        public static int btnCallPhone = 2131230822;
        public static int btnCheck = 2131230823;
        public static int btnDownloadApk = 2131230824;
        public static int btnDownloadReceipt = 2131230825;
        public static int btnGrantCamera = 2131230826;
        public static int btnHowToUse = 2131230827;
        public static int btnLogin = 2131230828;
        public static int btnLogout = 2131230829;
        public static int btnProfile = 2131230830;
        public static int btnRegister = 2131230831;
        public static int btnScan = 2131230832;
        public static int btnSeekAssistance = 2131230833;
        public static int btnSendEmail = 2131230834;
        public static int btnSubmit = 2131230835;
        public static int btnVerifyAnother = 2131230836;
        public static int btnWhatsApp = 2131230837;
        public static int etConfirmPassword = 2131230921;
        public static int etContactEmail = 2131230922;
        public static int etContactName = 2131230923;
        public static int etContactPhone = 2131230924;
        public static int etContactTitle = 2131230925;
        public static int etEmail = 2131230926;
        public static int etManualCode = 2131230927;
        public static int etNotes = 2131230928;
        public static int etOrgAddress = 2131230929;
        public static int etOrgCountry = 2131230930;
        public static int etOrgEmail = 2131230931;
        public static int etOrgName = 2131230932;
        public static int etOrgPhone = 2131230933;
        public static int etOrgWebsite = 2131230934;
        public static int etPassword = 2131230935;
        public static int etRegNumber = 2131230936;
        public static int ivSplashLogo = 2131230989;
        public static int ivStudentPhoto = 2131230990;
        public static int layoutAuthentic = 2131230995;
        public static int layoutCameraBlocked = 2131230996;
        public static int layoutFaceMatch = 2131230997;
        public static int layoutNotAuthentic = 2131230998;
        public static int layoutResult = 2131230999;
        public static int layoutResults = 2131231000;
        public static int layoutResultsTable = 2131231001;
        public static int layoutTrustScore = 2131231002;
        public static int progressBar = 2131231126;
        public static int rvRequests = 2131231140;
        public static int spinnerOrgType = 2131231181;
        public static int spinnerPurpose = 2131231182;
        public static int step1 = 2131231199;
        public static int step2 = 2131231200;
        public static int step3 = 2131231201;
        public static int step4 = 2131231202;
        public static int step5 = 2131231203;
        public static int swipeRefresh = 2131231209;
        public static int tilOrgType = 2131231240;
        public static int tvAuthNotice = 2131231260;
        public static int tvAvatarInitials = 2131231261;
        public static int tvCameraBlockedMsg = 2131231262;
        public static int tvCheckStatus = 2131231263;
        public static int tvCode = 2131231264;
        public static int tvDate = 2131231265;
        public static int tvDocCode = 2131231266;
        public static int tvDocIssue = 2131231267;
        public static int tvDocStatus = 2131231268;
        public static int tvDocType = 2131231269;
        public static int tvEmpty = 2131231270;
        public static int tvFaceMatchHint = 2131231271;
        public static int tvFaculty = 2131231272;
        public static int tvOrgName = 2131231273;
        public static int tvProfileEmail = 2131231274;
        public static int tvProfileName = 2131231275;
        public static int tvProfileOrg = 2131231276;
        public static int tvProfileOrgDetail = 2131231277;
        public static int tvProfileOrgType = 2131231278;
        public static int tvProfileStatus = 2131231279;
        public static int tvProfileTrustScore = 2131231280;
        public static int tvProgram = 2131231281;
        public static int tvPurpose = 2131231282;
        public static int tvReason = 2131231283;
        public static int tvRegNumber = 2131231284;
        public static int tvRegister = 2131231285;
        public static int tvRequestStatus = 2131231286;
        public static int tvScanStatus = 2131231287;
        public static int tvSplashName = 2131231288;
        public static int tvSplashTagline = 2131231289;
        public static int tvStaffNote = 2131231290;
        public static int tvStatus = 2131231291;
        public static int tvStepDesc = 2131231292;
        public static int tvStepNumber = 2131231293;
        public static int tvStepTitle = 2131231294;
        public static int tvStudentName = 2131231295;
        public static int tvSubmitted = 2131231296;
        public static int tvTotalVerifications = 2131231297;
        public static int tvTrustLabel = 2131231298;
        public static int tvTrustScore = 2131231299;
        public static int tvType = 2131231300;
        public static int tvVerificationResult = 2131231301;
        public static int tvVerifiedAt = 2131231302;
        public static int tvVerifiedAtFailed = 2131231303;
        public static int tvWelcome = 2131231304;
    }

    public static final class layout {

        private layout() {
        }

        public static int activity_dashboard = 2131427356;
        public static int activity_how_to_use = 2131427357;
        public static int activity_login = 2131427358;
        public static int activity_profile = 2131427359;
        public static int activity_register = 2131427360;
        public static int activity_registration_status = 2131427361;
        public static int activity_request_detail = 2131427362;
        public static int activity_scan_submit = 2131427363;
        public static int activity_seek_assistance = 2131427364;
        public static int activity_splash = 2131427365;
        public static int item_how_to_step = 2131427384;
        public static int item_request = 2131427385;
    }

    public static final class mipmap {

        private mipmap() {
        }

        public static int ic_launcher = 2131558400;
        public static int ic_launcher_round = 2131558401;
        public static int university_logo = 2131558402;
        public static int university_logo_foreground = 2131558403;
        public static int university_logo_round = 2131558404;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131755036;
        public static int app_tagline = 2131755037;
        public static int btn_back = 2131755046;
        public static int btn_check = 2131755047;
        public static int btn_check_status = 2131755048;
        public static int btn_login = 2131755049;
        public static int btn_logout = 2131755050;
        public static int btn_my_requests = 2131755051;
        public static int btn_register = 2131755052;
        public static int btn_scan = 2131755053;
        public static int btn_submit = 2131755054;
        public static int btn_verify_another = 2131755055;
        public static int confirm_logout = 2131755085;
        public static int empty_requests = 2131755087;
        public static int gcm_defaultSenderId = 2131755094;
        public static int google_api_key = 2131755095;
        public static int google_app_id = 2131755096;
        public static int google_crash_reporting_api_key = 2131755097;
        public static int google_storage_bucket = 2131755098;
        public static int hint_email = 2131755100;
        public static int hint_manual_code = 2131755101;
        public static int hint_notes = 2131755102;
        public static int hint_password = 2131755103;
        public static int hint_purpose = 2131755104;
        public static int lbl_doc_code = 2131755107;
        public static int lbl_doc_status = 2131755108;
        public static int lbl_doc_type = 2131755109;
        public static int lbl_document = 2131755110;
        public static int lbl_faculty = 2131755111;
        public static int lbl_issue_date = 2131755112;
        public static int lbl_my_account = 2131755113;
        public static int lbl_no_account = 2131755114;
        public static int lbl_organisation = 2131755115;
        public static int lbl_program = 2131755116;
        public static int lbl_reg_number = 2131755117;
        public static int lbl_request_id = 2131755118;
        public static int lbl_responded = 2131755119;
        public static int lbl_staff_note = 2131755120;
        public static int lbl_student = 2131755121;
        public static int lbl_student_name = 2131755122;
        public static int lbl_submitted = 2131755123;
        public static int project_id = 2131755238;
        public static int register_note = 2131755239;
        public static int scan_disclaimer = 2131755240;
        public static int scan_prompt = 2131755241;
        public static int section_auth = 2131755246;
        public static int section_contact = 2131755247;
        public static int section_org = 2131755248;
        public static int status_check_hint = 2131755252;
        public static int title_dashboard = 2131755253;
        public static int title_profile = 2131755254;
        public static int title_register = 2131755255;
        public static int title_scan = 2131755256;
        public static int title_status_check = 2131755257;
        public static int university_location = 2131755258;
        public static int university_motto = 2131755259;
        public static int university_name = 2131755260;
        public static int waiting_msg = 2131755261;
        public static int waiting_polling = 2131755262;
        public static int waiting_title = 2131755263;
    }

    public static final class style {

        private style() {
        }

        public static int ButtonGold = 2131820831;
        public static int ButtonOutline = 2131820832;
        public static int ButtonPrimary = 2131820833;
        public static int DropdownStyle = 2131820837;
        public static int InputStyle = 2131820838;
        public static int SectionLabel = 2131820890;
        public static int Theme_RenmebexExternal = 2131821101;
        public static int Theme_RenmebexExternal_NoActionBar = 2131821102;
    }

    public static final class xml {

        private xml() {
        }

        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;
        public static int network_security_config = 2131951618;
    }
}
