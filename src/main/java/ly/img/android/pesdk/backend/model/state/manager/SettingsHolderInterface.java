package ly.img.android.pesdk.backend.model.state.manager;

/** Hands out the settings model of a class, made on first use. */
public interface SettingsHolderInterface {
    <T extends StateObservable<?>> T getSettingsModel(Class<T> modelClass);
}
