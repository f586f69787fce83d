/*
 * Android view id constants passed to findViewById. PermissionsDialog looks up message, dismiss
 * and settings, and ProgressDialog looks up messageLabel. The fields are non-final statics, so
 * their values are read at each use instead of being inlined as compile-time constants.
 */
package app.trimmer;

public abstract class IdResources {
    public static int back = 2131361941;
    public static int dismiss = 2131362129;
    public static int handlerTop = 2131362287;
    public static int header = 2131362291;
    public static int icon_video_play = 2131362311;
    public static int infoIv = 2131362339;
    public static int layout = 2131362399;
    public static int layout_surface_view = 2131362403;
    public static int message = 2131362465;
    public static int messageLabel = 2131362466;
    public static int permissionsTitle = 2131362644;
    public static int progress = 2131362661;
    public static int save = 2131362772;
    public static int settings = 2131362824;
    public static int textTimeSelection = 2131362917;
    public static int timeFrame = 2131362937;
    public static int timeLineBar = 2131362938;
    public static int timeLineFrame = 2131362939;
    public static int timeLineView = 2131362940;
    public static int videoTrimmer = 2131362990;
    public static int video_loader = 2131362993;
}
