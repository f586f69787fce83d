package ly.img.android.pesdk.utils;

/** A list that tells its callbacks about changes. */
public interface IDataSource {
    void addCallback(DataSourceArrayList.Callback callback);

    void removeCallback(DataSourceArrayList.Callback callback);
}
