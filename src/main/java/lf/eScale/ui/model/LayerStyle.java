/*
 * Holds the settings of one layer in a label print template: type, name, bound field, position,
 * size, frame, shape, alignment, barcode type, text, image path, code type and label number.
 */
package lf.eScale.ui.model;

//标签打印图层模板
public class LayerStyle {
    public String LayerType;
    public String LayerName;
    public String FieldName;
    public String LayerTitle;
    public int iFontSize;
    public int xPoint;
    public int yPoint;
    public int iWidth;
    public int iHeight;
    public int iFrame;
    public int iShape;
    public String Align;
    public String BarcodeType;
    public String TextValue;
    public String FilePath;     //图片路径
    public int CodeType;        //0-走秤条码 1-顾客条码 2-4位的PLU数字码 3-独立PLU码
    public int labNo;

    /**
     * Sets every string to empty and every number to 0, so no field is null after construction.
     */
    public LayerStyle(){
        LayerType="";
        LayerName="";
        FieldName="";
        LayerTitle="";
        iFontSize=0;
        xPoint=0;
        yPoint=0;
        iWidth=0;
        iHeight=0;
        iFrame=0;
        iShape=0;
        Align="";
        BarcodeType="";
        TextValue="";
        FilePath="";
        CodeType=0;
        labNo=0;
    }
}
