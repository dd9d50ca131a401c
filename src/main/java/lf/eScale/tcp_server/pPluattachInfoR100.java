/*
 * Pairs an int ID with a fixed 600-byte buffer of attached text.
 */
package lf.eScale.tcp_server;

class pPluattachInfoR100		//PLU附加信息结构体
{
    int mID;		//附加信息ID
    byte[] txtContent = new byte[600];
}
