// Stand-in for the host platform's property of a field, as a form registers it at run time.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class FieldProp extends DynamicProperty {

    private LocaleString displayName;

    public FieldProp() {
        super(null);
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    /** The property is not stored: the stand-in stores only what the objects hold. */
    public void setDbIgnore(boolean dbIgnore) {
    }

    /** The column of the property: the stand-in has no tables. */
    public void setAlias(String alias) {
    }
}
