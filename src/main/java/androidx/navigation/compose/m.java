/*
 * Defers one of three composable calls until invoked with a Composer and an int. Kind 0 calls
 * NavHostKt.l with a controller, graph, modifier, alignment and four slots. Kind 1 calls
 * LongTextQuestionKt.c, and any other kind calls ShortTextQuestionKt.a; both take a modifier,
 * question model, answer, colors, validation error, two Function1 slots and a Function2. Fields h,
 * i, j, k and l are loosely typed so both layouts fit. Fields f and g are the two ints passed
 * through ahead of the composer arguments.
 */
package androidx.navigation.compose;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Alignment;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavGraph;
import androidx.navigation.NavHostController;

import io.intercom.android.sdk.survey.SurveyUiColors;
import io.intercom.android.sdk.survey.ValidationError;
import io.intercom.android.sdk.survey.model.SurveyData;
import io.intercom.android.sdk.survey.ui.models.Answer;
import io.intercom.android.sdk.survey.ui.questiontype.text.LongTextQuestionKt;
import io.intercom.android.sdk.survey.ui.questiontype.text.ShortTextQuestionKt;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/** Runs one of several merged composable lambda bodies, chosen by {@code a}. */
public final class m implements Function2 {
    public final int a;
    public final Modifier c;
    public final Object h;
    public final Object i;
    public final Function1 d;
    public final Object j;
    public final Object k;
    public final Function1 e;
    public final Function l;
    public final int f;
    public final int g;

    /**
     * Always builds kind 0. Slot3 and slot4 go into the loosely typed k and l and are cast back to
     * Function1 in invoke.
     */
    public m(NavHostController navHostController, NavGraph navGraph,
            Modifier modifier, Alignment alignment, Function1 slot1, Function1 slot2,
            Function1 slot3, Function1 slot4, int changedFlags, int defaultFlags) {
        this.a = 0;
        this.h = navHostController;
        this.i = navGraph;
        this.c = modifier;
        this.j = alignment;
        this.d = slot1;
        this.e = slot2;
        this.k = slot3;
        this.l = slot4;
        this.f = changedFlags;
        this.g = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerInput, Object flagsInput) {
        switch (a) {
            case 0: {
                Composer composer = (Composer) composerInput;
                int intValue = (Integer) flagsInput;
                int changedFlags = this.f;
                int defaultFlags = this.g;
                return NavHostKt.l((NavHostController) h, (NavGraph) i, c, (Alignment) j, d, e, (Function1) k, (Function1) l, changedFlags, defaultFlags, composer, intValue);
            }
            // The question branches read k as a ValidationError and l as a Function2, unlike kind
            // 0, which keeps two Function1 slots there.
            case 1: {
                Composer composer = (Composer) composerInput;
                int intValue = (Integer) flagsInput;
                int changedFlags = this.f;
                int defaultFlags = this.g;
                return LongTextQuestionKt.c(c, (SurveyData.Step.Question.LongTextQuestionModel) h, (Answer) i, d, (SurveyUiColors) j, (ValidationError) k, e, (Function2) l, changedFlags, defaultFlags, composer, intValue);
            }
            // Kind 2, and any value other than 0 and 1, renders the short-text question. The model
            // in h must be a ShortTextQuestionModel or the cast fails.
            default: {
                Composer composer = (Composer) composerInput;
                int intValue = (Integer) flagsInput;
                int changedFlags = this.f;
                int defaultFlags = this.g;
                return ShortTextQuestionKt.a(c, (SurveyData.Step.Question.ShortTextQuestionModel) h, (Answer) i, d, (SurveyUiColors) j, (ValidationError) k, e, (Function2) l, changedFlags, defaultFlags, composer, intValue);
            }
        }
    }

    /**
     * Question constructor: kind 1 selects long text, and any other non-zero kind selects short
     * text. Passing 0 would send these values through the navigation branch, where casting a
     * non-null model to NavHostController throws ClassCastException. Example: kind 1 with a
     * LongTextQuestionModel leads to LongTextQuestionKt.c(modifier, model, answer, slot1, colors,
     * validation, slot2, content, changedFlags, defaultFlags, composer, flags).
     */
    public m(Modifier modifier, SurveyData.Step.Question.QuestionModel model,
            Answer answer, Function1 slot1, SurveyUiColors colors, ValidationError validation,
            Function1 slot2, Function2 content, int changedFlags, int defaultFlags, int kind) {
        this.a = kind;
        this.c = modifier;
        this.h = model;
        this.i = answer;
        this.d = slot1;
        this.j = colors;
        this.k = validation;
        this.e = slot2;
        this.l = content;
        this.f = changedFlags;
        this.g = defaultFlags;
    }
}
