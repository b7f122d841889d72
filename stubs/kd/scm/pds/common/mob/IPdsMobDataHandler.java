// Replacement of the sourcing platform module's mobile data handler: it fills one entry of a mobile form.
package kd.scm.pds.common.mob;

import java.io.Serializable;

public interface IPdsMobDataHandler extends Serializable {

    void initContext(PdsMobDataContext context);

    void getData(PdsMobDataContext context);

    void setData(PdsMobDataContext context);
}
