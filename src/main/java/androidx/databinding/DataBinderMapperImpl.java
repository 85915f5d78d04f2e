package androidx.databinding;

/**
 * The app's mapper that the data-binding library loads by this name (the compiler writes it per
 * app): it merges the app's own mapper and, through it, its dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.samsung.android.app.simplesharing.DataBinderMapperImpl());
    }
}
