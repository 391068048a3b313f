/*
 * Holds one public static int per named text entry, each a fixed numeric identifier that other
 * code reads by field name, such as R$string.app_name. The fields share no behaviour and no method
 * ties them together. The one rule they keep is that the 186 values are all distinct and run
 * without a gap from 2131427328 to 2131427513. Values are set once when the class is first
 * initialised. Because the fields are not final, an assignment from any class would change what
 * every later reader sees.
 */
package com.slidingmenu.lib;

/**
 * Final, so it cannot be subclassed; with no declared constructor it gets the default public one,
 * but an instance would carry no state, since every member is a static field.
 */
public final class R$string
{
	/**
	 * These fields are not final, so they are not compile-time constants: callers read the current
	 * value at run time instead of having it copied into their own code, and the names cannot
	 * serve as case labels in a switch.
	 */
	public static int abs__action_bar_home_description = 2131427328;
	public static int abs__action_bar_up_description = 2131427329;
	public static int abs__action_menu_overflow_description = 2131427330;
	public static int abs__action_mode_done = 2131427331;
	/**
	 * Field order does not follow value order here: this field is 2131427333 and the next is
	 * 2131427332; readers go by name, so the swap changes nothing for them.
	 */
	public static int abs__activity_chooser_view_dialog_title_default = 2131427333;
	public static int abs__activity_chooser_view_see_all = 2131427332;
	/**
	 * Another swapped pair: 2131427335 is declared before 2131427334, and the two
	 * shareactionprovider fields after them then resume at 2131427336 and 2131427337.
	 */
	public static int abs__activitychooserview_choose_application = 2131427335;
	public static int abs__share_action_provider_share_with = 2131427334;
	public static int abs__shareactionprovider_share_with = 2131427336;
	public static int abs__shareactionprovider_share_with_application = 2131427337;
	/**
	 * The five searchview fields run 2131427340, 2131427339, 2131427338, 2131427341, 2131427342,
	 * so the first three descend; together they still fill 2131427338 to 2131427342 with no gap
	 * and no repeat.
	 */
	public static int abs__searchview_description_clear = 2131427340;
	public static int abs__searchview_description_query = 2131427339;
	public static int abs__searchview_description_search = 2131427338;
	public static int abs__searchview_description_submit = 2131427341;
	public static int abs__searchview_description_voice = 2131427342;
	/**
	 * ga_appName is 2131427344 and ga_trackingId below it is 2131427343, the last swapped pair;
	 * from ga_appVersion to the end of the class every value is exactly one above the field before
	 * it.
	 */
	public static int ga_appName = 2131427344;
	public static int ga_trackingId = 2131427343;
	public static int ga_appVersion = 2131427345;
	public static int app_name = 2131427346;
	public static int app_description = 2131427347;
	public static int app_developer = 2131427348;
	public static int app_webpage = 2131427349;
	public static int app_support = 2131427350;
	public static int app_copyright = 2131427351;
	public static int app_service_name = 2131427352;
	public static int app_service_is_running = 2131427353;
	public static int extension_service_name = 2131427354;
	/**
	 * Each short st_ name has a matching _details field, and st_paused_details_stopping is
	 * declared before st_paused, yet values still rise by one per field, so numbering follows
	 * declaration order, not name grouping.
	 */
	public static int st_active = 2131427355;
	public static int st_active_details = 2131427356;
	public static int st_active_details_reconstructing = 2131427357;
	public static int st_error = 2131427358;
	public static int st_error_details = 2131427359;
	public static int st_error_details_alt = 2131427360;
	public static int st_finished = 2131427361;
	public static int st_finished_details = 2131427362;
	public static int st_ready = 2131427363;
	public static int st_ready_details = 2131427364;
	public static int st_paused_details_stopping = 2131427365;
	public static int st_paused = 2131427366;
	public static int st_paused_details = 2131427367;
	public static int st_unknown = 2131427368;
	public static int st_unknown_details = 2131427369;
	public static int st_queued = 2131427370;
	public static int st_queued_details = 2131427371;
	/**
	 * The lbl fields from lblStatus to lblCheck take sixteen consecutive values, 2131427372 to
	 * 2131427387.
	 */
	public static int lblStatus = 2131427372;
	public static int lblSpeed = 2131427373;
	public static int lblDetails = 2131427374;
	public static int lblFileType = 2131427375;
	public static int lblFileSize = 2131427376;
	public static int lblFileName = 2131427377;
	public static int lblFilePath = 2131427378;
	public static int lblErrorDetails = 2131427379;
	public static int lblFileURL = 2131427380;
	public static int lblOK = 2131427381;
	public static int lblYes = 2131427382;
	public static int lblNo = 2131427383;
	public static int lblNo_just_download = 2131427384;
	public static int lblCancel = 2131427385;
	public static int lblClose = 2131427386;
	public static int lblCheck = 2131427387;
	/**
	 * The six diag_ fields hold 2131427388 to 2131427393, directly after lblCheck.
	 */
	public static int diag_new_download = 2131427388;
	public static int diag_feedback = 2131427389;
	public static int diag_help = 2131427390;
	public static int diag_about = 2131427391;
	public static int diag_credentials = 2131427392;
	public static int diag_confirmation = 2131427393;
	public static int delete_confirmation = 2131427394;
	public static int are_you_sure = 2131427395;
	public static int add_url = 2131427396;
	public static int stop_all = 2131427397;
	public static int sort_downloads = 2131427398;
	public static int clear_finished = 2131427399;
	public static int rate_app = 2131427400;
	public static int share_app = 2131427401;
	public static int settings = 2131427402;
	public static int shutdown = 2131427403;
	public static int about_app = 2131427404;
	public static int feedback = 2131427405;
	public static int delete_all = 2131427406;
	public static int help = 2131427407;
	public static int sort_in = 2131427408;
	public static int sort_by = 2131427409;
	public static int file_type = 2131427410;
	public static int file_status = 2131427411;
	public static int all_downloads = 2131427412;
	public static int msgChecking = 2131427413;
	public static int msgFailed = 2131427414;
	public static int msgPassed = 2131427415;
	public static int msgReadyToCheck = 2131427416;
	/**
	 * The four toast_ fields hold 2131427417 to 2131427420.
	 */
	public static int toast_press_again_to_exit = 2131427417;
	public static int toast_invalid_url = 2131427418;
	public static int toast_failed_to_add_downloaded = 2131427419;
	public static int toast_invalid_folder = 2131427420;
	public static int save = 2131427421;
	public static int saved = 2131427422;
	public static int general = 2131427423;
	public static int download_folder = 2131427424;
	public static int download_folder_summary = 2131427425;
	public static int choose_folder = 2131427426;
	public static int concurent_downloads = 2131427427;
	public static int concurent_downloads_summary = 2131427428;
	public static int automatic_retries = 2131427429;
	public static int automatic_retries_summary = 2131427430;
	public static int notifications = 2131427431;
	public static int notify = 2131427432;
	public static int on_permanent = 2131427433;
	public static int on_start = 2131427434;
	public static int on_error = 2131427435;
	public static int on_finish = 2131427436;
	public static int advanced = 2131427437;
	public static int sites_logins = 2131427438;
	public static int sites_logins_summary = 2131427439;
	public static int credentials_manager = 2131427440;
	public static int clear_logins = 2131427441;
	public static int clear_logins_summary = 2131427442;
	public static int extentions = 2131427443;
	public static int choose_extension = 2131427444;
	public static int checksum = 2131427445;
	public static int checksum_checker = 2131427446;
	public static int checksum_description = 2131427447;
	/**
	 * lblSha1 and lblMD5 sit among the checksum fields, apart from the other lbl fields at
	 * 2131427372 to 2131427387, so a shared prefix does not mean a shared value range.
	 */
	public static int lblSha1 = 2131427448;
	public static int lblMD5 = 2131427449;
	public static int hash = 2131427450;
	public static int generating = 2131427451;
	public static int paste_hash_here = 2131427452;
	public static int choose_credentials = 2131427453;
	public static int network = 2131427454;
	public static int proxy = 2131427455;
	public static int port = 2131427456;
	public static int connections_per_download = 2131427457;
	public static int connections_per_download_summary = 2131427458;
	public static int network_buffer_size = 2131427459;
	public static int network_io_timeout = 2131427460;
	public static int edit = 2131427461;
	public static int edit_login = 2131427462;
	public static int add = 2131427463;
	public static int add_login = 2131427464;
	public static int remove = 2131427465;
	public static int pick_file = 2131427466;
	public static int pick_folder = 2131427467;
	public static int browse = 2131427468;
	public static int do_not_separate_folders = 2131427469;
	/**
	 * The six type_ fields hold 2131427470 to 2131427475, ending with type_unknown.
	 */
	public static int type_music = 2131427470;
	public static int type_video = 2131427471;
	public static int type_archive = 2131427472;
	public static int type_document = 2131427473;
	public static int type_image = 2131427474;
	public static int type_unknown = 2131427475;
	public static int pe = 2131427476;
	public static int pl = 2131427477;
	public static int start_immediately = 2131427478;
	public static int download_later = 2131427479;
	public static int no_downloads_ = 2131427480;
	public static int no_finished_downloads_to_clear = 2131427481;
	public static int download_suggestion = 2131427482;
	public static int no_saved_passwords = 2131427483;
	public static int empty_string = 2131427484;
	/**
	 * The sample_ fields hold 2131427485 to 2131427492; like every other field here they are only
	 * identifiers, and nothing in this class carries the text itself.
	 */
	public static int sample_filename = 2131427485;
	public static int sample_url = 2131427486;
	public static int sample_filepath = 2131427487;
	public static int sample_date = 2131427488;
	public static int sample_number = 2131427489;
	public static int sample_percent = 2131427490;
	public static int sample_speed = 2131427491;
	public static int sample_size = 2131427492;
	public static int plus = 2131427493;
	public static int extension_access = 2131427494;
	public static int add_download = 2131427495;
	public static int whats_new = 2131427496;
	public static int eula_title = 2131427497;
	public static int eula = 2131427498;
	public static int agree = 2131427499;
	public static int no_agree = 2131427500;
	public static int upgrade = 2131427501;
	public static int upgrade_title = 2131427502;
	public static int upgrade_message = 2131427503;
	public static int amk = 2131427504;
	public static int fckl = 2131427505;
	public static int pro_only_feature = 2131427506;
	public static int rate = 2131427507;
	public static int not_now = 2131427508;
	public static int no_thanks = 2131427509;
	public static int rate_msg = 2131427510;
	public static int stopping = 2131427511;
	public static int open_with = 2131427512;
	/**
	 * no_app_found holds the highest value, 2131427513, so the next free value is 2131427514;
	 * reusing any existing number would give two names the same identifier, and code comparing
	 * these values could no longer tell them apart.
	 */
	public static int no_app_found = 2131427513;
}
