package kd.scm.src.common.enums;

/**
 * 供应商类别：值为供应商所属的实体
 */
public enum SrcSupplierTypeEnum {

    /** 注册供应商 */
    SRC_SUPPLIER("src_supplier", "注册供应商"),
    /** 临时供应商 */
    SRC_SUPPLIER_TMP("src_supplier_tmp", "临时供应商"),
    /** 用户 */
    BOS_USER("bos_user", "用户"),
    /** 主数据供应商 */
    BD_SUPPLIER("bd_supplier", "主数据供应商");

    private final String value;
    private final String name;

    SrcSupplierTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /** The name of the value; an unknown value gives "". */
    public static String getNameByValue(String value) {
        for (SrcSupplierTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item.name;
            }
        }
        return "";
    }

    /** The value of the name; an unknown name gives "-1". */
    public static String getValueByName(String name) {
        for (SrcSupplierTypeEnum item : values()) {
            if (item.name.equals(name)) {
                return item.value;
            }
        }
        return "-1";
    }
}
