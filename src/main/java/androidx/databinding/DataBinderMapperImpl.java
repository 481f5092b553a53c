package androidx.databinding;

/**
 * The app's data-binding mapper, which DataBindingUtil loads by this name (the data-binding
 * compiler generates it). It joins the layout-to-binding mappers of the app and of its UI
 * modules; the app's own mapper and the common UI module's are found by package name (the runtime appends
 * ".DataBinderMapperImpl") when their layouts
 * are first looked up.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.galmetia.uilibgtc.DataBinderMapperImpl());
        addMapper("com.galmetia.common.ui");
        addMapper("com.galmetia.smartclient");
    }
}
