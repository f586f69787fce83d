/*
 * Packs a (Composer, Integer) callback that forwards captured values to one of eleven static
 * functions, chosen by kind a. Fields d and e hold two payload objects whose types depend on the
 * kind. Field c holds an int that is passed through unchanged, just ahead of the composer and the
 * incoming int. Nothing is changed after construction, so the same instance can be invoked
 * repeatedly with the same captures.
 */
package androidx.navigation.compose;

import android.content.Context;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.saveable.SaveableStateHolder;
import androidx.compose.ui.Modifier;

import io.intercom.android.sdk.identity.AppConfig;
import io.intercom.android.sdk.m5.ConfigurableIntercomThemeKt;
import io.intercom.android.sdk.m5.components.FooterNoticeKt;
import io.intercom.android.sdk.m5.conversation.ui.components.PushNotificationsBannerKt;
import io.intercom.android.sdk.m5.home.data.HomeCards;
import io.intercom.android.sdk.m5.home.ui.components.NewConversationCardKt;
import io.intercom.android.sdk.m5.home.ui.components.SpacesCardKt;
import io.intercom.android.sdk.m5.home.ui.components.TicketLinksCardKt;
import io.intercom.android.sdk.m5.notification.ChatFullNotificationKt;
import io.intercom.android.sdk.models.Conversation;
import io.intercom.android.sdk.models.OpenMessengerResponse;
import io.intercom.android.sdk.post.PostActivityV2Kt;
import io.intercom.android.sdk.survey.ui.questiontype.files.FileUploadProgressComponentKt;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import lambdas.ModifierContentLambda;

/** Runs one of several merged composable lambda bodies, chosen by {@code a}. */
public final class b_2 implements Function2 {
    public final int a;
    public final Object d;
    public final Object e;
    public final int c;

    /**
     * The argument order (target, arg, changed, kind) differs from the field order. Target goes to
     * d and arg goes to e, which is how most cases cast them back.
     */
    public b_2(Object target, Object arg, int changed, int kind) {
        this.a = kind;
        this.d = target;
        this.e = arg;
        this.c = changed;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        int kind = this.a;
        Composer composer = (Composer) composerInput;
        // Unboxing the second argument means a null here throws NullPointerException before any
        // case runs.
        int intValue = (Integer) flagsInput;
        // Each case casts d and e to the types its target expects, so a kind paired with wrongly
        // typed captures fails with ClassCastException at the cast. Constructors and kinds must
        // therefore stay in step.
        switch (kind) {
            case 0: {
                Collection arg = (Collection) this.e;
                int changed = this.c;
                return DialogHostKt.e((List) this.d, arg, changed, composer, intValue);
            }
            case 1: {
                Function2 arg = (Function2) this.e;
                int changed = this.c;
                return NavBackStackEntryProviderKt.b((SaveableStateHolder) this.d, arg, changed, composer, intValue);
            }
            case 2: {
                Function2 arg = (Function2) this.e;
                int changed = this.c;
                return ConfigurableIntercomThemeKt.a((AppConfig) this.d, arg, changed, composer, intValue);
            }
            case 3: {
                // Case 3 reverses the usual roles: the List sits in d and the String in e, which
                // is the layout the three-argument constructor builds.
                List target = (List) this.d;
                int changed = this.c;
                return FooterNoticeKt.b((String) this.e, target, changed, composer, intValue);
            }
            case 4: {
                Function0 arg = (Function0) this.e;
                int changed = this.c;
                return PushNotificationsBannerKt.b((Function0) this.d, arg, changed, composer, intValue);
            }
            case 5: {
                Function0 arg = (Function0) this.e;
                int changed = this.c;
                return NewConversationCardKt.b((OpenMessengerResponse.NewConversationData.HomeCard) this.d, arg, changed, 
                        composer, intValue);
            }
            case 6: {
                Function1 arg = (Function1) this.e;
                int changed = this.c;
                return SpacesCardKt.a((HomeCards.HomeSpacesData) this.d, arg, changed, composer, intValue);
            }
            case 7: {
                Function1 arg = (Function1) this.e;
                int changed = this.c;
                return TicketLinksCardKt.a((HomeCards.HomeTicketLinksData) this.d, arg, changed, composer, intValue);
            }
            case 8: {
                Context arg = (Context) this.e;
                int changed = this.c;
                return ChatFullNotificationKt.e((Conversation) this.d, arg, changed, composer, intValue);
            }
            case 9: {
                ModifierContentLambda arg = (ModifierContentLambda) this.e;
                int changed = this.c;
                return PostActivityV2Kt.a((Modifier) this.d, arg, changed, composer, intValue);
            }
            // Kind 10, and any value above 9 or below 0, lands here. This branch expects a String
            // in d and a Function0 in e.
            default: {
                Function0 arg = (Function0) this.e;
                int changed = this.c;
                return FileUploadProgressComponentKt.b((String) this.d, arg, changed, composer, intValue);
            }
        }
    }

    /**
     * Shortcut for kind 3. For example, b_2(text, items, 5) stores items in d, text in e and 5 in
     * c. Invoke later calls FooterNoticeKt.b(text, items, 5, composer, flags).
     */
    public b_2(String arg, List target, int changed) {
        this.a = 3;
        this.e = arg;
        this.d = target;
        this.c = changed;
    }
}
