/*
 * Abstract base for a data binding that keeps the AttributesString and Constant variables for
 * subclasses to read when they rebind, and requires subclasses to provide an attributes setter.
 */
package app.editor.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import jalvivia.api.Constant;
import jalvivia.api.attributes.AttributesString;

public abstract class EditorBaseBinding extends ViewDataBinding
{
    protected AttributesString attributes;
    protected Constant constant;

    protected EditorBaseBinding(Object bindingComponent, View root, int localFieldCount)
    {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setAttributes(AttributesString attrString);
}
