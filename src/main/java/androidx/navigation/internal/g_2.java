/*
 * Holds one Function0 and, when called, passes it to one of seven static functions chosen by the
 * variant, returning that function's result.
 */
package androidx.navigation.internal;

import io.intercom.android.sdk.m5.components.ConversationItemKt;
import io.intercom.android.sdk.m5.components.HomeItemKt;
import io.intercom.android.sdk.m5.components.TopActionBarKt;
import io.intercom.android.sdk.m5.home.ui.header.HomeHeaderKt;
import io.intercom.android.sdk.survey.ui.questiontype.files.FileUploadErrorComponentKt;
import io.intercom.android.sdk.ui.component.IntercomTopBarKt;

import kotlin.jvm.functions.Function0;

/** Wraps a callback and hands it to one of several handlers, selected by {@code variant}. */
public final class g_2 implements Function0 {
    /**
     * Never invoked here; the selected handler receives the callback object itself.
     */
    public final Function0 callback;
    public final int variant;

    public g_2(Function0 callback, int variant) {
        this.variant = variant;
        this.callback = callback;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int variant = this.variant;
        Function0 callback = this.callback;
        // Values 0 to 5 return from a case; anything else, including 6 or a negative number,
        // leaves the switch and reaches the IntercomTopBarKt.a call below it.
        switch (variant) {
            case 0:
                return NavControllerImpl.h(callback);
            case 1:
                return ConversationItemKt.g(callback);
            case 2:
                return HomeItemKt.e(callback);
            case 3:
                return TopActionBarKt.e(callback);
            case 4:
                return HomeHeaderKt.b(callback);
            case 5:
                return FileUploadErrorComponentKt.e(callback);
        }
        return IntercomTopBarKt.a(callback);
    }
}
