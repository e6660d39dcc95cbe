/*
 * Exposes the preview layout's view id as a public constant.
 */
package app.resources;

import ru.a402d.rawbtprinter.R;

public abstract class ResourceIds {
    public static final int PREVIEW_LAYOUT = R.id.previewLayout;
}
