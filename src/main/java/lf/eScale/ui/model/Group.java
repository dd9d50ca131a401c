/*
 * Holds a product group's code, parent group code, name, image URL and tax rate, with accessor
 * methods only for the code.
 */
package lf.eScale.ui.model;

public class Group {

    public String  group_code;              //分组编码
    public String  parent_code;             //所属分组
    public float   group_tax;               //分组税率
    public String  group_name;              //分组名称
    public String imageUrl;

    public String getgroup_code() {
        return group_code;
    }

    public void setgroup_code(String group_code) {
        this.group_code = group_code;
    }


    /**
     * Parameter order differs from field order: name and image URL come before the tax rate, which
     * is last.
     */
    public Group(String group_code, String parent_code,String group_name,String imageUrl, float group_tax) {
        this.group_code = group_code;
        this.parent_code = parent_code;
        this.group_name = group_name;
        this.imageUrl = imageUrl;
        this.group_tax=group_tax;
    }
}
