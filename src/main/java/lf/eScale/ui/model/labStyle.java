/*
 * Holds one element of a label format: its type, text, position, size, alignment, rotation, font
 * size and owning label number.
 */
package lf.eScale.ui.model;

//标签格式模板
public class labStyle {
    public Integer mID;          //自增序号
    public byte labType;         //标签元素类型(如：文本、图片等，1-文本，5-条码)
    public String txtValue;      //元素文本值
    /**
     * Coordinates and sizes are signed bytes, so each holds -128 to 127.
     */
    public byte xPoint;          //元素在标签中的X轴坐标
    public byte yPoint;          //元素在标签中的Y轴坐标
    public byte iWidth;          //宽度，像素为单位
    public byte iHeight;         //高度，像素为单位
    public byte iAlign;          //对齐方式 0：左，1：中，2：右
    public byte rotate;          //旋转角度 0,1,2,3对应于0,90,180,270
    public byte fontsize;        //字体大小 0,1,2,3对应于8,12,16,24
    public short labNo;          //所属标签序号  从0开始

    /**
     * Leaves mID and txtValue null and every numeric field at 0.
     */
    public labStyle(){

    }

    /**
     * Sets eight fields and sets labNo to 0; iAlign and mID keep their defaults of 0 and null.
     */
    public labStyle(byte labType,String txtValue,byte xPoint,byte yPoint,byte iWidth,byte iHeight,byte rotate,byte fontsize){
        this.labType=labType;
        this.txtValue=txtValue;
        this.xPoint=xPoint;
        this.yPoint=yPoint;
        this.iWidth=iWidth;
        this.iHeight=iHeight;
        this.rotate=rotate;
        this.fontsize=fontsize;
        this.labNo=0;
    }
}
