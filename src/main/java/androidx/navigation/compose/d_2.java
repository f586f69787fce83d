/*
 * Wraps a (Composer, Integer) callback around one captured object and one int. It forwards both,
 * plus the composer and incoming int, to one of eight static functions picked by the kind. Each
 * target takes only d and c as captured values, so a single constructor serves every kind.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;

import io.intercom.android.sdk.helpcenter.articles.ArticleViewState;
import io.intercom.android.sdk.m5.components.ErrorState;
import io.intercom.android.sdk.m5.components.IntercomPrimaryButton;
import io.intercom.android.sdk.m5.helpcenter.ui.HelpCenterLoadingScreen;
import io.intercom.android.sdk.m5.helpcenter.ui.components.TeamPresenceComponent;
import io.intercom.android.sdk.m5.helpcenter.ui.components.TeamPresenceComponentKt;
import io.intercom.android.sdk.m5.home.data.HomeCards;
import io.intercom.android.sdk.m5.home.ui.components.ExternalLinkCardKt;
import io.intercom.android.sdk.m5.inbox.ui.InboxScreenKt;
import io.intercom.android.sdk.survey.ui.models.Answer;
import io.intercom.android.sdk.survey.ui.questiontype.files.FileActionSheetKt;

import kotlin.jvm.functions.Function2;

/** Runs one of several merged composable lambda bodies, chosen by {@code a}. */
public final class d_2 implements Function2 {
    public final int a;
    public final Object d;
    public final int c;

    /**
     * Kind is the last parameter but the first thing invoke reads; target and changed are
     * forwarded as-is.
     */
    public d_2(Object target, int changed, int kind) {
        this.a = kind;
        this.d = target;
        this.c = changed;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        int kind = this.a;
        Composer composer = (Composer) composerInput;
        // A null second argument throws NullPointerException here on unboxing.
        int intValue = (Integer) flagsInput;
        switch (kind) {
            case 0: return DialogHostKt.b((DialogNavigator) d, c, composer, intValue);
            case 1: return IntercomPrimaryButton.b((IntercomPrimaryButton) d, c, composer, intValue);
            case 2: return HelpCenterLoadingScreen.a((HelpCenterLoadingScreen) d, c, composer, intValue);
            case 3: return TeamPresenceComponent.a((TeamPresenceComponent) d, c, composer, intValue);
            case 4: return TeamPresenceComponentKt.g((ArticleViewState.TeamPresenceState) d, c, composer, intValue);
            case 5: return ExternalLinkCardKt.b((HomeCards.HomeExternalLinkData) d, c, composer, intValue);
            case 6: return InboxScreenKt.d((ErrorState) d, c, composer, intValue);
            // Kind 7, and every value outside 0 to 6, falls through to this branch, which expects
            // a FileUploadStatus in d.
            default: return FileActionSheetKt.f((Answer.MediaAnswer.FileUploadStatus) d, c, composer, intValue);
        }
    }
}
