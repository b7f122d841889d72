// Stand-in for the host platform's property of a date field: its format shows a time only where a value had one.
package kd.bos.entity.property;

import java.text.SimpleDateFormat;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateTimeProp extends DynamicProperty {

    private boolean withTime;

    public DateTimeProp(String name, DynamicObjectType parent) {
        super(name, parent);
    }

    public SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    /** A value the field held: one with a time of day gives the field a time. */
    public void seen(java.util.Date value) {
        withTime |= !new SimpleDateFormat("HH:mm:ss").format(value).equals("00:00:00");
    }
}
