// Stand-in for the host platform's property description: a property is known by its name.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();

    /** The type that holds the property. */
    default kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getParent() {
        return null;
    }

    /** The name shown for the property ("$captions" of the data file), else its key. */
    default kd.bos.dataentity.entity.LocaleString getDisplayName() {
        return new kd.bos.dataentity.entity.LocaleString(kd.bos.standin.Store.caption(getName()));
    }
}
