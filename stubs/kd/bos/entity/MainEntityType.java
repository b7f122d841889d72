// Stand-in for the host platform's type of a bill or form entity: the type the store gives each entity.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.Store;

public class MainEntityType extends EntityType {

    public MainEntityType(String name) {
        super(name);
    }

    /** The entity's name as the data file's "$captions" declare it, else its key. */
    public LocaleString getDisplayName() {
        return new LocaleString(Store.caption(getName()));
    }
}
