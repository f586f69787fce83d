package recorder

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.compose.LifecycleEffectKt
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecycleStartStopEffectScope
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator

import coil.compose.AsyncImagePainter.State.Error
import coil.compose.AsyncImagePainter.State.Loading
import coil.compose.AsyncImagePainter.State.Success

import config.RecordConfig

import io.flutter.plugin.common.MethodChannel
import io.intercom.android.sdk.m5.conversation.ConversationViewModel
import io.intercom.android.sdk.m5.conversation.states.AttributeData
import io.intercom.android.sdk.m5.helpcenter.ui.HelpCenterCollectionDetailsScreenKt
import io.intercom.android.sdk.m5.home.data.SpaceItemType
import io.intercom.android.sdk.m5.home.ui.HomeContentScreenKt
import io.intercom.android.sdk.m5.navigation.ConversationDestinationKt
import io.intercom.android.sdk.survey.ui.models.Answer
import io.intercom.android.sdk.survey.ui.questiontype.choice.MultipleChoiceQuestionKt
import io.intercom.android.sdk.views.compose.TextAttributeCollectorKt

import kotlin.jvm.internal.F_2

import v.f
import v.g_2

/**
 * Single-argument callback whose behaviour is selected by [kind].
 */
internal class CallbackAdapter(val arg1: Any?, val arg2: Any?, val kind: Int, val arg3: Any?) :

Function1<Any?, Any?> {
    /**
     * Each kind expects its own argument types; a wrong type throws ClassCastException at the
     * cast.
     */
    override operator fun invoke(arg0: Any?): Any? = when (kind) {
        7 -> HomeContentScreenKt.g(
            arg1 as Function0<*>,
            arg2 as Function0<*>,
            arg3 as Function0<*>,
            arg0 as SpaceItemType,
        )

        8 -> ConversationDestinationKt.b(
            arg1 as LifecycleOwner,
            arg2 as ConversationViewModel,
            arg3 as Context,
            arg0 as DisposableEffectScope,
        )

        9 -> MultipleChoiceQuestionKt.a(
            arg1 as Answer,
            arg2 as Function1<Any?, Any?>,
            arg3 as String,
            arg0 as String,
        )

        10 -> TextAttributeCollectorKt.g(
            arg1 as AttributeData,
            arg2 as MutableState<*>,
            arg3 as MutableState<*>,
            arg0 as String,
        )

        6 -> HelpCenterCollectionDetailsScreenKt.c(
            arg1 as State<*>,
            arg2 as Function1<Any?, Any?>,
            arg3 as Function1<Any?, Any?>,
            arg0 as LazyListScope,
        )

        3 -> LifecycleEffectKt.e(
            arg1 as LifecycleOwner,
            arg2 as LifecycleStartStopEffectScope,
            arg3 as Function1<Any?, Any?>,
            arg0 as DisposableEffectScope,
        )

        4 -> LifecycleEffectKt.s(
            arg1 as LifecycleOwner,
            arg2 as LifecycleResumePauseEffectScope,
            arg3 as Function1<Any?, Any?>,
            arg0 as DisposableEffectScope,
        )

        1 -> Transformations.e(
            arg1 as Function1<Any?, Any?>,
            arg2 as F_2,
            arg3 as MediatorLiveData<Any?>,
            arg0,
        )

        // Kind 0 starts the session's recorder with the config, then answers the Flutter call with
        // null. The recorder must be non-null, and the reply is sent only if start returns.
        0 -> run {
            (arg1 as RecordingSession).recorder!!.start(arg2 as RecordConfig)
            (arg3 as MethodChannel.Result).success(null)
        }

        5 -> Navigator.b(
            arg1 as Navigator<*>,
            arg2 as NavOptions,
            arg3 as Navigator.Extras,
            arg0 as NavBackStackEntry,
        )

        2 -> LifecycleEffectKt.c(
            arg1 as LifecycleOwner,
            arg2 as Lifecycle.Event,
            arg3 as State<*>,
            arg0 as DisposableEffectScope,
        )

        else -> {
            when (val p = arg0 as g_2) {
                is Loading -> (arg1 as Function1<Any?, Any?>?)
                    ?.invoke(p)

                is Success -> (arg2 as Function1<Any?, Any?>?)
                    ?.invoke(p)

                is Error -> (arg3 as Function1<Any?, Any?>?)
                    ?.invoke(p)

                is f -> {}
            }
            // The fallback branch always returns Unit, whatever the handler returned.
            Unit
        }
    }
}
