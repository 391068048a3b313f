/*
 * Holds one public static int per named visual style or theme, each a fixed numeric identifier
 * read by field name. The 94 values are distinct and cover 2131492864 to 2131492957 without a gap.
 * All of them lie above the highest value in R$string, so an identifier from one class never
 * equals one from the other. Through Widget_Sherlock_Light_SearchAutoCompleteTextView the values
 * rise by one per field; after that, declaration order and value order part ways.
 */
package com.slidingmenu.lib;

/**
 * Final and stateless like R$string: every member is a static field, so nothing here depends on
 * creating an instance.
 */
public final class R$style
{
	/**
	 * Widget takes the lowest value; the 54 fields through
	 * Widget_Sherlock_Light_SearchAutoCompleteTextView run 2131492864 to 2131492917 in declaration
	 * order.
	 */
	public static int Widget = 2131492864;
	public static int Sherlock___Widget_ActionBar = 2131492865;
	public static int Widget_Sherlock_ActionBar = 2131492866;
	public static int Widget_Sherlock_ActionBar_Solid = 2131492867;
	public static int Widget_Sherlock_Light_ActionBar = 2131492868;
	public static int Widget_Sherlock_Light_ActionBar_Solid = 2131492869;
	public static int Widget_Sherlock_Light_ActionBar_Solid_Inverse = 2131492870;
	public static int Widget_Sherlock_ActionBar_TabView = 2131492871;
	public static int Widget_Sherlock_Light_ActionBar_TabView = 2131492872;
	public static int Widget_Sherlock_Light_ActionBar_TabView_Inverse = 2131492873;
	public static int Widget_Sherlock_ActionBar_TabBar = 2131492874;
	public static int Widget_Sherlock_Light_ActionBar_TabBar = 2131492875;
	public static int Widget_Sherlock_Light_ActionBar_TabBar_Inverse = 2131492876;
	public static int Widget_Sherlock_ActionBar_TabText = 2131492877;
	public static int Widget_Sherlock_Light_ActionBar_TabText = 2131492878;
	public static int Widget_Sherlock_Light_ActionBar_TabText_Inverse = 2131492879;
	public static int Widget_Sherlock_ActionButton = 2131492880;
	public static int Widget_Sherlock_Light_ActionButton = 2131492881;
	public static int Widget_Sherlock_ActionButton_CloseMode = 2131492882;
	public static int Widget_Sherlock_Light_ActionButton_CloseMode = 2131492883;
	public static int Widget_Sherlock_ActionButton_Overflow = 2131492884;
	public static int Widget_Sherlock_Light_ActionButton_Overflow = 2131492885;
	public static int Sherlock___Widget_ActionMode = 2131492886;
	public static int Widget_Sherlock_ActionMode = 2131492887;
	public static int Widget_Sherlock_Light_ActionMode = 2131492888;
	public static int Widget_Sherlock_Light_ActionMode_Inverse = 2131492889;
	public static int Widget_Sherlock_ListPopupWindow = 2131492890;
	public static int Widget_Sherlock_Light_ListPopupWindow = 2131492891;
	public static int Widget_Sherlock_PopupMenu = 2131492892;
	public static int Widget_Sherlock_Light_PopupMenu = 2131492893;
	public static int Sherlock___Widget_ActivityChooserView = 2131492894;
	public static int Widget_Sherlock_ActivityChooserView = 2131492895;
	public static int Widget_Sherlock_Light_ActivityChooserView = 2131492896;
	public static int Widget_Sherlock_Button_Small = 2131492897;
	public static int Widget_Sherlock_Light_Button_Small = 2131492898;
	public static int Sherlock___Widget_Holo_Spinner = 2131492899;
	public static int Widget_Sherlock_Spinner_DropDown_ActionBar = 2131492900;
	public static int Widget_Sherlock_Light_Spinner_DropDown_ActionBar = 2131492901;
	public static int Sherlock___Widget_Holo_ListView = 2131492902;
	public static int Widget_Sherlock_ListView_DropDown = 2131492903;
	public static int Widget_Sherlock_Light_ListView_DropDown = 2131492904;
	public static int Sherlock___Widget_Holo_DropDownItem = 2131492905;
	public static int Widget_Sherlock_DropDownItem_Spinner = 2131492906;
	public static int Widget_Sherlock_Light_DropDownItem_Spinner = 2131492907;
	public static int Widget_Sherlock_PopupWindow_ActionMode = 2131492908;
	public static int Widget_Sherlock_Light_PopupWindow_ActionMode = 2131492909;
	public static int Widget_Sherlock_ProgressBar = 2131492910;
	public static int Widget_Sherlock_Light_ProgressBar = 2131492911;
	public static int Widget_Sherlock_ProgressBar_Horizontal = 2131492912;
	public static int Widget_Sherlock_Light_ProgressBar_Horizontal = 2131492913;
	public static int Widget_Sherlock_TextView_SpinnerItem = 2131492914;
	public static int Sherlock___Widget_SearchAutoCompleteTextView = 2131492915;
	public static int Widget_Sherlock_SearchAutoCompleteTextView = 2131492916;
	public static int Widget_Sherlock_Light_SearchAutoCompleteTextView = 2131492917;
	/**
	 * Values jump here: the two DialogWindowTitle text entries are 2131492936 and 2131492937,
	 * while 2131492918 to 2131492935 go to fields declared further down, such as
	 * DialogWindowTitle_Sherlock and the ActionBar text fields.
	 */
	public static int TextAppearance_Sherlock_DialogWindowTitle = 2131492936;
	public static int TextAppearance_Sherlock_Light_DialogWindowTitle = 2131492937;
	public static int TextAppearance_Sherlock_Small = 2131492939;
	public static int TextAppearance_Sherlock_Light_Small = 2131492940;
	/**
	 * The four PopupMenu size fields take 2131492930 to 2131492933, below the Small entries just
	 * above them at 2131492939 and 2131492940.
	 */
	public static int TextAppearance_Sherlock_Widget_PopupMenu_Large = 2131492930;
	public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Large = 2131492931;
	public static int TextAppearance_Sherlock_Widget_PopupMenu_Small = 2131492932;
	public static int TextAppearance_Sherlock_Light_Widget_PopupMenu_Small = 2131492933;
	/**
	 * Sherlock___Theme_DarkActionBar is 2131492944; the Theme_Sherlock fields after it run
	 * 2131492946 to 2131492952, and 2131492945 between them belongs to Sherlock___Theme_Dialog,
	 * declared later.
	 */
	public static int Sherlock___Theme_DarkActionBar = 2131492944;
	public static int Theme_Sherlock = 2131492946;
	public static int Theme_Sherlock_Light = 2131492947;
	public static int Theme_Sherlock_Light_DarkActionBar = 2131492948;
	public static int Theme_Sherlock_NoActionBar = 2131492949;
	public static int Theme_Sherlock_Light_NoActionBar = 2131492950;
	public static int Theme_Sherlock_Dialog = 2131492951;
	public static int Theme_Sherlock_Light_Dialog = 2131492952;
	/**
	 * downloadNameStyle through engraved_text continue one per field up to 2131492957, the highest
	 * value in the class.
	 */
	public static int downloadNameStyle = 2131492953;
	public static int downloadingDetailsStyle = 2131492954;
	public static int dldStaticDetailsStyle = 2131492955;
	public static int SortPopupAnimation = 2131492956;
	public static int engraved_text = 2131492957;
	/**
	 * These three fields fill 2131492938, 2131492942 and 2131492943, values skipped by the entries
	 * declared above them.
	 */
	public static int Sherlock___TextAppearance_Small = 2131492938;
	public static int Sherlock___Theme = 2131492942;
	public static int Sherlock___Theme_Light = 2131492943;
	public static int Sherlock___Theme_Dialog = 2131492945;
	/**
	 * The nine ActionBar and ActionMode text fields run 2131492920 to 2131492928 in order,
	 * followed by TextAppearance_Sherlock_Widget_PopupMenu at 2131492929.
	 */
	public static int TextAppearance_Sherlock_Widget_ActionBar_Menu = 2131492920;
	public static int TextAppearance_Sherlock_Widget_ActionBar_Title = 2131492921;
	public static int TextAppearance_Sherlock_Widget_ActionBar_Title_Inverse = 2131492922;
	public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle = 2131492923;
	public static int TextAppearance_Sherlock_Widget_ActionBar_Subtitle_Inverse = 2131492924;
	public static int TextAppearance_Sherlock_Widget_ActionMode_Title = 2131492925;
	public static int TextAppearance_Sherlock_Widget_ActionMode_Title_Inverse = 2131492926;
	public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle = 2131492927;
	public static int TextAppearance_Sherlock_Widget_ActionMode_Subtitle_Inverse = 2131492928;
	public static int TextAppearance_Sherlock_Widget_PopupMenu = 2131492929;
	public static int TextAppearance_Sherlock_Widget_DropDownItem = 2131492935;
	public static int TextAppearance_Sherlock_Widget_DropDownHint = 2131492941;
	/**
	 * The two DialogWindowTitle fields hold 2131492918 and 2131492919, the lowest values of the
	 * later block, so finding the next free number means checking the whole class, not just the
	 * last field; 2131492958 is the first value no field uses.
	 */
	public static int DialogWindowTitle_Sherlock = 2131492918;
	public static int DialogWindowTitle_Sherlock_Light = 2131492919;
	public static int TextAppearance_Sherlock_Widget_TextView_SpinnerItem = 2131492934;
}
