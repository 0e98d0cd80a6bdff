package app.ui.dialog;

/**
 * The layout that ActionDialog.initViews inflates. It must match the built resource id.
 */
public final class LayoutIds {
	/** Action dialog layout id */
	public static final int dialog_layout = 2131492944;
}
