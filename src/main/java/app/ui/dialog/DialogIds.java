package app.ui.dialog;

/**
 * These are resource ids of the views inside dialog_layout. They must match the built resources,
 * or findViewById returns null and initViews fails with an exception.
 */
public final class DialogIds {	

	/**
     * Parent panel (LinearLayout)
     */
	public static final int parentPanel = 2131296694;

	/**
     * Main view (RelativeLayout)
     */
	public static final int main = 2131296638;

	/**
     * Top layout container (LinearLayout)
     */
	public static final int topPanel = 2131296931;

	/**
     * Alert (dialog) title (TextView)
     */
	public static final int alertTitle = 2131296322;

	public static final int title_template = 2131296926;

	/**
     * Title divider (View)
     */
	public static final int titleDivider = 2131296923;

	/**
     * Alert icon (ImageView)
     */
	public static final int icon = 2131296561;

	/**
     * Content panel (LinearLayout)
     */
	public static final int contentPanel = 2131296439;

	/**
     * Dialog message (TextView)
     */
	public static final int message = 2131296647;

	/**
     * 1st button (Button)
     */
	public static final int button1 = 2131296375;

	/**
     * 2nd button (Button)
     */
	public static final int button2 = 2131296376;

	/**
     * 3rd button (Button)
     */
	public static final int button3 = 2131296377;
}
