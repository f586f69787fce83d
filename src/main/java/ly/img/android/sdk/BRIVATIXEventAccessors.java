/*
 * Sets up the photo editor's runtime configuration in two independent parts. When the class is
 * first initialized, its static block merges the accessors maps of twenty-five event-accessor
 * classes into one HashMap keyed by Class, reachable through both public static fields. init takes
 * a settings holder and fills its AssetConfig model with animated, shape and emoticon stickers,
 * text designs, blend modes, fonts, frames, filters and overlays, and sets the theme on its
 * UiConfigTheme model, all in one fixed sequence. initUiStatePanels is a separate entry point that
 * hands a fixed list of classes to UiStatePanels. Because Java runs the static block during class
 * initialization, the merged map is already filled before the body of either method starts.
 */
package ly.img.android.sdk;

import eventaccessors.ActionType;
import eventaccessors.StateModelEventAccessors;
import eventaccessors.LayerEventAccessors;
import eventaccessors.RenderOperationEventAccessors;
import eventaccessors.Coordinator;
import eventaccessors.EventGroupG2;
import eventaccessors.EventGroupH;
import eventaccessors.ValueProvider;
import eventaccessors.EventGroupJ;
import eventaccessors.EventGroupK;
import eventaccessors.EventGroupL;
import eventaccessors.EventGroupM;
import eventaccessors.ImageFetcher;
import eventaccessors.EventGroupO;
import eventaccessors.EventGroupP;
import eventaccessors.EventGroupQ2;
import eventaccessors.EventGroupR2;
import eventaccessors.EventGroupS2;
import eventaccessors.EventGroupT2;
import eventaccessors.EventGroupU2;
import eventaccessors.Scheduler;
import eventaccessors.EventGroupW2;
import eventaccessors.Store;
import eventaccessors.EventGroupY2;
import eventaccessors.LicenseManager;

import app.util2.MethodCallParser;
import assetmodules.ResourceIdsC;
import assetmodules.ResourceIdsD;
import assetmodules.ResourceIdsE;
import assetmodules.ResourceIdsF;
import assetmodules.ResourceIdsG;
import assetmodules.ResourceIdsH;
import assetmodules.ResourceIdsI;
import assetmodules.ResourceIdsJ;
import assetmodules.ResourceIdsK;
import assetmodules.ResourceIdsL;
import assetmodules.ResourceIdsM;
import assetmodules.ResourceIdsN;
import assetmodules.ResourceIdsO;
import assetmodules.ResourceIdsP;
import assetmodules.ResourceIdsQ;
import assetmodules.ResourceIdsR;
import assetmodules.ResourceIdsS;
import assetmodules.ResourceIdsT;
import assetmodules.ResourceIdsU;
import assetmodules.ResourceIdsV;
import assetmodules.ResourceIdsW;
import assetmodules.ResourceIdsX;
import assetmodules.ResourceIdsY;
import assetmodules.ResourceIdsZ;

import uipanels.UiStatePanels;


import java.util.HashMap;

import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetAD1920;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetAncient;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBW;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBleached;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBleachedBlue;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBlueShadows;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBlues;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBreeze;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCelsius;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetChest;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetClassic;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetColorful;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCool;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCottonCandy;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetCreamy;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetEighties;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetElder;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetEvening;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFall;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFixie;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFood;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFridge;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetFront;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetGlam;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetGobblin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetHighCarb;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetHighContrast;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK1;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK2;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetK6;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetKDynamic;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetKeen;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLenin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLitho;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLomo;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLomo100;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetLucid;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetMellow;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetNeat;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetNoGreen;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetOrchid;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPale;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPitched;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPlate;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPola669;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPolaSx;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetPro400;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetQuozi;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSepiahigh;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSettled;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSeventies;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSin;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSoft;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSteel;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSummer;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetSunset;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTender;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTexas;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetTwilight;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetWinter;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetX400;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetBreezy;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetClash;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDeepBlue;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetDesert;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetFrog;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPeach;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetPlum;
import ly.img.android.pesdk.assets.filter.basic.DuotoneFilterAssetSunset;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.filter.FilterAsset;
import ly.img.android.pesdk.backend.frame.CustomPatchFrameAsset;
import ly.img.android.pesdk.backend.frame.FrameImageGroup;
import ly.img.android.pesdk.backend.frame.FrameLayoutMode;
import ly.img.android.pesdk.backend.frame.FrameTileMode;
import ly.img.android.pesdk.backend.model.EventAccessorInterface;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.backend.model.config.BlendModeAsset;
import ly.img.android.pesdk.backend.model.config.FontAsset;
import ly.img.android.pesdk.backend.model.config.FrameAsset;
import ly.img.android.pesdk.backend.model.config.ImageStickerAsset;
import ly.img.android.pesdk.backend.model.config.OverlayAsset;
import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsHolderInterface;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocks;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksCondensed;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignBlocksLight;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrate;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignCelebrateSimple;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidth;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignEqualWidthFat;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMasked;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedBadge;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubble;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMaskedSpeechBubbleComic;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignMultiline;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignParticles;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignRotated;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignSunshine;
import ly.img.android.pesdk.backend.text_design.layout.TextDesignWatercolor;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignBlocksLight_V3_5_0;
import ly.img.android.pesdk.backend.text_design.layout.legacy.TextDesignSunshine_V3_5_0;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;

/**
 * All members are static, so nothing is tied to an instance and every caller in the same class
 * loader sees the same two fields. The JVM runs the static block at most once per class loader. If
 * it throws, the first use of the class fails with ExceptionInInitializerError, and every later
 * attempt to use the class in that loader fails with NoClassDefFoundError, so a problem in any
 * merged group disables both init and initUiStatePanels as well.
 */
public class BRIVATIXEventAccessors {

    /**
     * Typed view of the merged accessor table: each key is a Class and each value is the
     * EventAccessorInterface from the last group merged for that key in the static block. The
     * field is public, static and non-final, so any code can read it, change its entries or
     * replace it. HashMap does no locking of its own, so code that changes the map while other
     * threads read it has to supply its own synchronization.
     */
    public static HashMap<Class<?>, EventAccessorInterface> typedEventWrapper;
    /**
     * Points at the very same map object as typedEventWrapper but is declared as Object, so code
     * that reads it must cast back to a map before looking anything up. An entry added or removed
     * through either field shows up through the other, because one HashMap sits behind both.
     * Reassigning only one of the two fields later would break that link, and readers of the other
     * field would keep seeing the old map.
     */
    public static Object eventWrapper;

    /**
     * Not called by the static block or by init; a caller has to run it separately. Every class in
     * the list, including MethodCallParser alongside the ResourceIds classes, is handed to
     * UiStatePanels.register one at a time in exactly this order. Calling the method again hands
     * each class over again, but UiStatePanels keeps each class once.
     */
    public static void initUiStatePanels() {
        // No step here catches exceptions. If register throws for one class, the method stops
        // there: the classes before it stay handed over and the classes after it in the list are
        // never passed in. The Class literals do not by themselves initialize the classes they
        // name, so any static code in those classes runs only when register, or something it
        // calls, first uses them.
        UiStatePanels.register(ResourceIdsY.class);
        UiStatePanels.register(ResourceIdsU.class);
        UiStatePanels.register(ResourceIdsL.class);
        // ResourceIdsG, K, D, I, E, C, O, H, J and F are registered here, but init never reads
        // their ids. The other ResourceIds classes are touched in init in the same relative order
        // they have in this list: Y, U, L, Q, N, R, S, Z, V, P, W, T, X and finally M. Keep both
        // sequences in step when inserting or moving a class, so the two entry points go on
        // agreeing on that order.
        UiStatePanels.register(ResourceIdsG.class);
        UiStatePanels.register(ResourceIdsQ.class);
        UiStatePanels.register(ResourceIdsN.class);
        UiStatePanels.register(ResourceIdsK.class);
        UiStatePanels.register(ResourceIdsD.class);
        UiStatePanels.register(ResourceIdsI.class);
        UiStatePanels.register(ResourceIdsE.class);
        UiStatePanels.register(ResourceIdsC.class);
        UiStatePanels.register(ResourceIdsR.class);
        UiStatePanels.register(ResourceIdsS.class);
        UiStatePanels.register(ResourceIdsO.class);
        // MethodCallParser is the only entry that comes from app.util2 rather than assetmodules.
        // It gets the same single register call as its neighbours, and it sits between
        // ResourceIdsO and ResourceIdsZ, so moving it changes which ResourceIds classes are handed
        // over before it.
        UiStatePanels.register(MethodCallParser.class);
        UiStatePanels.register(ResourceIdsZ.class);
        UiStatePanels.register(ResourceIdsV.class);
        UiStatePanels.register(ResourceIdsP.class);
        UiStatePanels.register(ResourceIdsH.class);
        UiStatePanels.register(ResourceIdsW.class);
        UiStatePanels.register(ResourceIdsT.class);
        UiStatePanels.register(ResourceIdsX.class);
        UiStatePanels.register(ResourceIdsM.class);
        UiStatePanels.register(ResourceIdsJ.class);
        // ResourceIdsF is the last class handed over. A class appended below this line would be
        // registered after every current entry.
        UiStatePanels.register(ResourceIdsF.class);
    }





    static {
        // The parenthesised assignment stores a new raw HashMap in eventWrapper and evaluates to
        // that same reference. The raw (HashMap) cast then lets Java assign it to the generic
        // typedEventWrapper with only an unchecked warning. Both fields therefore start out
        // holding one empty map before any group is merged. Splitting this into two separate
        // constructions would leave eventWrapper empty, while all the entries merged below went
        // only into typedEventWrapper.
        typedEventWrapper = (HashMap) (eventWrapper = new HashMap());
        // Groups are merged one after another with putAll, which copies every entry of the source
        // map and overwrites any key already present. For a Class supplied by more than one group,
        // the group merged later wins. For example, if EventGroupY2 here and ImageFetcher on the
        // last line both mapped the same Class, the value from ImageFetcher would remain.
        // Reordering these lines can change which accessor a Class resolves to, even though the
        // set of keys stays the same.
        typedEventWrapper.putAll(EventGroupY2.accessors);
        typedEventWrapper.putAll(EventGroupM.accessors);
        // Each X.accessors read is a field access on a class other than this one. It triggers X's
        // own class initialization the first time, nested inside this static block, so the group
        // classes initialize in the order of these lines. HashMap.putAll throws
        // NullPointerException when given null, so each accessors field must already hold a map by
        // the time its line runs. Otherwise this class's initialization fails, with the effects
        // noted on the class.
        typedEventWrapper.putAll(ValueProvider.accessors);
        typedEventWrapper.putAll(EventGroupQ2.accessors);
        typedEventWrapper.putAll(EventGroupU2.accessors);
        typedEventWrapper.putAll(Store.accessors);
        typedEventWrapper.putAll(EventGroupO.accessors);
        typedEventWrapper.putAll(EventGroupK.accessors);
        typedEventWrapper.putAll(EventGroupS2.accessors);
        typedEventWrapper.putAll(EventGroupH.accessors);
        typedEventWrapper.putAll(ActionType.accessors);
        typedEventWrapper.putAll(EventGroupJ.accessors);
        typedEventWrapper.putAll(RenderOperationEventAccessors.accessors);
        // As with every group here, putAll copies the entries as they stand at this moment.
        // Entries that StateModelEventAccessors adds to its own accessors map after this block has
        // run are not carried over into the merged map.
        typedEventWrapper.putAll(StateModelEventAccessors.accessors);
        typedEventWrapper.putAll(Scheduler.accessors);
        typedEventWrapper.putAll(EventGroupT2.accessors);
        typedEventWrapper.putAll(EventGroupR2.accessors);
        typedEventWrapper.putAll(LicenseManager.accessors);
        typedEventWrapper.putAll(EventGroupP.accessors);
        typedEventWrapper.putAll(EventGroupW2.accessors);
        typedEventWrapper.putAll(EventGroupL.accessors);
        typedEventWrapper.putAll(LayerEventAccessors.accessors);
        typedEventWrapper.putAll(Coordinator.accessors);
        typedEventWrapper.putAll(EventGroupG2.accessors);
        // ImageFetcher is merged last, so its entries take precedence over any earlier group's
        // entry for the same Class. After this block nothing in the class writes to the map again.
        // Any later change has to come from code that reached the map through one of the two
        // public fields, because the map is created here and stored nowhere else.
        typedEventWrapper.putAll(ImageFetcher.accessors);
    }

    public static void init(Object holder) {
    // The holder parameter is declared as Object and narrowed here, so a holder that does not
    // implement SettingsHolderInterface fails with ClassCastException before any asset is added. A
    // null holder passes the cast, because casting null always succeeds, and then fails with
    // NullPointerException at the first getSettingsModel call. No step in init catches exceptions
    // or undoes earlier steps: an exception partway through leaves everything added before it in
    // place and skips everything after it.
    SettingsHolderInterface settingsHolder = ((SettingsHolderInterface) holder);
    // Reading ResourceIdsY.id initializes ResourceIdsY if that has not happened yet, as Java
    // requires for a static field read, unless id is a compile-time constant, in which case the
    // compiler inlines the value and the class is not touched. The reads of ResourceIds ids are
    // interleaved with the asset additions, so any such class initialization happens at this point
    // in the sequence, before the assets that follow.
    int idY = ResourceIdsY.id;
    int idU = ResourceIdsU.id;
    int idL = ResourceIdsL.id;
    // Every statement in init fetches the AssetConfig model afresh through getSettingsModel
    // instead of keeping it in a local variable, so each add goes to whatever model the holder
    // returns at that moment. Each sticker row pairs a string id with an Android drawable resource
    // id from the generated R class of the animated sticker package. Here the string equals the
    // drawable's field name, so renaming a drawable means changing both the resource reference and
    // the id string. NO_OPTIONS is the mode used for these and for the emoticon stickers further
    // down.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_camera", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_camera, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_clouds", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_clouds, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_coffee", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_coffee, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    // Calling init a second time on the same holder passes every asset in this method to its map
    // again, with the same ids. Whether a repeated id replaces the earlier entry or sits beside it
    // is decided by the asset map, not by anything here.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_fire", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_fire, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_flower", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_flower, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_gift", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_gift, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_heart", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_heart, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_movie_clap", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_movie_clap, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_rainbow", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_rainbow, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_stars", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_stars, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_sun", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_sun, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_animated_thumbs_up", ly.img.android.pesdk.assets.sticker.animated.R.drawable.brivatix_sticker_animated_thumbs_up, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    // ResourceIdsQ is read between the animated stickers and the text designs. Under the Java rule
    // noted at the first id read, this is where ResourceIdsQ's own static initialization would
    // take place.
    int idQ = ResourceIdsQ.id;
    // Unlike the other rows, the eighteen text designs go through a single addAsset call with an
    // AbstractAsset array, so no target map is named and where each one is stored is left to
    // AssetConfig. The array holds the current layouts and two classes from the layout.legacy
    // package, TextDesignBlocksLight_V3_5_0 and TextDesignSunshine_V3_5_0, next to their current
    // counterparts. All eighteen objects are built before the call, so a constructor that throws
    // stops init with none of them added.
    settingsHolder.getSettingsModel(AssetConfig.class).addAsset(new AbstractAsset[]{new TextDesignBlocks(), new TextDesignBlocksCondensed(), new TextDesignBlocksLight(), new TextDesignBlocksLight_V3_5_0(), new TextDesignCelebrate(), new TextDesignCelebrateSimple(), new TextDesignEqualWidth(), new TextDesignEqualWidthFat(), new TextDesignMasked(), new TextDesignMaskedBadge(), new TextDesignMaskedSpeechBubble(), new TextDesignMaskedSpeechBubbleComic(), new TextDesignMultiline(), new TextDesignParticles(), new TextDesignRotated(), new TextDesignSunshine(), new TextDesignSunshine_V3_5_0(), new TextDesignWatercolor()});
    int idN = ResourceIdsN.id;
    // Each blend-mode asset takes its id from the enum constant's own getId, so the asset id
    // changes along with the enum and cannot drift from the mode it wraps. Nine modes are
    // registered: NORMAL, SCREEN, DARKEN, LIGHTEN, OVERLAY, MULTIPLY, COLOR_BURN, HARD_LIGHT and
    // SOFT_LIGHT.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.NORMAL).getId(), BlendMode.NORMAL));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.SCREEN).getId(), BlendMode.SCREEN));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.DARKEN).getId(), BlendMode.DARKEN));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.LIGHTEN).getId(), BlendMode.LIGHTEN));
    // OVERLAY, together with LIGHTEN, SCREEN and MULTIPLY, is also passed directly to the overlay
    // assets at the end of init. Those overlays hold the enum value itself rather than one of
    // these BlendModeAsset objects.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.OVERLAY).getId(), BlendMode.OVERLAY));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.MULTIPLY).getId(), BlendMode.MULTIPLY));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.COLOR_BURN).getId(), BlendMode.COLOR_BURN));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.HARD_LIGHT).getId(), BlendMode.HARD_LIGHT));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(BlendModeAsset.class).add(new BlendModeAsset((BlendMode.SOFT_LIGHT).getId(), BlendMode.SOFT_LIGHT));
    // A FontAsset row pairs an id with a path under "fonts/". The path names the actual file, so
    // its extension has to match that file: most rows use .ttf, while some, such as the
    // handycheera and montserrat rows, use .otf. The id and the file name agree on some rows and
    // differ on others, so the path, not the id, decides which typeface an id loads.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_abril_fatface_regular", "fonts/brivatix_font_abril_fatface_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_allison_regular", "fonts/brivatix_font_allison_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_handycheera_regular", "fonts/brivatix_font_handycheera_regular.otf"));
    // Several ids in this block point at a font file that also backs another id. Here
    // hello_sunshine, hello_sunshine_italic and, further down, wolesbro all load
    // brivatix_font_cookie_regular.ttf. Renaming or removing a shared file breaks every id that names
    // it, not just the one whose name matches.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_hello_sunshine", "fonts/brivatix_font_cookie_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_hello_sunshine_italic", "fonts/brivatix_font_cookie_regular.ttf"));
    // The hello_sunshine_marker id loads brivatix_font_permanent_marker.ttf. The same file is
    // later registered under its own id, brivatix_font_permanent_marker, and again under
    // brivatix_font_gagalin_regular, so three ids share that one file.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_hello_sunshine_marker", "fonts/brivatix_font_permanent_marker.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_montserrat_light", "fonts/brivatix_font_montserrat_light.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_ostrich_sans_heavy", "fonts/brivatix_font_ostrich_sans_heavy.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_roboto_black", "fonts/brivatix_font_roboto_black.ttf"));
    // brivatix_font_roboto_light.ttf is registered here under its own name and again below under
    // brivatix_font_panton_light_caps. brivatix_font_roboto_black.ttf on the line above is shared
    // the same way with brivatix_font_panton_black_caps.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_roboto_light", "fonts/brivatix_font_roboto_light.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_petit_formal_script", "fonts/brivatix_font_petit_formal_script.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_rasa_500", "fonts/brivatix_font_rasa_500.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_rasa_regular", "fonts/brivatix_font_rasa_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_sue_ellen_francisco", "fonts/brivatix_font_sue_ellen_francisco.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_ultra", "fonts/brivatix_font_ultra.ttf"));
    // The cookie_regular id is added only after the two hello_sunshine ids that already load its
    // file. The file is therefore referenced before it has an id of its own, and this row is not
    // what makes the earlier rows work: each FontAsset carries its own path.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_cookie_regular", "fonts/brivatix_font_cookie_regular.ttf"));
    // Four ids in a row reuse files that already back an id above: panton_black_caps loads
    // roboto_black, panton_light_caps loads roboto_light, summer_font_light loads
    // sue_ellen_francisco, and amberlight loads allison_regular. None of these ids has a file
    // named after it.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_panton_black_caps", "fonts/brivatix_font_roboto_black.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_panton_light_caps", "fonts/brivatix_font_roboto_light.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_summer_font_light", "fonts/brivatix_font_sue_ellen_francisco.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_amberlight", "fonts/brivatix_font_allison_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_wolesbro", "fonts/brivatix_font_cookie_regular.ttf"));
    // Shape stickers use COLORIZED_STICKER, while the animated stickers above and the emoticons
    // below use NO_OPTIONS. Changing the mode on a row changes that sticker's ImageStickerAsset
    // option mode and nothing else in this method. Their drawables come from the generated R class
    // of the shapes sticker package rather than the animated one.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_01", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_01, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_04", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_04, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_12", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_12, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_06", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_06, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_13", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_13, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_36", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_36, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_08", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_08, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_11", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_11, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_35", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_35, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_28", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_28, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_32", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_32, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_15", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_15, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_20", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_20, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_18", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_18, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_badge_19", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_badge_19, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    // The badge numbers run out of sequence (01, 04, 12, 06, 13, 36, ...), and the arrows and
    // sprays follow with sprays as 01, 04, 03. Nothing in this method sorts them, so the line
    // order is exactly the order in which add receives these stickers.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_arrow_02", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_arrow_02, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_arrow_03", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_arrow_03, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_spray_01", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_spray_01, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_spray_04", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_spray_04, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_shapes_spray_03", ly.img.android.pesdk.assets.sticker.shapes.R.drawable.brivatix_sticker_shapes_spray_03, ImageStickerAsset.OPTION_MODE.COLORIZED_STICKER));
    // The drawable names show how the four FrameImageGroup arguments are laid out: first the top
    // image, then top_left, left and bottom_left, then top_right, right and bottom_right, and last
    // the bottom image. The one-image groups carry a single tile mode, and the three-image groups
    // carry one mode given between the middle and end images. This frame differs from the three
    // below in three ways: it uses FrameLayoutMode.HorizontalInside, it uses FrameTileMode.Repeat
    // for its top and bottom, and its trailing float is 0.075f rather than 0.1f.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class).add(new FrameAsset("brivatix_frame_dia", new CustomPatchFrameAsset(FrameLayoutMode.HorizontalInside, new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_top), FrameTileMode.Repeat), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_top_left), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_left), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_bottom_left)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_top_right), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_right), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_bottom_right)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_dia_bottom), FrameTileMode.Repeat)), 0.075f));
    // The art_decor frame uses the same four-group layout as the dia frame, but with
    // VerticalInside and FrameTileMode.Stretch on every group, and 0.1f as the last argument. Each
    // ImageSource.create call receives a drawable id from the generated R class of the basic frame
    // package, so a missing drawable stops the build at compile time rather than at run time.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class).add(new FrameAsset("brivatix_frame_art_decor", new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside, new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_top), FrameTileMode.Stretch), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_top_left), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_left), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_bottom_left)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_top_right), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_right), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_bottom_right)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_art_decor_bottom), FrameTileMode.Stretch)), 0.1f));
    // black_passepartout repeats the art_decor settings exactly, with VerticalInside, Stretch on
    // all four groups and 0.1f, and differs only in its id and the nine drawables it names.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class).add(new FrameAsset("brivatix_frame_black_passepartout", new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside, new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_top), FrameTileMode.Stretch), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_top_left), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_left), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_bottom_left)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_top_right), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_right), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_bottom_right)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_black_passepartout_bottom), FrameTileMode.Stretch)), 0.1f));
    // wood_passepartout is built the same way as black_passepartout. It is the last custom frame:
    // the NONE_FRAME entry is added only after ResourceIdsM.register runs, further down, so any
    // frame that register adds would land between this row and NONE_FRAME.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class).add(new FrameAsset("brivatix_frame_wood_passepartout", new CustomPatchFrameAsset(FrameLayoutMode.VerticalInside, new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_top), FrameTileMode.Stretch), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_top_left), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_left), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_bottom_left)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_top_right), ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_right), FrameTileMode.Stretch, ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_bottom_right)), new FrameImageGroup(ImageSource.create(ly.img.android.pesdk.assets.frame.basic.R.drawable.brivatix_frame_wood_passepartout_bottom), FrameTileMode.Stretch)), 0.1f));
    // A second run of fonts starts here, after the frames. Its first seven rows each load a file
    // named after their own id, and the rows that follow reuse those files.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_open_sans_bold", "fonts/brivatix_font_open_sans_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_bungee_inline", "fonts/brivatix_font_bungee_inline.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_outfit_bold", "fonts/brivatix_font_outfit_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_lexend_bold", "fonts/brivatix_font_lexend_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_permanent_marker", "fonts/brivatix_font_permanent_marker.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_roboto_black_italic", "fonts/brivatix_font_roboto_black_italic.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_roboto_light_italic", "fonts/brivatix_font_roboto_light_italic.ttf"));
    // Five ids here reuse files registered just above: intro_inline loads bungee_inline,
    // panton_black_italic_caps loads roboto_black_italic, panton_light_italic_caps loads
    // roboto_light_italic, galano_grotesque_bold loads lexend_bold, and campton_bold loads
    // outfit_bold. Deleting one of those files breaks both its own id and the alias.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_intro_inline", "fonts/brivatix_font_bungee_inline.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_panton_black_italic_caps", "fonts/brivatix_font_roboto_black_italic.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_panton_light_italic_caps", "fonts/brivatix_font_roboto_light_italic.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_galano_grotesque_bold", "fonts/brivatix_font_lexend_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_campton_bold", "fonts/brivatix_font_outfit_bold.ttf"));
    // ResourceIdsR and then ResourceIdsS are read here, just before the theme is set, which keeps
    // the same relative order the two classes have in initUiStatePanels.
    int idR = ResourceIdsR.id;
    int idS = ResourceIdsS.id;
    // This is the only statement in init that targets a model other than AssetConfig. It sets the
    // UiConfigTheme to a style resource from the generated R class of the pesdk.ui package. It
    // runs after every sticker, text design, blend mode, frame and font added above, so an
    // exception earlier in init leaves the theme unset, and an exception here stops every asset
    // after this line from being added.
    settingsHolder.getSettingsModel(UiConfigTheme.class).setTheme(ly.img.android.pesdk.ui.R.style.Theme_Brivatix);
    // The third run of fonts: the rows up to the vt323 line each load a file named after their own
    // id, mixing .otf (aleo_bold, ostrich_sans_black, lobster, ostrich_sans_bold) with .ttf.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_aleo_bold", "fonts/brivatix_font_aleo_bold.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_ostrich_sans_black", "fonts/brivatix_font_ostrich_sans_black.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_amaticsc", "fonts/brivatix_font_amaticsc.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_sancreek", "fonts/brivatix_font_sancreek.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_kumar_one_outline", "fonts/brivatix_font_kumar_one_outline.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_fira_sans_regular", "fonts/brivatix_font_fira_sans_regular.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_nixie_one", "fonts/brivatix_font_nixie_one.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_lobster", "fonts/brivatix_font_lobster.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_molle", "fonts/brivatix_font_molle.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_ostrich_sans_bold", "fonts/brivatix_font_ostrich_sans_bold.otf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_oswald_semi_bold", "fonts/brivatix_font_oswald_semi_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_codystar", "fonts/brivatix_font_codystar.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_poppins", "fonts/brivatix_font_poppins.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_trash_hand", "fonts/brivatix_font_trash_hand.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_archivo_black", "fonts/brivatix_font_archivo_black.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_carter_one", "fonts/brivatix_font_carter_one.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_krona_one", "fonts/brivatix_font_krona_one.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_monoton", "fonts/brivatix_font_monoton.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_notable", "fonts/brivatix_font_notable.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_palanquin_dark_semi_bold", "fonts/brivatix_font_palanquin_dark_semi_bold.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_stint_ultra_expanded", "fonts/brivatix_font_stint_ultra_expanded.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_yeseva_one", "fonts/brivatix_font_yeseva_one.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_vt323", "fonts/brivatix_font_vt323.ttf"));
    // The last six font ids all borrow files that already back another id: bernier_regular loads
    // sancreek, cheque_regular loads kumar_one_outline, gagalin_regular loads permanent_marker,
    // hagin_caps_thin loads nixie_one, nexa_script loads molle, and perfograma loads codystar.
    // After this line no further fonts are added in init.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_bernier_regular", "fonts/brivatix_font_sancreek.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_cheque_regular", "fonts/brivatix_font_kumar_one_outline.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_gagalin_regular", "fonts/brivatix_font_permanent_marker.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_hagin_caps_thin", "fonts/brivatix_font_nixie_one.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_nexa_script", "fonts/brivatix_font_molle.ttf"));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FontAsset.class).add(new FontAsset("brivatix_font_perfograma", "fonts/brivatix_font_codystar.ttf"));
    // ResourceIdsZ, V and P are read in the same relative order they have in initUiStatePanels,
    // immediately before the emoticon stickers.
    int idZ = ResourceIdsZ.id;
    int idV = ResourceIdsV.id;
    int idP = ResourceIdsP.id;
    // Emoticon stickers take their drawables from the generated R class of the emoticons sticker
    // package and use NO_OPTIONS. As with the other sticker groups, the id string equals the
    // drawable field name on every row, so a typo in either one does not cause a compile error in
    // the id string itself, only in the resource reference.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_grin", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_grin, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_laugh", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_laugh, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_smile", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_smile, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_wink", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_wink, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_tongue_out_wink", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_tongue_out_wink, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_angel", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_angel, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_kisses", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_kisses, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_loving", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_loving, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_kiss", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_kiss, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_wave", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_wave, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_nerd", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_nerd, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_cool", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_cool, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_blush", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_blush, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_duckface", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_duckface, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_furious", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_furious, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_angry", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_angry, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_steaming_furious", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_steaming_furious, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_sad", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_sad, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_anxious", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_anxious, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_cry", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_cry, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_sobbing", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_sobbing, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_loud_cry", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_loud_cry, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_wide_grin", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_wide_grin, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_impatient", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_impatient, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_tired", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_tired, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_asleep", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_asleep, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_sleepy", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_sleepy, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_deceased", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_deceased, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    // The emoticon rows carry no grouping of their own; they simply follow one another, and this
    // run continues without a break until the chicken row. Inserting a new emoticon at a different
    // place changes only where add receives it.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_attention", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_attention, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_question", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_question, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_not_speaking_to_you", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_not_speaking_to_you, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_sick", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_sick, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_pumpkin", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_pumpkin, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_boxer", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_boxer, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_idea", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_idea, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_smoking", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_smoking, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_beer", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_beer, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_skateboard", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_skateboard, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_guitar", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_guitar, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_music", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_music, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_sunbathing", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_sunbathing, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_hippie", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_hippie, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_humourous", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_humourous, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_hitman", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_hitman, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_harry_potter", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_harry_potter, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_business", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_business, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_batman", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_batman, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_skull", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_skull, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_ninja", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_ninja, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_masked", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_masked, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_alien", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_alien, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_wrestler", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_wrestler, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_devil", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_devil, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_star", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_star, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_baby_chicken", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_baby_chicken, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_rabbit", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_rabbit, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_pig", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_pig, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(ImageStickerAsset.class).add(new ImageStickerAsset("brivatix_sticker_emoticons_chicken", ly.img.android.pesdk.assets.sticker.emoticons.R.drawable.brivatix_sticker_emoticons_chicken, ImageStickerAsset.OPTION_MODE.NO_OPTIONS));
    // ResourceIdsW and ResourceIdsT are read between the emoticons and the filters, again keeping
    // their relative order from initUiStatePanels.
    int idW = ResourceIdsW.id;
    int idT = ResourceIdsT.id;
    // The "no filter" entry, FilterAsset.NONE_FILER as the library spells it, is a shared constant
    // rather than a new object, and it is added before any real filter. Frames and overlays treat
    // their "none" entries differently: NONE_FRAME follows the custom frames, while NONE_BACKDROP,
    // like NONE_FILER, comes first in its group.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(FilterAsset.NONE_FILER);
    // The eight duotone filters come before all the color filters, in alphabetical order from
    // Breezy to Sunset. Each row creates a new instance with its no-argument constructor, so
    // calling init again creates fresh filter objects instead of reusing these.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetBreezy());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetClash());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetDeepBlue());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetDesert());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetFrog());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetPeach());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetPlum());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new DuotoneFilterAssetSunset());
    // Sixty-one color filters follow, in nearly alphabetical order from AD1920 to X400. The
    // duotone Sunset filter above and the ColorFilterAssetSunset filter further down are different
    // classes, both registered.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetAD1920());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetAncient());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBleached());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBleachedBlue());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBlues());
    // BlueShadows comes after Blues, and BW comes after Breeze two lines below, so the sequence is
    // not a strict case-insensitive sort. Because nothing here sorts the rows, the written order
    // is the order in which add receives them.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBlueShadows());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBreeze());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetBW());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetCelsius());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetChest());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetClassic());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetColorful());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetCool());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetCottonCandy());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetCreamy());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetEighties());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetElder());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetEvening());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetFall());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetFixie());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetFood());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetFridge());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetFront());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetGlam());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetGobblin());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetHighCarb());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetHighContrast());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetK1());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetK2());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetK6());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetKDynamic());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetKeen());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetLenin());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetLitho());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetLomo());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetLomo100());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetLucid());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetMellow());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetNeat());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetNoGreen());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetOrchid());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPale());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPitched());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPlate());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPola669());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPolaSx());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetPro400());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetQuozi());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSepiahigh());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSettled());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSeventies());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSin());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSoft());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSteel());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSummer());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetSunset());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetTender());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetTexas());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetTwilight());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetWinter());
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FilterAsset.class).add(new ColorFilterAssetX400());
    // ResourceIdsX is read after the last filter, the last plain id read in init before
    // ResourceIdsM is handed the holder.
    int idX = ResourceIdsX.id;
    // ResourceIdsM is not just read like the other ResourceIds classes: its register method
    // receives the settings holder after the filters and before NONE_FRAME and the overlays.
    // Whatever it adds therefore lands between those two groups. If it throws, NONE_FRAME,
    // NONE_BACKDROP and all six overlays are left out, while everything added before this line
    // stays.
    ResourceIdsM.register(settingsHolder);
    // NONE_FRAME is a shared constant added after the four custom frames, the reverse of the
    // filter and overlay groups, where the "none" entry comes first.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(FrameAsset.class).add(FrameAsset.NONE_FRAME);
    // NONE_BACKDROP is the first entry passed to the overlay map, ahead of the six drawable
    // overlays that follow.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(OverlayAsset.NONE_BACKDROP);
    // An OverlayAsset row takes an id, a drawable from the generated R class of the basic overlay
    // package, a BlendMode and a float that is 1.0f on all six rows. The modes used here are
    // LIGHTEN for golden, SCREEN for lightleak1, OVERLAY for rain and vintage, and MULTIPLY for
    // mosaic and paper. All four modes are among the nine wrapped as BlendModeAsset earlier in
    // init.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_golden", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_golden, BlendMode.LIGHTEN, 1.0f));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_lightleak1", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_lightleak1, BlendMode.SCREEN, 1.0f));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_rain", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_rain, BlendMode.OVERLAY, 1.0f));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_mosaic", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_mosaic, BlendMode.MULTIPLY, 1.0f));
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_paper", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_paper, BlendMode.MULTIPLY, 1.0f));
    // This is the final statement of init. Once it returns, every group has been added in the
    // order written, and the theme was set partway through. Nothing is returned; the effects exist
    // only in the holder's settings models.
    settingsHolder.getSettingsModel(AssetConfig.class).getAssetMap(OverlayAsset.class).add(new OverlayAsset("brivatix_overlay_vintage", ly.img.android.pesdk.assets.overlay.basic.R.drawable.brivatix_overlay_vintage, BlendMode.OVERLAY, 1.0f));
  }
}
