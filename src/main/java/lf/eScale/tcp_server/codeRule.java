/*
 * Holds a code type byte, a code byte and a fixed 32-byte rule buffer.
 */
package lf.eScale.tcp_server;

class codeRule      //条码规则
{
    byte codeType;	//0,1
    byte code;	//0,1
    byte[] codeRule = new byte[32];
}
