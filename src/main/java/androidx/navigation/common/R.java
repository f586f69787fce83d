package androidx.navigation.common;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int action = 0x7f040107;
        public static int argType = 0x7f040158;
        public static int destination = 0x7f0402fb;
        public static int enterAnim = 0x7f040343;
        public static int exitAnim = 0x7f040350;
        public static int launchSingleTop = 0x7f04046c;
        public static int mimeType = 0x7f040542;
        public static int nullable = 0x7f04058a;
        public static int popEnterAnim = 0x7f0405c0;
        public static int popExitAnim = 0x7f0405c1;
        public static int popUpTo = 0x7f0405c2;
        public static int popUpToInclusive = 0x7f0405c3;
        public static int popUpToSaveState = 0x7f0405c4;
        public static int restoreState = 0x7f0405f7;
        public static int route = 0x7f0405fd;
        public static int startDestination = 0x7f04067c;
        public static int uri = 0x7f040791;

        private attr() {
        }
    }

    public static final class styleable {
        public static int NavAction_android_id = 0x0;
        public static int NavAction_destination = 0x1;
        public static int NavAction_enterAnim = 0x2;
        public static int NavAction_exitAnim = 0x3;
        public static int NavAction_launchSingleTop = 0x4;
        public static int NavAction_popEnterAnim = 0x5;
        public static int NavAction_popExitAnim = 0x6;
        public static int NavAction_popUpTo = 0x7;
        public static int NavAction_popUpToInclusive = 0x8;
        public static int NavAction_popUpToSaveState = 0x9;
        public static int NavAction_restoreState = 0xa;
        public static int NavArgument_android_defaultValue = 0x1;
        public static int NavArgument_android_name = 0x0;
        public static int NavArgument_argType = 0x2;
        public static int NavArgument_nullable = 0x3;
        public static int NavDeepLink_action = 0x1;
        public static int NavDeepLink_android_autoVerify = 0x0;
        public static int NavDeepLink_mimeType = 0x2;
        public static int NavDeepLink_uri = 0x3;
        public static int NavGraphNavigator_startDestination = 0x0;
        public static int Navigator_android_id = 0x1;
        public static int Navigator_android_label = 0x0;
        public static int Navigator_route = 0x2;
        public static int[] NavAction = new int[]{16842960, 2130969339, 2130969411, 2130969424, 2130969708, 2130970048, 2130970049, 2130970050, 2130970051, 2130970052, 2130970103};
        public static int[] NavArgument = new int[]{16842755, 16843245, 2130968920, 2130969994};
        public static int[] NavDeepLink = new int[]{16844014, 2130968839, 2130969922, 2130970513};
        public static int[] NavGraphNavigator = new int[]{2130970236};
        public static int[] Navigator = new int[]{16842753, 16842960, 2130970109};

        private styleable() {
        }
    }
}
