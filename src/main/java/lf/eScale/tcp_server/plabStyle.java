package lf.eScale.tcp_server;

/**
 * Every position and size is a signed byte, so values range from -128 to 127.
 */
class plabStyle		//标签样式
{
    byte bStart;	//混起始点
    byte xPoint;	//x坐标
    byte yPoint;	//Y坐标
    byte iHeight;	//行间距
    byte iWidth;	//字符间距
    byte labtype;	//标签种类
    byte fontsize;	//字体大小
    byte rotate;	//旋转角度
    byte[] txtValue = new byte[50];	//字符串内容
}
