package lf.eScale.ui.model;

public class codeRuleModel {
    public String codeType;         //条码类型  0：标准码，1：无秤管码，2：唯一码（只对电商业务启用）
    /**
     * The code length and the type are held as strings. There is no constructor, so every field
     * starts as null.
     */
    public String code;             //编码位数
    public String codeRule;         //编码规则  7=？？？？？？？  (自定义)

}
