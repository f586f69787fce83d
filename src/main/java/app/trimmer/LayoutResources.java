/*
 * Android layout resource ids; the two dialogs set their content from dialog_permissions and
 * progress_loading_indeterminate.
 */
package app.trimmer;

public abstract class LayoutResources {
    public static int activity_trimmer = 2131558431;
    public static int dialog_permissions = 2131558475;
    public static int progress_loading_indeterminate = 2131558715;
    public static int view_trimmer = 2131558730;
}
