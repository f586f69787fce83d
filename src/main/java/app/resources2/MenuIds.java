/*
 * Holds three named menu ids as static ints, 2131689474 through 2131689476, consecutive and
 * ascending.
 */
package app.resources2;

public abstract class MenuIds {
	public static int zs_fragment_help_menu_conversations=2131689474;
	public static int zs_view_request_conversations_disabled_menu=2131689475;
	public static int zui_message_options_copy_retry_delete=2131689476;
}
