/*
 * Describes one shortcut key entry: a class number and name, the target item number and its index.
 */
package lf.eScale.ui.model;

public class hotkey {
    public String class_no;
    public String class_name;
    public String item_no;          //商品编码或子分组编码
    public int iIndex;              //快捷键索引位置（不设置即为0）

    /**
     * The default entry uses empty strings and index 0.
     */
    public hotkey(){
        class_no="";
        class_name="" ;
        item_no="";
        iIndex=0;
    }

    public hotkey(String class_no,String class_name,String item_no,int iIndex){
        this.class_no=class_no;
        this.class_name=class_name;
        this.item_no=item_no;
        this.iIndex=iIndex;
    }
}
