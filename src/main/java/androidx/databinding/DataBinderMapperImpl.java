package androidx.databinding;

/**
 * The mapper DataBindingUtil loads: the app module's (which brings in the trimmer module's and the
 * base adapters') and the music picker's.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new org.obreza.DataBinderMapperImpl());
        addMapper(new org.daldazo.vision.fenriro.DataBinderMapperImpl());
    }
}
