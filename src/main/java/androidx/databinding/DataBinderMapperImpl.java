/*
 * Maps the app's three data-binding layouts to their binding classes, either from a layout id plus
 * the root's tag or from the tag alone, and gives the names of the BR variable ids. A view is
 * bound only when its layout id and its root tag agree, and any other pair yields null.
 */
package androidx.databinding;

import android.view.View;

import app.editor.binding.AttributesFormBindingImpl;
import app.editor.binding.EditorBottomBinding;
import app.editor.binding.EditorFragmentBinding;

import ru.a402d.rawbtprinter.BR;
import ru.a402d.rawbtprinter.R;

/**
 * DataBindingUtil instantiates this class, which the data binding compiler normally generates:
 * it maps the app's data-binding layouts, by layout id and root tag, to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // Inflating fragment_editor gives a root tagged layout/fragment_editor_0, so this returns
        // an EditorFragmentBinding. The same layout id with any other tag falls through to null.
        if (layoutId == R.layout.fragment_editor && "layout/fragment_editor_0".equals(tag)) {
            return new EditorFragmentBinding(component, view);
        }
        if (layoutId == R.layout.fragment_editor_bottom && "layout/fragment_editor_bottom_0".equals(tag)) {
            return new EditorBottomBinding(component, view);
        }
        if (layoutId == R.layout.fragment_print_v2 && "layout/fragment_print_v2_0".equals(tag)) {
            return new AttributesFormBindingImpl(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no layout has a <merge> root
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/fragment_editor_0".equals(tag)) return R.layout.fragment_editor;
        if ("layout/fragment_editor_bottom_0".equals(tag)) return R.layout.fragment_editor_bottom;
        if ("layout/fragment_print_v2_0".equals(tag)) return R.layout.fragment_print_v2;
        // 0 means an unknown tag, since no resource id is 0.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        if (localId == BR._all) return "_all";
        if (localId == BR.attributes) return "attributes";
        if (localId == BR.constant) return "constant";
        return null;
    }
}
