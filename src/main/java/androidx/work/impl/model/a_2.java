/*
 * A single class implements many callback interfaces, and a number fixed in the constructor
 * decides what an instance does in the methods that switch on it. The behaviours include Tink
 * parsing of AES-CMAC and HMAC keys, Firebase registrar version extraction, remote config and
 * messaging task continuations, callbacks for Facebook SDK feature checks, and plain function
 * mappings. Methods without a switch ignore the number, so one instance can serve several
 * interfaces. Choosing a number that suits the interface is left to the caller.
 */
package androidx.work.impl.model;

import app.task.dispatch.FlutterArguments;

import fetch.ImageFetchSetup;
import fetch.ImageFetcher;

import builders.ParametersBuilder;

import coordination.Coordinator;

import android.content.Context;
import android.text.Editable;

import androidx.arch.core.util.Function;
import androidx.work.impl.utils.PreferenceUtils;

import mac.AesCmacProtoConverter;
import mac.AesCmacSettings;
import mac.HmacProtoConverter;
import mac.HmacSettings;
import mac.MacDefaults;

import app.work.callback.WorkModelHolder;

import com.facebook.A_2;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk$GraphRequestCreator;
import com.facebook.GraphRequest$Callback;
import com.facebook.L_2;
import com.facebook.internal.C_2;
import com.facebook.internal.FeatureManager$Callback;
import com.facebook.internal.t_2;
import com.facebook.internal.w_2;
import com.facebook.y_2;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;
import com.google.crypto.tink.internal.e;
import com.google.crypto.tink.internal.s_2;
import com.google.crypto.tink.shaded.protobuf.I_2;
import com.google.crypto.tink.shaded.protobuf.i;
import com.google.crypto.tink.shaded.protobuf.q_2;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.send.DataTransportCrashlyticsReportSender;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigContainer;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.gson.internal.l;
import com.google.gson.internal.m;

import proto.AesCmacKeyData;
import proto.HmacKeyData;
import proto.OutputPrefixKind;

import secrets.ActionType;

import anr.AnrCallback;

import app.callbacks.CrashCallback;

import crash.CrashReporter;

import features.FeatureState;

import json.JsonObject;

import keyfactory.KeyBuilder;

import keys.CryptoKey;
import keys.KeyAccessToken;

import text.StringUtil;

import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.List;

// One object for many callback interfaces; a selects which behaviour each callback runs.
public final class a_2 implements Function, FeatureManager$Callback, e, WorkModelHolder, FacebookSdk$GraphRequestCreator,
        ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter,
        LibraryVersionComponent.VersionExtractor, OnFailureListener, Coordinator, Continuation, SuccessContinuation, m {
    /**
     * Each switching method reads this kind and sends values it does not match to its default
     * branch, so a kind outside an interface's cases still runs that default.
     */
    public final int a;

    public a_2(int i) {
        this.a = i;
    }

    @Override
    public final CryptoKey a(s_2 serializationRegistry) throws GeneralSecurityException {
        // This token is passed to fromBytes when the raw key material is wrapped.
        KeyAccessToken outputPrefixType = KeyAccessToken.instance;
        switch (this.a) {
            case 4:
                // A wrong type URL is thrown before the try block, so it leaves as an
                // IllegalArgumentException and is not turned into a GeneralSecurityException.
                if (!((String) serializationRegistry.a).equals("type.googleapis.com/google.crypto.tink.AesCmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters");
                }
                try {
                    AesCmacKeyData aesCmacKeyProto = AesCmacKeyData.parseFrom((i) serializationRegistry.d, q_2.a());
                    // Only version 0 of the key format is accepted; any other version fails before
                    // any parameters are built.
                    if (aesCmacKeyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    ParametersBuilder parametersBuilder = new ParametersBuilder(18, false);
                    parametersBuilder.keySize = null;
                    parametersBuilder.tagSize = null;
                    // Starts from the default variant, which the record's prefix kind replaces a
                    // few steps later.
                    parametersBuilder.variant = MacDefaults.aesCmacVariant;
                    // The key size is taken from the key bytes themselves; for example, a 32-byte
                    // key value gives a key size of 32.
                    parametersBuilder.setKeySizeBytes(aesCmacKeyProto.getKeyValue().size());
                    int tagSize = aesCmacKeyProto.getParams().getTagSize();
                    // Tag sizes from 10 to 16 inclusive pass: 10 and 16 are accepted, while 9 or
                    // 17 are rejected.
                    if (tagSize < 10 || 16 < tagSize) {
                        throw new GeneralSecurityException(StringUtil.append(tagSize, "Invalid tag size for AesCmacParameters: "));
                    }
                    parametersBuilder.tagSize = tagSize;
                    parametersBuilder.variant = AesCmacProtoConverter.toVariant((OutputPrefixKind) serializationRegistry.f);
                    AesCmacSettings aesCmacSettings = parametersBuilder.build();
                    KeyBuilder keyBuilder = new KeyBuilder(17, (byte) 0);
                    keyBuilder.keyBytes = null;
                    keyBuilder.idRequirement = null;
                    keyBuilder.parameters = aesCmacSettings;
                    // The raw key bytes are wrapped together with the access token, and the id
                    // requirement is copied as the record holds it.
                    keyBuilder.keyBytes = ActionType.fromBytes(aesCmacKeyProto.getKeyValue().f(), outputPrefixType);
                    keyBuilder.idRequirement = (Integer) serializationRegistry.g;
                    return keyBuilder.buildAesCmacKey();
                } catch (I_2 | IllegalArgumentException e) {
                    throw new GeneralSecurityException("Parsing AesCmacKey failed");
                }
            // Every kind except 4 takes this HMAC path.
            default:
                // As in the AES-CMAC path, a wrong URL escapes as an IllegalArgumentException
                // because it is checked outside the try.
                if (!((String) serializationRegistry.a).equals("type.googleapis.com/google.crypto.tink.HmacKey")) {
                    throw new IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey");
                }
                try {
                    HmacKeyData hmacKeyProto = HmacKeyData.parseFrom((i) serializationRegistry.d, q_2.a());
                    if (hmacKeyProto.getVersion() != 0) {
                        throw new GeneralSecurityException("Only version 0 keys are accepted");
                    }
                    FlutterArguments flutterArguments = new FlutterArguments(12, false);
                    flutterArguments.keySize = null;
                    flutterArguments.tagSize = null;
                    flutterArguments.hashType = null;
                    flutterArguments.variant = MacDefaults.hmacVariant;
                    flutterArguments.keySize = hmacKeyProto.getKeyValue().size();
                    // The tag size and hash type are copied from the record's params, and this
                    // method applies no range check to them.
                    flutterArguments.tagSize = hmacKeyProto.getParams().getTagSize();
                    flutterArguments.hashType = HmacProtoConverter.toHashType(hmacKeyProto.getParams().getHash());
                    flutterArguments.variant = HmacProtoConverter.toVariant((OutputPrefixKind) serializationRegistry.f);
                    HmacSettings hmacSettings = flutterArguments.build();
                    KeyBuilder keyBuilder = new KeyBuilder(18, (byte) 0);
                    keyBuilder.keyBytes = null;
                    keyBuilder.idRequirement = null;
                    keyBuilder.parameters = hmacSettings;
                    keyBuilder.keyBytes = ActionType.fromBytes(hmacKeyProto.getKeyValue().f(), outputPrefixType);
                    keyBuilder.idRequirement = (Integer) serializationRegistry.g;
                    return keyBuilder.buildHmacKey();
                } catch (I_2 | IllegalArgumentException e2) {
                    throw new GeneralSecurityException("Parsing HmacKey failed");
                }
        }
    }

    @Override
    public final CornerSize apply(CornerSize input) {
        return MaskableFrameLayout.a(input);
    }

    @Override
    public final int countLength(Editable editable) {
        return TextInputLayout.b(editable);
    }

    @Override
    public final A_2 createPostRequest(AccessToken accessToken, String str, JsonObject data, GraphRequest$Callback callback) {
        String executor = A_2.j;
        return y_2.k(accessToken, str, data, callback);
    }

    @Override
    public final Object e() {
        switch (this.a) {
            case 28:
                return new l(true);
            default:
                return new LinkedHashMap();
        }
    }

    @Override
    public final String extract(Object input) {
        Context appContext = (Context) input;
        switch (this.a) {
            case 16:
                return FirebaseCommonRegistrar.c(appContext);
            case 17:
                return FirebaseCommonRegistrar.b(appContext);
            case 18:
                return FirebaseCommonRegistrar.d(appContext);
            default:
                return FirebaseCommonRegistrar.a(appContext);
        }
    }

    @Override
    public final void onCompleted(boolean success) {
        int i = this.a;
        switch (i) {
            case 2:
                // Kind 2 copies the result into the shared enabled flag in both directions, but
                // skips the update while the crash reporter marks FeatureState as crashing.
                if (!success) {
                    FeatureState featureState = FeatureState.instance;
                    if (!CrashReporter.isCrashing(FeatureState.class)) {
                        try {
                            FeatureState.enabled.set(false);
                        } catch (Throwable th) {
                            // A throwable here goes to the crash reporter instead of reaching the
                            // caller of onCompleted.
                            CrashReporter.handleThrowable(th, FeatureState.class);
                        }
                    }
                } else {
                    FeatureState featureState2 = FeatureState.instance;
                    if (!CrashReporter.isCrashing(FeatureState.class)) {
                        try {
                            FeatureState.enabled.set(true);
                        } catch (Throwable th2) {
                            CrashReporter.handleThrowable(th2, FeatureState.class);
                        }
                    }
                }
                break;
            case 9:
                break;
            case 10:
                // On success, kind 10 registers an image fetcher and then calls C_2.d; any
                // throwable is reported, not thrown.
                if (success && !CrashReporter.isCrashing(ImageFetchSetup.class)) {
                    try {
                        ImageFetcher imageFetcher = new ImageFetcher();
                        C_2.e.add(imageFetcher);
                        C_2.d();
                    } catch (Throwable th3) {
                        CrashReporter.handleThrowable(th3, ImageFetchSetup.class);
                    }
                }
                break;
            case 11:
                if (success) {
                    // Kinds 11, 12 and the default each set one static flag on success, and none
                    // of them clears its flag on failure.
                    com.facebook.t_2.n = true;
                }
                break;
            case 12:
                if (success) {
                    com.facebook.t_2.o_2 = true;
                }
                break;
            default:
                if (success) {
                    com.facebook.t_2.p_2 = true;
                }
                break;
        }
        // Kind 9 does its work only here: when the check succeeds and L_2.c() is also true,
        // callbacks are registered for crash, error and ANR reports.
        if (i == 9 && success && L_2.c()) {
            w_2.a(new CrashCallback(28), t_2.CrashReport);
            w_2.a(new CrashCallback(29), t_2.ErrorReport);
            w_2.a(new AnrCallback(), t_2.AnrReport);
        }
    }

    @Override
    public final void onFailure(Exception exception) {
        FirebaseCrashlytics.a(exception);
    }

    @Override
    public final Task then(Object object) {
        switch (this.a) {
            case 25:
                return FirebaseRemoteConfig.g((ConfigFetchHandler.FetchResponse) object);
            case 26:
                return FirebaseRemoteConfig.d((ConfigContainer) object);
            default:
                return FirebaseRemoteConfig.f((ConfigFetchHandler.FetchResponse) object);
        }
    }

    @Override
    public final Object apply(Object object) {
        switch (this.a) {
            case 0:
                return WorkSpec.a((List) object);
            case 1:
                return PreferenceUtils.a((Long) object);
            case 21:
                return DataTransportCrashlyticsReportSender.a((CrashlyticsReport) object);
            default:
                return ((MessagingClientEventExtension) object).toByteArray();
        }
    }

    @Override
    public final Object then(Task task) {
        switch (this.a) {
            case 22:
                return FcmBroadcastProcessor.d(task);
            default:
                return FcmBroadcastProcessor.c(task);
        }
    }
}
