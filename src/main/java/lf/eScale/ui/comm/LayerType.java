/*
 * Lists the fourteen layer kinds, None through Line, in declaration order.
 */
package lf.eScale.ui.comm;

/**
 * Layer Type
 */
public enum LayerType {
    None,
    BarCode,
    Weight,
    Price,
    Date,
    Time,
    Number,
    Text,
    Defined,//自定义
    Image,//图片类型
    TextCode,
    HardWare,
    Paper,
    Line,
}
