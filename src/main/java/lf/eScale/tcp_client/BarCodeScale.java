/*
 * Turns a list of goods into a JSON array, encodes it as GBK and sends it to a scale through
 * TCP_CLIENT_CTR as one frame with command 0x98. sendPLUToeScale connects first and sends only if
 * that succeeds. It returns 0 on success, and 1 or the connect result otherwise, and getMessage
 * then holds the status text taken from the client or set here.
 */
package lf.eScale.tcp_client;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

public class BarCodeScale {

    private short PLU_CMD = 0x98; //传输
    private TCP_CLIENT_CTR tcp_client = null;
    private String strMsg = "";

    public BarCodeScale(String host_ip_in) {
        tcp_client = new TCP_CLIENT_CTR(host_ip_in);
    }

    public String getMessage() {
        return strMsg;
    }

    private void setMessage(String message) {
        strMsg = message;
    }

    /**
     * Accepts 1 to 40 goods; an empty list, more than 40 entries, a null list or any exception
     * returns 1 with a reason in strMsg.
     */
    public int sendPLUToeScale(ArrayList<BarCodeScaleGoods> downList) {
        setMessage("");
        int iret = 1;
        try {
            String tmpStr = "";
            byte[] sendData = null;
            JSONArray data_array = new JSONArray();
            JSONObject one_json = null;
            int tmp_count = downList.size();
            if (tmp_count > 0) {
                if (tmp_count > 40) {
                    setMessage("一次发送数据过多！请控制一次最多发送40条记录！");
                    return 1;
                }

                for (int i = 0; i < tmp_count; i++) {
                    // The true argument makes fastjson keep keys in insertion order, so each
                    // object serializes with plu_code first and attach_no last.
                    one_json = new JSONObject(true);

                    one_json.put("plu_code", downList.get(i).pluCode);//商品条码
                    one_json.put("sub_code", downList.get(i).sub_code);//副顺序号
                    one_json.put("group_no", "");
                    one_json.put("plu_name", downList.get(i).plu_name);//商品名称
                    one_json.put("sale_price", downList.get(i).sale_price);//商品单价
                    one_json.put("sell_by_days", downList.get(i).sell_days);//有效期 0为不起用
                    one_json.put("by_count", downList.get(i).price_type);//商品计价方式重量或计数
                    one_json.put("lableNo", downList.get(i).lableNo);//标签模板号
                    one_json.put("attach_no", downList.get(i).attach_no);//附加信息编号
                    data_array.add(one_json);
                }
                if (data_array.size() > 0) {
                    tmpStr = data_array.toString();
                }
            } else {
                setMessage("无数据内容发送！");
                return 1;
            }

            // The GBK byte count, not the character count, becomes data_len, and each Chinese
            // character in a name takes two bytes.
            sendData = tmpStr.getBytes("GBK");
            //连接
            if (tcp_client != null) {
                iret = tcp_client.TCP_CONNET_SERVER();
                // Only a 0 from the connect step leads to sending; the send result then becomes
                // the return value.
                if (iret == 0) {
                    //发送数据

                    iret = tcp_client.SendDataToServer(PLU_CMD, sendData, (short) sendData.length, (byte) 0);

                    setMessage(tcp_client.getMessage());
                } else {
                    setMessage(tcp_client.getMessage());//连接失败！
                    return iret;
                }
            } else {
                iret = 1;
                setMessage("连接失败！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            setMessage(e.getMessage());
            iret = 1;
        }

        return iret;
    }

}
