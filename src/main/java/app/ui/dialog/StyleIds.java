/*
 * Holds style resource identifiers as constants; ActionDialog.getInstance passes no_title_dialog
 * as the theme of each dialog it builds.
 */
package app.ui.dialog;

public final class StyleIds {
	/** Dialog with no title style id */
	public static final int no_title_dialog = 2131755543;

	public final static int dialog_tran = 2131755540;

	public final static int dialog_untran = 2131755541;

	public final static int dialog_btn = 2131755539;

	public final static int DialogWindowTitle = 2131755208;
}
