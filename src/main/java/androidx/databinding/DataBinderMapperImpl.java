package androidx.databinding;

import app.nativead.databinding.NativeAdDataBinderMapper;

/**
 * What the data-binding plugin generates: the app's mappers merged into one, which DataBindingUtil
 * creates by this name.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        // Both modules' mappers are registered here, so layouts of either module can be bound
        // through DataBindingUtil.
        addMapper(new app.preview.DataBinderMapperImpl());
        addMapper(new NativeAdDataBinderMapper());
    }
}
