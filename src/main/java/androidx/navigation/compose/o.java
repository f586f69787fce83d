/*
 * Holds up to five argument objects plus two int flags and, when invoked with a Composer and a
 * Number, passes them to one of eleven functions chosen by the variant fixed at construction. The
 * constructors differ only in the declared types of their parameters and in whether the caller
 * supplies the variant or it is fixed. All of them write into the same five untyped slots and two
 * ints. invoke reads the slots back, casts each to the type its target expects, appends the
 * composer and the unboxed number, and returns whatever the target returns. No field changes after
 * construction, so one instance can be invoked repeatedly with the same captured arguments.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavHostController;

import io.intercom.android.sdk.helpcenter.articles.ArticleViewState;
import io.intercom.android.sdk.helpcenter.articles.ReactionsComponentKt;
import io.intercom.android.sdk.m5.components.EmptyStateKt;
import io.intercom.android.sdk.m5.conversation.states.InputTypeState;
import io.intercom.android.sdk.m5.conversation.ui.components.MediaInputSheetContentKt;
import io.intercom.android.sdk.m5.conversation.ui.components.MessageMetadataKt;
import io.intercom.android.sdk.m5.helpcenter.HelpCenterViewModel;
import io.intercom.android.sdk.m5.helpcenter.ui.HelpCenterScreenKt;
import io.intercom.android.sdk.m5.inbox.InboxViewModel;
import io.intercom.android.sdk.m5.inbox.ui.InboxScreenKt;
import io.intercom.android.sdk.survey.SurveyState;
import io.intercom.android.sdk.survey.model.SurveyData;
import io.intercom.android.sdk.survey.ui.components.SurveyComponentKt;
import io.intercom.android.sdk.survey.ui.models.Answer;
import io.intercom.android.sdk.survey.ui.questiontype.DatePickerQuestionKt;
import io.intercom.android.sdk.ui.component.IntercomButton;
import io.intercom.android.sdk.ui.component.IntercomButtonKt;

import java.util.List;

import functional.UnaryFunction;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import references.FunctionRef;

/** Restart lambda that re-invokes one of several composables, selected by {@code variant}. */
public final class o implements Function2 {
    /**
     * Passed unchanged as the first of the two trailing int arguments of every target, with
     * changedDefault as the second; neither is read anywhere else.
     */
    public final int changed;
    public final int changedDefault;
    /**
     * The five Object slots have no fixed meaning, and their names often do not match their
     * contents: firstCallback holds a Long for variant 4 and a List for variant 5, and modifier
     * holds a Function0 for variant 6 and a UnaryFunction for variant 8.
     */
    public final Object firstCallback;
    public final Object inputState;
    public final Object modifier;
    public final Object secondCallback;
    public final Object state;
    /**
     * Selects the branch in invoke: 0 to 9 each pick their own case, and any other value,
     * including negatives, falls to the IntercomButtonKt.b branch.
     */
    public final int variant;

    /**
     * The caller chooses the variant. The parameter order fits case 0 (NavHostController, String,
     * Modifier, String, UnaryFunction) and case 4 (List, String, Modifier, String, Long). Types
     * are not checked here, so a wrong object fails with ClassCastException only when invoke casts
     * it.
     */
    public o(Object state, String secondCallback, Modifier modifier, String inputState, Object firstCallback, int changed, int changedDefault, int variant) {
        this.variant = variant;
        this.state = state;
        this.secondCallback = secondCallback;
        this.modifier = modifier;
        this.inputState = inputState;
        this.firstCallback = firstCallback;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Also leaves the variant to the caller; its slot order fits case 1 (Modifier, ReactionState,
     * then three Function0) and the default branch (Modifier, Style, String, Integer, Function0),
     * both of which keep a Function0 in firstCallback.
     */
    public o(Modifier modifier, Object state, Object secondCallback, Object inputState, Function0 firstCallback, int changed, int changedDefault, int variant) {
        this.variant = variant;
        this.modifier = modifier;
        this.state = state;
        this.secondCallback = secondCallback;
        this.inputState = inputState;
        this.firstCallback = firstCallback;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Fixes variant 2; state holds an Integer and firstCallback a Function2, in the order
     * EmptyStateKt.b receives them.
     */
    public o(String secondCallback, Modifier modifier, String inputState, Integer state, Function2 firstCallback, int changed, int changedDefault) {
        this.variant = 2;
        this.secondCallback = secondCallback;
        this.modifier = modifier;
        this.inputState = inputState;
        this.state = state;
        this.firstCallback = firstCallback;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Fixes variant 3; state carries a Function0 and inputState the InputTypeState for the
     * MediaInputSheetContentKt.j call.
     */
    public o(Modifier modifier, UnaryFunction firstCallback, Function0 state, UnaryFunction secondCallback, InputTypeState inputState, int changed, int changedDefault) {
        this.variant = 3;
        this.modifier = modifier;
        this.firstCallback = firstCallback;
        this.state = state;
        this.secondCallback = secondCallback;
        this.inputState = inputState;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Fixes variant 5; the view model goes into inputState and the controller into state, the
     * reverse of how case 0 reads state, so slot names give no guide to types.
     */
    public o(HelpCenterViewModel inputState, NavHostController state, String secondCallback, List firstCallback, Modifier modifier, int changed, int changedDefault) {
        this.variant = 5;
        this.inputState = inputState;
        this.state = state;
        this.secondCallback = secondCallback;
        this.firstCallback = firstCallback;
        this.modifier = modifier;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Fixes variant 6; the three Function0 arguments sit in secondCallback, inputState and
     * modifier and reach InboxScreenKt.c in that same order.
     */
    public o(InboxViewModel state, Function0 secondCallback, Function0 inputState, Function0 modifier, UnaryFunction firstCallback, int changed, int changedDefault) {
        this.variant = 6;
        this.state = state;
        this.secondCallback = secondCallback;
        this.inputState = inputState;
        this.modifier = modifier;
        this.firstCallback = firstCallback;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * The caller supplies the variant, and the slot layout fits cases 7 and 8. Case 7 casts state
     * to SurveyState.Content and secondCallback to UnaryFunction. Case 8 keeps state as
     * SurveyState, casts secondCallback to Function0 and casts modifier to UnaryFunction. The
     * stored objects must therefore satisfy the casts of the chosen variant.
     */
    public o(SurveyState state, UnaryFunction firstCallback, FunctionRef secondCallback, UnaryFunction inputState, Object modifier, int changed, int changedDefault, int variant) {
        this.variant = variant;
        this.state = state;
        this.firstCallback = firstCallback;
        this.secondCallback = secondCallback;
        this.inputState = inputState;
        this.modifier = modifier;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    /**
     * Fixes variant 9; inputState receives the Function2 and secondCallback the Answer used by
     * DatePickerQuestionKt.k.
     */
    public o(Modifier modifier, SurveyData.Step.Question.DatePickerQuestionModel state, Answer secondCallback, UnaryFunction firstCallback, Function2 inputState, int changed, int changedDefault) {
        this.variant = 9;
        this.modifier = modifier;
        this.state = state;
        this.secondCallback = secondCallback;
        this.firstCallback = firstCallback;
        this.inputState = inputState;
        this.changed = changed;
        this.changedDefault = changedDefault;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object composerArg, Object changedArg) {
        // Every branch casts composerArg to Composer and unboxes changedArg through
        // Number.intValue, so a null second argument throws before the target runs.
        switch (this.variant) {
            case 0: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return NavHostKt.m((NavHostController) this.state, (String) this.secondCallback, (Modifier) this.modifier, (String) this.inputState, (UnaryFunction) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
            case 1: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return ReactionsComponentKt.a((Modifier) this.modifier, (ArticleViewState.ReactionState) this.state, (Function0) this.secondCallback, (Function0) this.inputState, (Function0) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
            case 2: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return EmptyStateKt.b((String) this.secondCallback, (Modifier) this.modifier, (String) this.inputState, (Integer) this.state, (Function2) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
            case 3: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return MediaInputSheetContentKt.j((Modifier) this.modifier, (UnaryFunction) this.firstCallback, (Function0) this.state, (UnaryFunction) this.secondCallback, (InputTypeState) this.inputState, this.changed, this.changedDefault, composer, intValue);
            }
            case 4: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                // Example: built with variant 4, a List in state, two strings and firstCallback
                // 1000L, this calls MessageMetadataKt.c(list, s1, modifier, s2, 1000L, changed,
                // changedDefault, composer, n), where n is changedArg's int value.
                return MessageMetadataKt.c((List) this.state, (String) this.secondCallback, (Modifier) this.modifier, (String) this.inputState, (Long) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
            case 5: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return HelpCenterScreenKt.d((HelpCenterViewModel) this.inputState, (NavHostController) this.state, (String) this.secondCallback, (List) this.firstCallback, (Modifier) this.modifier, this.changed, this.changedDefault, composer, intValue);
            }
            case 6: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return InboxScreenKt.c((InboxViewModel) this.state, (Function0) this.secondCallback, (Function0) this.inputState, (Function0) this.modifier, (UnaryFunction) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
            case 7: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return SurveyComponentKt.b((SurveyState.Content) this.state, (UnaryFunction) this.firstCallback, (UnaryFunction) this.secondCallback, (UnaryFunction) this.inputState, (Modifier) this.modifier, this.changed, this.changedDefault, composer, intValue);
            }
            case 8: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return SurveyComponentKt.h((SurveyState) this.state, (UnaryFunction) this.firstCallback, (Function0) this.secondCallback, (UnaryFunction) this.inputState, (UnaryFunction) this.modifier, this.changed, this.changedDefault, composer, intValue);
            }
            case 9: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return DatePickerQuestionKt.k((Modifier) this.modifier, (SurveyData.Step.Question.DatePickerQuestionModel) this.state, (Answer) this.secondCallback, (UnaryFunction) this.firstCallback, (Function2) this.inputState, this.changed, this.changedDefault, composer, intValue);
            }
            // Reached for variant 10 and for any unmatched value, so a stray variant such as 42
            // still calls IntercomButtonKt.b and fails on its casts unless the slots happen to
            // hold the expected types.
            default: {
                Composer composer = (Composer) composerArg;
                int intValue = ((Number) changedArg).intValue();
                return IntercomButtonKt.b((Modifier) this.modifier, (IntercomButton.Style) this.state, (String) this.secondCallback, (Integer) this.inputState, (Function0) this.firstCallback, this.changed, this.changedDefault, composer, intValue);
            }
        }
    }
}
