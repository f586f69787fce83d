package androidx.databinding;

/**
 * The app's root data-binding mapper, which DataBindingUtil loads by this name: it joins the
 * mappers of the app's modules that use data binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new org.daldazo.vision.fenriro.DataBinderMapperImpl());
  }
}
