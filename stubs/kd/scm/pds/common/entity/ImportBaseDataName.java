// Replacement of the sourcing platform module's description of a name column that a workbook export
// adds after a reference column: the reference column's key, the added column's key and title, and
// the field of the referenced object that the added column shows.
package kd.scm.pds.common.entity;

public class ImportBaseDataName {

    private String baseDataLogo;
    private String logoName;
    private String chName;
    private String baseDataQueryName;

    public String getBaseDataLogo() {
        return baseDataLogo;
    }

    public void setBaseDataLogo(String baseDataLogo) {
        this.baseDataLogo = baseDataLogo;
    }

    public String getLogoName() {
        return logoName;
    }

    public void setLogoName(String logoName) {
        this.logoName = logoName;
    }

    public String getChName() {
        return chName;
    }

    public void setChName(String chName) {
        this.chName = chName;
    }

    public String getBaseDataQueryName() {
        return baseDataQueryName;
    }

    public void setBaseDataQueryName(String baseDataQueryName) {
        this.baseDataQueryName = baseDataQueryName;
    }
}
