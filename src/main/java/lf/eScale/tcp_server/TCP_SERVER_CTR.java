/*
 * Runs one side of a TCP session with a host that pushes and pulls scale data. DatAccept reads the
 * socket and feeds every byte to Check_Frame. Each time a whole frame is buffered it is handed to
 * Commu_S_Link_Layer_Rx, and initVariable then clears the framing state. Two framings share the
 * same rxBuf: an XML-like text frame (Protocol_TYPE 1), whose item records are merged into goods,
 * and a binary frame, whose command word selects a handler. A handler either stores fixed-size or
 * JSON records through the dal classes or pages stored records back as JSON. Replies go out
 * through SendData using the shared txBuf, and a nonzero dispatch result ends the session.
 */
package lf.eScale.tcp_server;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.XMLHelper.XMLHelper;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_CodeRule;
import lf.eScale.ui.dal.dal_attach;
import lf.eScale.ui.dal.dal_goods;
import lf.eScale.ui.dal.dal_group;
import lf.eScale.ui.dal.dal_hotkey;
import lf.eScale.ui.dal.dal_labelcode;
import lf.eScale.ui.dal.dal_labstyle;
import lf.eScale.ui.dal.dal_parameter;
import lf.eScale.ui.dal.dal_weight_notes;
import lf.eScale.ui.model.Attach;
import lf.eScale.ui.model.Goods;
import lf.eScale.ui.model.Group;
import lf.eScale.ui.model.codeRuleModel;
import lf.eScale.ui.model.hotkey;
import lf.eScale.ui.model.labStyle;
import lf.eScale.ui.model.label_code;
import lf.eScale.ui.model.sys_variable;
import lf.eScale.ui.model.weight_notes;

/**
 * Holds per-connection framing state in public fields, so one instance serves one socket at a
 * time; Check_Frame, the handlers and the reply builders all read the same rxBuf, counters and
 * txBuf.
 */
public class TCP_SERVER_CTR {

    /**
     * Payload length taken from frame bytes 1 and 2, low byte first. A binary frame is complete at
     * Frame_Len + 9 bytes, so a Frame_Len of 20 ends the frame at its 29th byte. It also sizes the
     * echo reply and the JSON payload copies.
     */
    public short Frame_Len;
    /**
     * Number of bytes stored in rxBuf for the frame being built; it doubles as the next write
     * index, so right after the start byte it is 1.
     */
    public int N_Frame;
    /**
     * 0 while hunting for a start byte, 1 while collecting the rest of a frame.
     */
    public byte Head_Flag;
    /**
     * Set to 1 by Check_Frame when a frame is whole; DatAccept must dispatch and call initVariable
     * before feeding another byte, or the next byte would be handled while the finished frame is
     * still flagged.
     */
    public byte rcv_complete_frame_flag;
    /**
     * Receive buffer for one frame; Check_Frame forces a binary frame to end one slot short of
     * this length, so the next byte never indexes past it.
     */
    public byte []rxBuf = new byte[500000];

    /**
     * data_count comes from frame bytes 3 and 4 and gives the record count for fixed-size
     * commands; data_cmd comes from bytes 5 and 6 and selects the handler in Commu_S_Frame_Deal.
     */
    public short data_count,data_cmd;
    /**
     * 1 when the current frame began with 0x3c and is parsed as text ending in the Message closing
     * tag, 0 for the binary framing that begins with 0x02.
     */
    public byte Protocol_TYPE=0x00;

    /**
     * Advances the framing state machine by one byte. While no frame is open, only a start byte is
     * stored; the header words are assembled as their bytes arrive. The switch is keyed on N_Frame
     * after the byte is stored, so case 2 handles frame byte 1 and case 7 handles byte 6.
     */
    void Check_Frame(byte bt,int nServerID)
    {
        try
        {
            if (Head_Flag == 0) {
                // A start byte also fixes the protocol for the whole frame; any other byte
                // arriving while Head_Flag is 0 is dropped.
                if (bt == 0x02 || bt == 0x3c) {
                    Head_Flag = 1;
                    rxBuf[0] = bt;
                    N_Frame = 1;
                    if (bt == 0x3c)
                        Protocol_TYPE = 1;
                    else
                        Protocol_TYPE = 0;
                }
            } else {
                // Store first, then count, so N_Frame always equals the number of bytes held.
                rxBuf[N_Frame] = bt;
                N_Frame++;
            }
            if (Protocol_TYPE == 1)// b+ protocol: frame ends with "/Message>"
            {
                // Text frames are tested only once at least 80 bytes are held, so a shorter run
                // ending in the terminator is not taken as complete; the nine comparisons walk
                // backwards from the last stored byte.
                if (N_Frame >= 80 && rxBuf[N_Frame - 1] == 0x3e && rxBuf[N_Frame - 2] == 0x65
                         && rxBuf[N_Frame - 3] == 0x67 && rxBuf[N_Frame - 4] == 0x61
                         && rxBuf[N_Frame - 5] == 0x73 && rxBuf[N_Frame - 6] == 0x73
                         && rxBuf[N_Frame - 7] == 0x65 && rxBuf[N_Frame - 8] == 0x4d
                         && rxBuf[N_Frame - 9] == 0x2f)
                {
                    Head_Flag = 0;
                    // The text length is kept separately because N_Frame is zeroed right after;
                    // Commu_S_Frame_Deal copies exactly this many bytes.
                    BPLUS_Frame_Len =  N_Frame;
                    N_Frame = 0;
                    rcv_complete_frame_flag = 1;
                    return;
                }
            } else {
                switch (N_Frame) {
                    case 2:
                        // Low byte first: bytes 0x14 then 0x00 give a Frame_Len of 20.
                        Frame_Len = (short) (bt & 0x00ff);
                        break;
                    case 3:
                        Frame_Len += (short) (bt << 8);
                        break;
                    case 4:
                        // Record count, low byte first, used by handlers that slice rxBuf into
                        // fixed-size records; bytes 0x03 then 0x00 mean three records.
                        data_count = (short) (bt & 0x00ff);
                        break;
                    case 5:
                        data_count += (short) (bt << 8);
                        break;
                    case 6:
                        // Command word, low byte first: bytes 0xa8 then 0x01 give 0x1a8, the
                        // 424-byte PLU command.
                        data_cmd = (short) (bt & 0x00ff);
                        break;
                    case 7:
                        data_cmd += (short) (bt << 8);
                        break;
                    default:
                        // Header and trailer account for the 9 bytes beyond Frame_Len, so
                        // Frame_Len 20 completes at N_Frame 29. The second test ends a frame that
                        // has filled rxBuf to its last-but-one slot, so the following byte can
                        // never index past the buffer.
                        if ((N_Frame >= 9 && N_Frame == Frame_Len + 9) || (N_Frame >= rxBuf.length - 1)) {
                            Head_Flag = 0;
                            N_Frame = 0;
                            rcv_complete_frame_flag = 1;
                        }
                        break;
                }
            }
        }catch (Exception e)
        {
            // Exceptions are only logged, and the framing state stays as it was.
            Log.e("Check_Frame","Exception "+e.getMessage());
        }
    }

    /**
     * Entry point per accepted connection; it returns 0 whatever DatAccept ran into.
     */
    public int ComDataDeal(Socket socket) throws IOException {
        DatAccept(socket);
        return 0;
    }
    /**
     * Clears framing and header state after a frame is handled. Frame_Len, Protocol_TYPE and
     * BPLUS_Frame_Len are not reset here; the next frame's header overwrites them.
     */
    public void initVariable()
    {
        Head_Flag = 0;
        N_Frame = 0;
        rcv_complete_frame_flag = 0;
        data_count = 0;
        data_cmd = 0;
    }

    /**
     * Reads the socket until the peer closes it, a read fails or times out, or a dispatch returns
     * nonzero, then closes the stream and socket in finally. The 10-second read timeout surfaces
     * as an exception caught below, so an idle peer ends the session.
     */
    public int DatAccept(Socket socket) throws IOException {
        boolean bCountinue = true;
        socket.setKeepAlive(true);
        socket.setSoTimeout(10000);
        socket.setReceiveBufferSize(8192);
        socket.setSendBufferSize(8192);
        InputStream inputStream = socket.getInputStream();
        try {
            // Reads are at most 1460 bytes, so casting the count to short cannot overflow, and -1
            // from read is still recognized after the cast.
            byte[] buffer = new byte[1460];
            short nLen = 0;
            // stop reading once a frame handler reports an error
            while (bCountinue && (nLen = (short) inputStream.read(buffer)) != -1) {
                for (int i = 0; i < nLen; i++) {
                    // Frames may span reads or share one: every byte goes through Check_Frame, and
                    // a frame is dispatched the moment its last byte arrives.
                    Check_Frame(buffer[i],0);
                    if (rcv_complete_frame_flag == 1)
                    {
                        // A nonzero result, such as COMMU_FRAME_ERR from a failed send or 1 for an
                        // unlisted command, ends the outer read loop.
                        if(Commu_S_Link_Layer_Rx(socket) !=0) {
                            bCountinue = false;
                        }
                        // The reset must follow dispatch because the handlers read data_cmd,
                        // data_count and rxBuf.
                        initVariable();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("DatAccept","Exception "+e.getMessage());
        } finally {
            if(inputStream!= null)
                inputStream.close();
            // Both directions are shut down before closing, but only if the socket is still open.
            if(!socket.isClosed()) {
                socket.shutdownInput();
                socket.shutdownOutput();
                socket.close();
            }
        }
        return 0;

    }

    /**
     * Sleeps for ms milliseconds; an interruption is swallowed, so callers never see the declared
     * InterruptedException.
     */
    void delay(int ms) throws InterruptedException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e){

        }
    }


    /**
     * Writes len bytes from buf to the socket and flushes. It returns 0 on success or
     * COMMU_FRAME_ERR (0xCC) when the write throws, which DatAccept treats as the end of the
     * session. Each call wraps the socket's output stream in a new DataOutputStream.
     */
    public int SendData(Socket socket,byte[]buf, int len)
    {
        DataOutputStream 	dataOut = null;
        try {
            dataOut = new DataOutputStream(socket.getOutputStream());

            dataOut.write(buf,0,len);
            dataOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return COMMU_FRAME_ERR;
        }
        return 0;
    }
    public static final int COMMU_FRAME_ERR = 0xCC;
    /**
     * Byte length of the last complete text frame, set by Check_Frame.
     */
    public int BPLUS_Frame_Len;
    /**
     * Shared 20 KiB transmit buffer reused by every reply; SendOkToServer may swap in a larger
     * array.
     */
    public byte[] txBuf = new byte[1024*20];
    /**
     * Acknowledges a binary frame by echoing it: 0x66 followed by the Frame_Len + 9 received
     * bytes. With Frame_Len 20 that is 29 copied bytes and 30 sent, and txBuf grows first when the
     * echo would not fit.
     */
    public int SendOkToServer(Socket socket)
    {
        if (Frame_Len + 10 > txBuf.length)
            txBuf = new byte[Frame_Len + 10];
        txBuf[0]= (byte)0x66;
        System.arraycopy(rxBuf,0,txBuf,1,Frame_Len + 9);
        return SendData(socket,txBuf,Frame_Len + 10);
    }

    /**
     * Answers a text frame with a fixed response message copied into txBuf; the string's bytes use
     * the platform default charset.
     */
    public int SendOkToServerBplus(Socket socket)
    {
        int buf_len = 0;
        String stxBuf = "<Message><ARTSCommonHeader MessageType=\"Response\"/></Message>";
        byte []buf = stxBuf.getBytes();
        buf_len = buf.length;
        System.arraycopy(buf, 0, txBuf, 0, buf_len);
        return SendData(socket, txBuf, buf_len);
    }

    /**
     * Single-byte 0x06 reply used as the acknowledgement for most store commands.
     */
    public int Send06ToServer(Socket socket)
    {
        txBuf[0]= (byte)0x06;
        return SendData(socket,txBuf,1);
    }

    /**
     * Builds a data reply: 0x06, the payload length low byte first, the 4-byte recordID low byte
     * first, the payload, then two zero bytes, 9 + len bytes in all. For a 100-byte payload and
     * recordID 40 the frame is 109 bytes with 0x28 in byte 3. len must stay within txBuf.length -
     * 9.
     */
    public int SendDataToServer(Socket socket,byte []sendData, short len,int recordID)
    {
        txBuf[0]= 0x06;
        txBuf[1] = (byte)(len & 0x00ff);
        txBuf[2] = (byte)(len >> 8);

        txBuf[3] = (byte)(recordID);
        txBuf[4] = (byte)(recordID >>8);
        txBuf[5] = (byte)(recordID >>16);
        txBuf[6] = (byte)(recordID >>24);

        System.arraycopy(sendData,0,txBuf,7,len);

        txBuf[7+len]= 0x00;
        txBuf[7+len+1]= 0x00;

        return SendData(socket,txBuf,7+len+2);
    }

    /**
     * Byte size of each fixed-length record type; the sizes slice rxBuf in Commu_S_Frame_Deal and
     * step between records in the *_data_deal methods.
     */
    public short plu_size_bPlus = 424;
    public short plu_size_r100 = 68;
    public short labstyle_size = 58;
    public short coderule_size = 34;
    public short labinfo_size = 712;
    public short attach_size_r100 = 604;
    public short attach_size_bcom = 1404;

    /**
     * Decodes istr as UTF-8 and drops leading '0' characters before trimming, so "000123" followed
     * by spaces becomes "123". If every character is '0', or decoding fails, the result is null.
     */
    public String Get_Item_subCode(byte[] istr)
    {
        String subCode = null;
        try {
            String str = new String(istr, "UTF-8");

            int firstNonZero=-1;
            for(int i=0;i<str.length();i++){
                if(str.charAt(i)!='0'){
                    firstNonZero=i;
                    break;
                }
            }
            if(firstNonZero!=-1)subCode = str.substring(firstNonZero).trim();
        }catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return  subCode;
    }

    /**
     * Returns its argument as given; both binary PLU parsers pass the record ID through it to form
     * plu_code.
     */
    public String Get_Item_pluCode(String str)
    {
        return  str;
    }



    /**
     * Checks that rxBuf starts with one of the two start bytes Check_Frame accepts;
     * Commu_S_Link_Layer_Rx dispatches only when it does.
     */
    boolean Commu_Judge_Frame()
    {
        boolean bRet = false;
        if(rxBuf[0]==0x02 ||rxBuf[0]==0x3c )
            bRet = true;
        else
            bRet =false;
        return bRet;
    }

    /**
     * Parses data_count 424-byte PLU records from inData and merges each into goods, keyed by the
     * record ID as text. Record i starts at i * plu_size_bPlus, so record 2 begins at byte 848.
     * Field widths come from pPluMode, and a log line is written per record. Always returns true.
     */
    boolean BCom_plu_data_deal(byte []inData)
    {
        int l_nOffSet = 0;
        if(data_count > 0 )
        {
            dal_goods m_dal = new dal_goods();
            for (int i = 0; i < data_count; i++) {

                pPluMode oneMode = new pPluMode();
                l_nOffSet = i * plu_size_bPlus;
                oneMode.mID = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;
                // Three bytes after the code field are skipped before the name.
                System.arraycopy(inData, l_nOffSet, oneMode.pluCode, 0, oneMode.pluCode.length);
                l_nOffSet += oneMode.pluCode.length + 3;// 3 bytes skipped
                System.arraycopy(inData, l_nOffSet, oneMode.pluName, 0, oneMode.pluName.length);
                l_nOffSet += oneMode.pluName.length;

                oneMode.pluPrice = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;

                oneMode.pluSencodePrice = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;

                oneMode.lableNo = inData[l_nOffSet];
                l_nOffSet += 1;
                System.arraycopy(inData, l_nOffSet, oneMode.temp19, 0, oneMode.temp19.length);
                l_nOffSet += oneMode.temp19.length;

                oneMode.priceType = inData[l_nOffSet];
                l_nOffSet += 1;

                System.arraycopy(inData, l_nOffSet, oneMode.temp6, 0, oneMode.temp6.length);
                l_nOffSet += oneMode.temp6.length;

                // sell_days is read as two bytes, but the offset advances by 5, skipping three
                // bytes before the 4-byte attach number.
                oneMode.sell_days = (short) comm_funs.bCombyte2ToUnsignedShort(inData, l_nOffSet);
                l_nOffSet += 5;

                oneMode.attach_no = comm_funs.byte4ToInt(inData, l_nOffSet);

                // The name is decoded by UnicodeByteToStr, while the sub code comes from the raw
                // code bytes through Get_Item_subCode.
                String plu_name = comm_funs.UnicodeByteToStr(oneMode.pluName).trim();
                String plu_code = Get_Item_pluCode(String.valueOf(oneMode.mID));// bCom
                String sub_code = Get_Item_subCode(oneMode.pluCode);
                int by_count = 1;
                // Prices arrive in hundredths, so 1250 becomes 12.5. For weighed items, when
                // get_transfer_unit() returns 1, both prices are doubled and 12.5 is stored as
                // 25.0; count items are never doubled.
                float sell_price = (float) (oneMode.pluPrice / 100.0);// price in yuan
                float cost_price = (float) (oneMode.pluSencodePrice / 100.0);// price in yuan
                // Bit 0x01 of priceType marks a count item, stored as by_count 2; otherwise
                // by_count stays 1.
                if ((oneMode.priceType & 0x01) == 1) // sold by count
                {
                    by_count = 2;
                } else// sold by weight
                {
                    if(comm_funs.get_transfer_unit() == 1) {
                        sell_price *= 2;
                        cost_price *= 2;
                    }
                }

                // Existing goods are updated in place, and a changed name sets bUpLoad to 0; a
                // missing item is created from the decoded name and sell price.
                boolean bAdd = false;
                Goods goods = m_dal.getModel(plu_code);
                if (goods == null) {
                    goods = new Goods(plu_code, plu_name, "", sell_price);
                    bAdd = true;
                } else {
                    if(!plu_name.equals(goods.getplu_name()))//plu_name
                        goods.setbUpLoad((byte) 0);

                }
                // The open-price and discount flags are only ever set to 1 here; when a bit is
                // clear, an existing record keeps its earlier value and a new one keeps the Goods
                // default.
                if ((oneMode.priceType & 0x02) == 2) // open price flag
                {
                    goods.setopen_price((byte) 1);
                }
                if ((oneMode.priceType & 0x20) == 32) // discount allowed
                {
                    goods.setby_discount((byte) 1);
                }

                goods.setby_count((byte) by_count);
                goods.setitem_rem(PinyinUtilsPro.getFirstSpell(plu_name));//pinyin
                goods.setsub_code(sub_code);
                goods.setsell_by_days(oneMode.sell_days);
                goods.setextra_text_no(Integer.toString(oneMode.attach_no));
                goods.setunit_price(sell_price);
                goods.setplu_name(plu_name);
                goods.setsecond_price(cost_price);
                // A label number of 0 or below, including any byte above 127 read as negative, is
                // stored as an empty string.
                if (oneMode.lableNo > 0)
                    goods.setlabel_no(oneMode.lableNo + "");
                else
                    goods.setlabel_no("");
                // bAdd tells addOrUpdate whether to insert or update.
                m_dal.addOrUpdate(goods, bAdd);
                FileUtil.writeLogsToFile("BCom_plu_deal= plu_name=" + goods.getplu_name() + "  plu_code=" + goods.getplu_code() + "  plu_sub=" + goods.getsub_code()+ "  priceType=" + by_count  + "  plu_price=" + goods.getunit_price());
            }
        }
        return true;
    }

    /**
     * Does the same merge as BCom_plu_data_deal for 68-byte records, but with different field
     * widths. It skips one padding byte after the name and reads 2-byte sell days and a 2-byte
     * attach number. There is no second price, and ByteToStr decodes the name. Record i starts at
     * i * 68, so record 3 begins at byte 204.
     */
    boolean r100_plu_data_deal(byte []inData)
    {
        int l_nOffSet = 0;
        if(data_count > 0 )
        {
            dal_goods m_dal = new dal_goods();
            for (int i = 0; i < data_count; i++) {
                pPluModeR100 oneMode = new pPluModeR100();

                l_nOffSet = i * plu_size_r100;
                oneMode.mID = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;
                System.arraycopy(inData, l_nOffSet, oneMode.pluCode, 0, oneMode.pluCode.length);
                l_nOffSet += oneMode.pluCode.length;
                System.arraycopy(inData, l_nOffSet, oneMode.pluName, 0, oneMode.pluName.length);
                // One byte after the name is skipped before the price.
                l_nOffSet += oneMode.pluName.length + 1;

                oneMode.pluPrice = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;

                oneMode.lableNo = inData[l_nOffSet];
                l_nOffSet += 1;
                System.arraycopy(inData, l_nOffSet, oneMode.temp9, 0, oneMode.temp9.length);
                l_nOffSet += oneMode.temp9.length;

                oneMode.priceType = inData[l_nOffSet];
                l_nOffSet += 1;
                System.arraycopy(inData, l_nOffSet, oneMode.temp3, 0, oneMode.temp3.length);
                l_nOffSet += oneMode.temp3.length;

                oneMode.sell_days = (short) comm_funs.byte2ToUnsignedShort(inData, l_nOffSet);
                l_nOffSet += 2;

                oneMode.attach_no = comm_funs.byte2ToUnsignedShort(inData, l_nOffSet);
                l_nOffSet += 2;

                String plu_name = comm_funs.ByteToStr(oneMode.pluName).trim();
                String plu_code = Get_Item_pluCode(String.valueOf(oneMode.mID)).trim();// bCom
                String sub_code = Get_Item_subCode(oneMode.pluCode);
                int by_count = 1;

                // Uses the same hundredths conversion and weighed-item doubling as
                // BCom_plu_data_deal, applied to the sell price only.
                float sell_price = (float) (oneMode.pluPrice / 100.0);// price in yuan
                if ((oneMode.priceType & 0x01) == 1) // sold by count
                {
                    by_count = 2;
                } else if(comm_funs.get_transfer_unit() == 1)
                {
                    sell_price *= 2;
                }

                boolean bAdd = false;
                Goods goods = m_dal.getModel(plu_code);
                if (goods == null) {
                    goods = new Goods(plu_code, plu_name, "", sell_price);
                    bAdd = true;
                } else {
                    if(!plu_name.equals(goods.getplu_name()))//plu_name
                        goods.setbUpLoad((byte) 0);

                }
                if ((oneMode.priceType & 0x02) == 2) // open price flag
                {
                    goods.setopen_price((byte) 1);
                }
                if ((oneMode.priceType & 0x20) == 32) // discount allowed
                {
                    goods.setby_discount((byte) 1);
                }

                goods.setby_count((byte) by_count);
                goods.setsell_by_days(oneMode.sell_days);
                goods.setitem_rem(PinyinUtilsPro.getFirstSpell(plu_name));//pinyin
                goods.setsub_code(sub_code);
                goods.setunit_price(sell_price);
                goods.setplu_name(plu_name);
                if (oneMode.lableNo > 0)
                    goods.setlabel_no(oneMode.lableNo + "");
                else
                    goods.setlabel_no("");

                goods.setextra_text_no(Integer.toString(oneMode.attach_no));

                m_dal.addOrUpdate(goods,bAdd);

                FileUtil.writeLogsToFile("r100_plu_deal= plu_name=" + goods.getplu_name() + "  plu_code=" + goods.getplu_code() + "  plu_sub=" + goods.getsub_code()+ "  priceType=" + by_count  + "  plu_price=" + goods.getunit_price());
            }
        }
        return true;
    }

    /**
     * Stores data_count 604-byte attach records: a 4-byte ID, then text decoded with ByteToStr and
     * split on 0x1A into at most four fields. Fewer parts leave the later fields unset. More than
     * four parts store only the key. The result of each add is not checked.
     */
    boolean r100_attach_data_deal(byte []inData)
    {
        if(data_count > 0 )
        {
            dal_attach m_dal = new dal_attach();

            for (int i = 0; i < data_count; i++) {

                pPluattachInfoR100 oneMode = new pPluattachInfoR100();
                int l_nOffSet = i * attach_size_r100;
                oneMode.mID = comm_funs.byte4ToInt(inData, l_nOffSet);
                l_nOffSet += 4;
                System.arraycopy(inData, l_nOffSet, oneMode.txtContent, 0, oneMode.txtContent.length);
                String txtContent = comm_funs.ByteToStr(oneMode.txtContent).trim();
                Log.e("r100_attach_data_deal","mID: "+oneMode.mID);
                Log.e("r100_attach_data_deal","txtContent: "+txtContent);
                String[] txtArr = txtContent.split("\u001A");// fields are separated by 0x1A
                Attach attach = new Attach();
                attach.keyId = oneMode.mID;
                // String.split drops trailing empty parts, so text of A, 0x1A, B, 0x1A yields two
                // parts and fills two fields.
                switch (txtArr.length) {
                    case 1:
                        attach.attach_field1 = txtArr[0].trim();
                        break;
                    case 2:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        break;
                    case 3:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        attach.attach_field3 = txtArr[2].trim();
                        break;
                    case 4:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        attach.attach_field3 = txtArr[2].trim();
                        attach.attach_field4 = txtArr[3].trim();
                        break;
                    default:

                        break;
                }
                m_dal.add(attach);
            }
        }
        return true;
    }

    /**
     * Works like r100_attach_data_deal for 1404-byte records, except the text is decoded by
     * UnicodeByteToStrArr and the fields are comma-separated, so a comma inside a value splits it.
     */
    boolean bcom_attach_data_deal(byte []inData)
    {
        if(data_count > 0 )
        {
            dal_attach m_dal = new dal_attach();

            for (int i = 0; i < data_count; i++) {

                pPluattachInfoBcom oneMode = new pPluattachInfoBcom();
                int l_nOffSet = i * attach_size_bcom;
                oneMode.mID = comm_funs.byte4ToInt(inData, l_nOffSet);
                Log.e("bcom_attach_data_deal","oneMode.txtContent: "+oneMode.txtContent);
                System.arraycopy(inData, l_nOffSet + 4, oneMode.txtContent, 0, oneMode.txtContent.length);
                String txtContent = comm_funs.UnicodeByteToStrArr(oneMode.txtContent).trim();
                Log.e("bcom_attach_data_deal","mID: "+oneMode.mID);
                Log.e("bcom_attach_data_deal","txtContent: "+txtContent);
                // "a,b,," yields two fields because trailing empty parts are dropped.
                String[] txtArr = txtContent.split(",");// fields are separated by commas

                Attach attach = new Attach();

                attach.keyId = oneMode.mID;
                switch (txtArr.length) {
                    case 1:
                        attach.attach_field1 = txtArr[0].trim();
                        break;
                    case 2:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        break;
                    case 3:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        attach.attach_field3 = txtArr[2].trim();
                        break;
                    case 4:
                        attach.attach_field1 = txtArr[0].trim();
                        attach.attach_field2 = txtArr[1].trim();
                        attach.attach_field3 = txtArr[2].trim();
                        attach.attach_field4 = txtArr[3].trim();
                        break;
                    default:

                        break;
                }
                m_dal.add(attach);
            }
        }
        return true;
    }
    /**
     * Stores data_count 58-byte label-style records: type, start flag, text, then six single-byte
     * layout values. A record whose start flag is 1 clears the whole style table just before it is
     * added. A flag on a later record of the same batch therefore discards the records stored
     * before it.
     */
    boolean labStyle_data_deal(byte []outBuf)
    {
        int l_nOffSet = 0;
        if(data_count > 0 )
        {
            dal_labstyle m_dal = new dal_labstyle();
            plabStyle onelabStyle;
            for (int i = 0; i < data_count; i++) {

                onelabStyle = new plabStyle();

                l_nOffSet = i * labstyle_size;

                onelabStyle.labtype = outBuf[l_nOffSet];
                l_nOffSet += 1;

                onelabStyle.bStart = outBuf[l_nOffSet];
                l_nOffSet += 1;
                if(onelabStyle.bStart == 1)
                    m_dal.clearData();

                System.arraycopy(outBuf, l_nOffSet, onelabStyle.txtValue, 0, onelabStyle.txtValue.length);
                l_nOffSet += onelabStyle.txtValue.length;

                // Position, size, rotation and font size are each one signed byte, so they range
                // from -128 to 127.
                onelabStyle.xPoint = outBuf[l_nOffSet];
                l_nOffSet += 1;
                onelabStyle.yPoint = outBuf[l_nOffSet];
                l_nOffSet += 1;
                onelabStyle.iWidth = outBuf[l_nOffSet];
                l_nOffSet += 1;
                onelabStyle.iHeight = outBuf[l_nOffSet];
                l_nOffSet += 1;
                onelabStyle.rotate = outBuf[l_nOffSet];
                l_nOffSet += 1;
                onelabStyle.fontsize = outBuf[l_nOffSet];
                l_nOffSet += 1;
                labStyle item = new labStyle();

                item.labType = onelabStyle.labtype;
                item.txtValue = comm_funs.ByteToStr(onelabStyle.txtValue).trim();
                item.xPoint = onelabStyle.xPoint;
                item.yPoint = onelabStyle.yPoint;
                item.iWidth = onelabStyle.iWidth;
                item.iHeight = onelabStyle.iHeight;
                item.rotate = onelabStyle.rotate;
                item.fontsize = onelabStyle.fontsize;
                m_dal.add(item);

           }

        }
        return true;
    }

    /**
     * Stores data_count 34-byte code rules: a code byte, a type byte and the rule text decoded
     * with ByteToStr. The bytes are stored as decimal strings, so a code byte of 5 becomes "5".
     * Nothing is cleared first.
     */
    boolean codeRule_data_deal(byte []outBuf)
    {
        int l_nOffSet = 0;
        if(data_count > 0 )
        {
            dal_CodeRule m_dal = new dal_CodeRule();

            for (int i = 0; i < data_count; i++) {

                codeRule oneMode;

                oneMode = new codeRule();

                l_nOffSet = i * coderule_size;

                oneMode.code = outBuf[l_nOffSet];
                l_nOffSet += 1;

                oneMode.codeType = outBuf[l_nOffSet];
                l_nOffSet += 1;

                System.arraycopy(outBuf, l_nOffSet, oneMode.codeRule, 0, oneMode.codeRule.length);
                l_nOffSet += oneMode.codeRule.length;

                codeRuleModel item = new codeRuleModel();
                item.code = oneMode.code + "";
                item.codeType = oneMode.codeType + "";
                item.codeRule = comm_funs.ByteToStr(oneMode.codeRule).trim();
                m_dal.add(item);
                Log.d("codeRule_data_deal", "code="+item.code+" codeType="+item.codeType+" codeRule="+item.codeRule);
            }
        }
        return true;
    }

    /**
     * Reads label-to-code pairs from 712-byte records, using only byte 0 as the label number and
     * byte 488 as the code number. Record 1 therefore reads bytes 712 and 1200. Both values are
     * stored as decimal strings.
     */
    boolean labInfo_data_deal(byte []outBuf)
    {
        int l_nOffSet = 0;
        if(data_count > 0 )
        {
            dal_labelcode m_dal = new dal_labelcode();

            for (int i = 0; i < data_count; i++) {

                // label number is the first byte of the record, code number is at byte 488
                l_nOffSet = i * labinfo_size;
                byte lable_no = outBuf[l_nOffSet];
                byte code_no = outBuf[l_nOffSet + 488];

                label_code item = new label_code();
                item.code_no = Byte.toString(code_no);
                item.label_no = Byte.toString(lable_no);
                m_dal.add(item);
                Log.d("labInfo_data_deal","lable_no="+lable_no+" code_no="+code_no);
            }
        }
        return true;
    }

    /**
     * Parses a JSON array of PLU objects and merges each into goods by plu_code, like the binary
     * PLU handlers. A missing open_price or by_discount defaults to 1, and missing numeric fields
     * read as 0 through the *Value getters. The loop stops at the first failed addOrUpdate, which
     * keeps earlier records and makes the frame unacknowledged.
     */
    boolean lfpluInfo_data_deal(byte []inData) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_goods m_dal = new dal_goods();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            //处理JSON对象
            String plu_code = jsonObject.getString("plu_code");
            String sub_code = jsonObject.getString("sub_code");
            String group_no = jsonObject.getString("group_no");
            String plu_name = jsonObject.getString("plu_name");
            int by_count = jsonObject.getIntValue("by_count");
            float suggest_price = jsonObject.getFloatValue("sale_price");
            float cost_price = jsonObject.getFloatValue("second_price");
            // Weighed items (by_count other than 2) are doubled when get_transfer_unit() returns
            // 1, so a sale_price of 8.5 is stored as 17.0.
            if(comm_funs.get_transfer_unit() == 1 && by_count != 2)
            {
                suggest_price *= 2;
                cost_price *= 2;
            }
            int sell_by_days = jsonObject.getIntValue("sell_by_days");
            String lableNo = jsonObject.getString("lableNo");
            String attach_no = jsonObject.getString("attach_no");
            byte open_price;
            // get returns null for an absent key, which selects the default of 1.
            if(jsonObject.get("open_price") != null)
                open_price = jsonObject.getByte("open_price");
            else
                open_price = 1;
            byte by_discount;
            if(jsonObject.get("by_discount") != null)
                by_discount = jsonObject.getByte("by_discount");
            else
                by_discount =1;


            byte status = jsonObject.getByteValue("status");
            float ini_tare = jsonObject.getFloatValue("ini_tare");

            boolean bAdd = false;
            Goods goods = m_dal.getModel(plu_code);
            if (goods == null) {
                goods = new Goods(plu_code, plu_name, "", suggest_price);
                bAdd = true;
            } else {
                // equals is called on the received plu_name, so each object is expected to carry
                // one; a renamed item gets bUpLoad 0.
                if(!plu_name.equals(goods.getplu_name()))//plu_name
                    goods.setbUpLoad((byte) 0);
            }

            goods.setby_count((byte) by_count);
            goods.setsell_by_days(sell_by_days);
            goods.setitem_rem(PinyinUtilsPro.getFirstSpell(plu_name));//pinyin
            goods.setsub_code(sub_code);
            goods.setopen_price(open_price);
            goods.setby_discount(by_discount);
            goods.setlabel_no(lableNo);
            goods.setextra_text_no(attach_no);
            goods.setgroup_no(group_no);
            goods.setstatus(status);
            goods.settare_weight(ini_tare);

            goods.setunit_price(suggest_price);
            goods.setsecond_price(cost_price);
            goods.setplu_name(plu_name);

            bRet = m_dal.addOrUpdate(goods,bAdd);
            if(!bRet)
                break;

        }
        // The whole received JSON is logged after the loop, whether or not every record was
        // stored.
        FileUtil.writeLogsToFile("lfpluInfo_data_deal="+strDataJosn);
        return bRet;
    }

    /**
     * Updates only the status of each listed plu_code, with an absent status read as 0, and stops
     * at the first failed setStatus.
     */
    boolean lfpluInfo_status_data_deal(byte []inData) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_goods m_dal = new dal_goods();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            //处理JSON对象
            String plu_code = jsonObject.getString("plu_code");
            byte status = jsonObject.getByteValue("status");
            bRet = m_dal.setStatus(plu_code,status);
            if(!bRet)
                break;
        }
        FileUtil.writeLogsToFile("setStatus: strDataJosn="+strDataJosn);
        return bRet;
    }

    /**
     * Applies up to three named settings from a JSON array of keyID/keyValue pairs, updating both
     * the sys_variable field and its saved copy; other keys are ignored. Always returns true.
     */
    boolean lfpluInfo_parameter_deal(byte []inData) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_parameter m_dal = new dal_parameter();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            //处理JSON对象
            String keyID = jsonObject.getString("keyID");
            String keyValue = jsonObject.getString("keyValue");
            switch (keyID)
            {
                case "admin_audit_pswd":
                    sys_variable.admin_audit_pswd = keyValue;
                    m_dal.saveKeyValue("admin_audit_pswd",sys_variable.admin_audit_pswd);
                    break;
                case "item_weight_labno":
                    sys_variable.item_weight_labno = comm_funs.strToInt(keyValue,0);
                    m_dal.saveKeyValue("item_weight_labno",String.valueOf(sys_variable.item_weight_labno));
                    break;
                case "item_count_labno":
                    sys_variable.item_count_labno= comm_funs.strToInt(keyValue,0);
                    m_dal.saveKeyValue("item_count_labno",String.valueOf(sys_variable.item_count_labno));
                    break;
            }
        }
        return true;
    }

    /**
     * Adds each class object as a Group with an empty fourth argument and 0 as the last, stopping
     * at the first failed add; nothing is cleared first.
     */
    boolean lfClassInfo_data_deal(byte []inData) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_group m_dal = new dal_group();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            //处理JSON对象
            String class_no = jsonObject.getString("class_no");
            String class_name = jsonObject.getString("class_name");
            String parent_code = jsonObject.getString("parent_code");
            Group group = new Group(class_no,parent_code,class_name,"",0f);
            bRet = m_dal.add(group);
            if(!bRet)
                break;
        }
        return bRet;
    }

    /**
     * Adds attach records from JSON; keyID is parsed from its string form with strToInt, and
     * absent fields reach Attach as null.
     */
    boolean lfAttachInfo_data_deal(byte []inData) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_attach m_dal = new dal_attach();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            //处理JSON对象
            int keyID = comm_funs.strToInt(jsonObject.getString("keyID"),0);
            String attach_field1 = jsonObject.getString("attach_field1");
            String attach_field2 = jsonObject.getString("attach_field2");
            String attach_field3 = jsonObject.getString("attach_field3");
            String attach_field4 = jsonObject.getString("attach_field4");
            Attach attach = new Attach(keyID,attach_field1,attach_field2,attach_field3,attach_field4);
            bRet = m_dal.add(attach);
            if(!bRet)
                break;
        }

        return bRet;
    }

    /**
     * Adds label-style objects from JSON and stops at the first failed add. When start_flag is 1,
     * only the first object's labNo selects which stored styles are removed. Objects for another
     * label in the same frame are then added on top of that label's existing rows.
     */
    boolean lflabStyle_data_deal(byte []inData,byte start_flag) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_labstyle m_dal = new dal_labstyle();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            labStyle label = new labStyle();
            label.labNo = (short) jsonObject.getIntValue("labNo");
            if(start_flag == 1&& i ==0)// first packet: clear the old style of this label
                m_dal.clearData("labNo="+label.labNo);
            label.labType = jsonObject.getByte("labType");
            label.txtValue = jsonObject.getString("txtValue");
            label.xPoint = jsonObject.getByte("xPoint");
            label.yPoint = jsonObject.getByte("yPoint");
            label.iWidth = jsonObject.getByte("iWidth");
            label.iHeight = jsonObject.getByte("iHeight");
            label.rotate = jsonObject.getByte("rotate");
            label.fontsize = jsonObject.getByte("fontsize");
            label.iAlign = jsonObject.getByte("iAlign");
            bRet = m_dal.add(label);
            if(!bRet)
                break;
        }

        return bRet;
    }

    /**
     * Stores code rules from JSON. With start_flag 1 the table is cleared just before the first
     * object is stored, so an empty array clears nothing. codeType is not filled here.
     */
    boolean lfcoderule_data_deal(byte []inData,byte start_flag) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_CodeRule m_dal = new dal_CodeRule();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            codeRuleModel codeRule = new codeRuleModel();
            if(start_flag == 1&& i ==0)// first packet: clear old data
                m_dal.clearData();

            codeRule.code = jsonObject.getString("code");
            codeRule.codeRule = jsonObject.getString("coderule");
            bRet = m_dal.add(codeRule);
            if(!bRet)
                break;
        }

        return bRet;
    }

    /**
     * Same clearing rule as lfcoderule_data_deal: start_flag 1 empties the label-code table only
     * once a first object exists.
     */
    boolean lflabcode_data_deal(byte []inData,byte start_flag) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_labelcode m_dal = new dal_labelcode();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);
            label_code code = new label_code();
            if(start_flag == 1&& i ==0)// first packet: clear old data
                m_dal.clearData();

            code.label_no = jsonObject.getString("label_no");
            code.code_no = jsonObject.getString("code_no");
            bRet = m_dal.add(code);
            if(!bRet)
                break;
        }

        return bRet;
    }

    /**
     * Unlike the code-rule and label-code handlers, start_flag 1 clears the hotkey table before
     * the loop, so even an empty array empties it. iIndex is parsed from its string form.
     */
    boolean lfhotkey_data_deal(byte []inData,byte start_flag) {
        String strDataJosn = comm_funs.ByteToStr(inData).trim();
        boolean bRet = true;
        int i;
        JSONArray json = JSONArray.parseArray(strDataJosn);
        dal_hotkey m_dal = new dal_hotkey();
        if(start_flag == 1)// first packet: clear old data
            m_dal.clearData();
        for (i = 0; i < json.size(); i++) {
            JSONObject jsonObject = json.getJSONObject(i);

            String class_no = jsonObject.getString("class_no");
            String class_name = jsonObject.getString("class_name");
            String item_no = jsonObject.getString("item_no");
            int iIndex = comm_funs.strToInt(jsonObject.getString("iIndex"),0);
            hotkey hotkey = new hotkey(class_no,class_name,item_no,iIndex);
            bRet = m_dal.add(hotkey);
            if(!bRet)
                break;
        }

        return bRet;
    }

    /**
     * Pages stored code rules, ordered by code, back to the host: up to 40 from index recordID,
     * with the next index as the reply's recordID. With 95 rules and recordID 80, indices 80 to 94
     * are sent and 95 is returned. Asking again with 95 sends an empty payload and 95, marking the
     * end.
     */
    boolean lfcoderule_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_CodeRule m_dal = new dal_CodeRule();
        String strCondition = "";
        ArrayList<codeRuleModel> arrayList = m_dal.getList(0,strCondition,"code");
        int nRec = 0;
        int rec_count = 40;
        JSONArray jsonArray = new JSONArray();
        for(int i=recordID;i< arrayList.size();i++) {
            nRec++;
            // JSONObject(true) keeps insertion order, so keys go out in the order they are put.
            JSONObject object = new JSONObject(true);
            object.put("code",arrayList.get(i).code);
            object.put("coderule",arrayList.get(i).codeRule);

            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        // data_count here is a local payload byte length that shadows the record-count field;
        // getBytes uses the platform default charset.
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Same paging as lfcoderule_readdata for label-code pairs ordered by label_no, 40 per reply.
     */
    boolean lflabcode_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_labelcode m_dal = new dal_labelcode();
        String strCondition = "";
        ArrayList<label_code> arrayList = m_dal.getList(0,strCondition,"label_no");
        int nRec = 0;
        int rec_count = 40;
        JSONArray jsonArray = new JSONArray();
        for(int i=recordID;i< arrayList.size();i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("label_no",arrayList.get(i).label_no);
            object.put("code_no",arrayList.get(i).code_no);

            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages weighing records ordered by mID, 40 per reply, each as an ordered JSON object of sale,
     * operator and tare fields; the next start index goes back as the reply's recordID.
     */
    boolean lfweightnotes_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_weight_notes m_dal = new dal_weight_notes();
        String strCondition = "";
        ArrayList<weight_notes> arrayList = m_dal.getList(0,strCondition,"mID");
        int i,nRec=0;
        int rec_count = 40;
        JSONArray jsonArray = new JSONArray();
        for(i=recordID;i< arrayList.size();i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("mID",arrayList.get(i).getmID());
            object.put("item_code",arrayList.get(i).getitem_code());
            object.put("item_name",arrayList.get(i).getitem_name());
            object.put("sale_price",arrayList.get(i).getsale_price());
            object.put("sale_weight",arrayList.get(i).getsale_weight());

            object.put("sale_count",arrayList.get(i).getsale_count());
            object.put("sale_money",arrayList.get(i).getsale_money());
            object.put("bar_code",arrayList.get(i).getbar_code());
            object.put("oper_code",arrayList.get(i).getoper_code());
            object.put("oper_time",arrayList.get(i).getoper_time());

            object.put("ini_weight",arrayList.get(i).getini_weight());
            object.put("tare_weight",arrayList.get(i).gettare_weight());
            object.put("ai_sid",arrayList.get(i).getai_sid());
            object.put("is_recognize_ok",arrayList.get(i).getis_recognize_ok());
            object.put("is_top",arrayList.get(i).getis_top());

            object.put("item_tare",arrayList.get(i).getitem_tare());

            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages goods ordered by plu_code, 40 per reply, under the same JSON keys lfpluInfo_data_deal
     * reads. Prices are sent as stored, with no halving of the doubling applied on receipt.
     */
    boolean lfpluInfo_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_goods m_dal = new dal_goods();
        String strCondition = "";
        ArrayList<Goods> arrayList = m_dal.getList(0,strCondition,"plu_code");
        int i,nRec=0;
        int rec_count = 40;
        JSONArray jsonArray = new JSONArray();
        for(i=recordID;i< arrayList.size();i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("plu_code",arrayList.get(i).getplu_code());
            object.put("sub_code",arrayList.get(i).getsub_code());
            object.put("group_no",arrayList.get(i).getgroup_no());
            object.put("plu_name",arrayList.get(i).getplu_name());
            object.put("sale_price",arrayList.get(i).getunit_price());
            object.put("second_price",arrayList.get(i).getsecond_price());
            object.put("sell_by_days",arrayList.get(i).getsell_by_days());

            object.put("by_count",arrayList.get(i).getby_count());
            object.put("lableNo",arrayList.get(i).getlabel_no());
            object.put("attach_no",arrayList.get(i).getextra_text_no());
            object.put("by_discount",arrayList.get(i).getby_discount());
            object.put("open_price",arrayList.get(i).getopen_price());
            object.put("status",arrayList.get(i).getstatus());
            object.put("ini_tare",arrayList.get(i).gettare_weight());

            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages classes 20 per reply, sending group_code and group_name under the class_no and
     * class_name keys used on receipt.
     */
    boolean lfclassInfo_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_group m_dal = new dal_group();
        String strCondition = "";
        ArrayList<Group> arrayList = m_dal.getList(0, strCondition, "group_code");
        int i, nRec = 0;
        int rec_count = 20;
        JSONArray jsonArray = new JSONArray();
        for (i = recordID; i < arrayList.size(); i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("class_no", arrayList.get(i).group_code);
            object.put("parent_code", arrayList.get(i).parent_code);
            object.put("class_name", arrayList.get(i).group_name);
            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if (jsonArray.size() > 0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages attach records 40 per reply; the key goes out as keyId, while lfAttachInfo_data_deal
     * reads keyID.
     */
    boolean lfAttachInfo_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_attach m_dal = new dal_attach();
        String strCondition = "";
        ArrayList<Attach> arrayList = m_dal.getList(0,strCondition,"keyId");
        int i,nRec=0;
        int rec_count = 40;
        JSONArray jsonArray = new JSONArray();
        for(i=recordID;i< arrayList.size();i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("keyId",arrayList.get(i).keyId);
            object.put("attach_field1",arrayList.get(i).attach_field1);
            object.put("attach_field2",arrayList.get(i).attach_field2);
            object.put("attach_field3",arrayList.get(i).attach_field3);
            object.put("attach_field4",arrayList.get(i).attach_field4);
            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages the styles of one label, selected by labNo and ordered by labType, 60 per reply; labNo
     * is not written into each object.
     */
    boolean lflabStyle_readdata(Socket socket, int recordID,short labNo){
        dal_labstyle m_dal = new dal_labstyle();
        String strCondition = "labNo="+labNo;
        boolean bRet = false;

        ArrayList<labStyle> arrayList = m_dal.getList(0, strCondition, "labType");
        int i, nRec = 0;
        int rec_count = 60;
        JSONArray jsonArray = new JSONArray();
        for (i = recordID; i < arrayList.size(); i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("labType", arrayList.get(i).labType);
            object.put("txtValue", arrayList.get(i).txtValue);
            object.put("xPoint", arrayList.get(i).xPoint);
            object.put("yPoint", arrayList.get(i).yPoint);
            object.put("iWidth", arrayList.get(i).iWidth);
            object.put("iHeight", arrayList.get(i).iHeight);
            object.put("rotate", arrayList.get(i).rotate);
            object.put("fontsize", arrayList.get(i).fontsize);
            object.put("iAlign", arrayList.get(i).iAlign);
            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }

        String jsonStr = "";
        if (jsonArray.size() > 0) {
            jsonStr = jsonArray.toString();
        }

        byte[] outBuf = jsonStr.getBytes();
        short data_count = (short) outBuf.length;
        int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Pages hotkeys ordered by class_no, 60 per reply.
     */
    boolean lfhotkey_readdata(Socket socket, int recordID){

        boolean bRet = false;
        dal_hotkey m_dal = new dal_hotkey();
        String strCondition = "";
        ArrayList<hotkey> arrayList = m_dal.getList(0,strCondition,"class_no");
        int i,nRec=0;
        int rec_count = 60;
        JSONArray jsonArray = new JSONArray();
        for(i=recordID;i< arrayList.size();i++) {
            nRec++;
            JSONObject object = new JSONObject(true);
            object.put("class_no",arrayList.get(i).class_no);
            object.put("class_name",arrayList.get(i).class_name);
            object.put("item_no",arrayList.get(i).item_no);
            object.put("iIndex",arrayList.get(i).iIndex);
            jsonArray.add(object);
            if ((nRec >= rec_count) || (i >= arrayList.size() - 1))
                break;
        }
        String jsonString = "";
        if(jsonArray.size() >0)
            jsonString = jsonArray.toString();
        byte[] outBuf = jsonString.getBytes();
        short data_count = (short) outBuf.length;
            int nRet = SendDataToServer(socket, outBuf, data_count, recordID + nRec);

        if (nRet == 0)
            bRet = true;

        return bRet;
    }

    /**
     * Dispatches a complete frame and returns 0 when the session should continue.
     * XMLHelper.checkDataType classifies text frames: heartbeat, exploration and unknown types are
     * simply acknowledged, and item frames are merged into goods first. Binary frames are routed
     * by data_cmd. An unlisted command, or a handler reporting failure, leaves the result at 1,
     * which makes DatAccept close the session.
     */
    int Commu_S_Frame_Deal(Socket  socket)
    {

        int nRet = 1;
        boolean bRet = false;
        if(Protocol_TYPE == 1)
        {
            String Rec_Frame="";
            // Copies exactly BPLUS_Frame_Len bytes and decodes them with the platform default
            // charset.
            byte[]inData = new byte[BPLUS_Frame_Len];
            Log.e("Commu_S_Frame_Deal", "Rec_Frame_Len: "+BPLUS_Frame_Len);
            System.arraycopy(rxBuf, 0, inData, 0,BPLUS_Frame_Len);
            Rec_Frame = new String(inData);
            try {
                String type = XMLHelper.checkDataType(Rec_Frame);
                switch (type) {
                    case "systemtransaction"://心跳不解析
                    case "networkexploration":
                        SendOkToServerBplus(socket);
                        break;
                    case "item": {
                        //解析并存贮
                        Log.e("item", "Commu_S_Frame_Deal: Begin");
                        List<Goods> listItem = XMLHelper.analyze_item_bplus(Rec_Frame);
                        try {
                            Log.e("item", "Commu_S_Frame_Deal: end Count=" + listItem.size());

                            dal_goods m_dal = new dal_goods();
                            for (int i = 0; i < listItem.size(); i++) {
                                boolean bAdd = false;
                                // Existing goods are updated field by field from the parsed item,
                                // keeping fields the item does not carry. A new item is stored as
                                // parsed; the setters reapply its own values apart from any price
                                // doubling.
                                Goods goods = m_dal.getModel(listItem.get(i).getplu_code());
                                if (goods == null) {
                                    goods = listItem.get(i);
                                    bAdd = true;
                                } else {
                                    if(!listItem.get(i).getplu_name().equals(goods.getplu_name()))//plu_name
                                        goods.setbUpLoad((byte) 0);
                                }

                                goods.setplu_name(listItem.get(i).getplu_name());
                                goods.setdepartment_no(listItem.get(i).getdepartment_no());
                                goods.setsub_code(listItem.get(i).getsub_code());
                                goods.setitem_rem(listItem.get(i).getitem_rem());
                                goods.setplu_name2(listItem.get(i).getplu_name2());
                                goods.setextra_text_no(listItem.get(i).getextra_text_no());
                                goods.setby_count(listItem.get(i).getby_count());
                                goods.setopen_price(listItem.get(i).getopen_price());
                                goods.setby_discount(listItem.get(i).getby_discount());
                                goods.setsell_by_days(listItem.get(i).getsell_by_days());
                                goods.setlabel_no(listItem.get(i).getlabel_no());

                                // Same doubling as the binary handlers: weighed items get both
                                // prices multiplied by 2 when get_transfer_unit() returns 1.
                                if(listItem.get(i).getby_count()!=2 && comm_funs.get_transfer_unit() == 1)
                                {
                                    goods.setunit_price(listItem.get(i).getunit_price() * 2);
                                    goods.setsecond_price(listItem.get(i).getsecond_price() * 2);
                                }
                                else
                                {
                                    goods.setunit_price(listItem.get(i).getunit_price());
                                    goods.setsecond_price(listItem.get(i).getsecond_price());
                                }

                                m_dal.addOrUpdate(goods, bAdd);

                            }
                            // This acknowledgement result is overwritten by nRet = 0 below, so a
                            // failed send here does not end the session.
                            nRet = SendOkToServerBplus(socket);
                            set_transfer_time();
                        }
                        finally {
                            // The parsed list is cleared even if storing throws.
                            listItem.clear();
                        }
                    }
                    break;
                    default:
                        SendOkToServerBplus(socket);
                        break;
                }
            }catch (Throwable e)
            {
               // Any Throwable during parsing or storing returns 1, which ends the session.
               e.printStackTrace();
               return nRet;
            }
            nRet = 0;

        }else
        { //例外协议处理分流
            Log.e("Commu_S_Frame_Deal","data_cmd: "+data_cmd);
            // Commands 0x01 and 0x2c are answered by echoing the frame; 0x04 gets the single 0x06
            // byte.
            if(this.data_cmd == 0x01)
            {
                nRet = SendOkToServer(socket);
            }
            else if(this.data_cmd == 0x04)
            {
                nRet = Send06ToServer(socket);
            }
            else if(this.data_cmd == 0x06)
            {
                // Command 0x06 chooses its reply from frame byte 12: 1 gets 0x06, anything else
                // gets the echo.
                if(rxBuf[12] == 0x01)
                    nRet = Send06ToServer(socket);
                else
                    nRet = SendOkToServer(socket);

            }
            else if(this.data_cmd == 0x22) // code rule
            {
                // Fixed-size commands take data_count records starting at frame byte 15; three
                // code rules, for example, copy 3 * 34 = 102 bytes.
                byte inData[] = new byte[coderule_size *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, coderule_size *data_count);

                bRet = codeRule_data_deal(inData);
                if(bRet)
                {
                    nRet =  Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x2c)//上传条码
            {
                nRet = SendOkToServer(socket);
            }
            else if(this.data_cmd == 0x44)//plu_size_r100 -->68
            {
                byte inData[] = new byte[plu_size_r100 *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, plu_size_r100 * data_count);

                bRet = r100_plu_data_deal(inData);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                    set_transfer_time();
                }
            }
            else if(this.data_cmd == 0x1a8)//plu_size_bPlus -->424
            {
                byte inData[] = new byte[plu_size_bPlus *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, plu_size_bPlus * data_count);

                bRet = BCom_plu_data_deal(inData);
                if(bRet) {
                    // The 424-byte PLU command is acknowledged with the echo, while the 68-byte
                    // one gets 0x06; both stamp the transfer time on success.
                    nRet = SendOkToServer(socket);
                    set_transfer_time();
                }
            }
            else if(this.data_cmd == 0x25c)//attach_size_r100 -->604
            {
                byte inData[] = new byte[attach_size_r100 *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, attach_size_r100 * data_count);

                bRet = r100_attach_data_deal(inData);
                if(bRet) {
                    nRet = SendOkToServer(socket);
                }
            }
            else if(this.data_cmd == 0x2c8)//labinfo_size -->712
            {
                byte inData[] = new byte[labinfo_size *data_count];
                // Only the label and code bytes of each 712-byte record are used; the rest is
                // copied but not read.
                System.arraycopy(rxBuf, 15, inData, 0, labinfo_size * data_count);
                bRet = labInfo_data_deal(inData);

                if(bRet)
                {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x57c)//bcom 1404
            {
                byte inData[] = new byte[attach_size_bcom *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, attach_size_bcom * data_count);

                bRet = bcom_attach_data_deal(inData);
                if(bRet) {
                    nRet = SendOkToServer(socket);
                }
            }
            else if(this.data_cmd == 0x94)//hotkey
            {
                byte start_flag;

                // JSON commands carry a start flag in frame byte 14 and copy Frame_Len bytes of
                // JSON text from byte 15.
                start_flag = rxBuf[14];
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfhotkey_data_deal(inData,start_flag);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x95)//labelStyle
            {
                byte start_flag;

                start_flag = rxBuf[14];
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lflabStyle_data_deal(inData,start_flag);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x96)//AttachInfo
            {
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfAttachInfo_data_deal(inData);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x97)//classInfo
            {

                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfClassInfo_data_deal(inData);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x98)//pluInfo
            {
                byte inData[] = new byte[Frame_Len];

                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfpluInfo_data_deal(inData);

                if(bRet) {
                    nRet = Send06ToServer(socket);
                    set_transfer_time();
                }
            }
            else if(this.data_cmd == 0x99)//labelStyle, fixed-size records
            {
                byte inData[] = new byte[labstyle_size *data_count];
                System.arraycopy(rxBuf, 15, inData, 0, labstyle_size * data_count);

                bRet = labStyle_data_deal(inData);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x9a)//plu上线、下线状态更改
            {
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfpluInfo_status_data_deal(inData);//上线或下线

                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x9b)//pluParammeter
            {
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfpluInfo_parameter_deal(inData);

                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x9c)//coderule
            {
                byte start_flag;

                start_flag = rxBuf[14];
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lfcoderule_data_deal(inData,start_flag);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x9d) {//labelno
                byte start_flag;

                start_flag = rxBuf[14];
                byte inData[] = new byte[Frame_Len];
                System.arraycopy(rxBuf, 15, inData, 0, Frame_Len);

                bRet = lflabcode_data_deal(inData,start_flag);
                if(bRet) {
                    nRet = Send06ToServer(socket);
                }
            }
            else if(this.data_cmd == 0x194)//热键读取
            {
                int recordID = 0;
                byte record[]= new byte[4];
                // Read commands take the starting record index from frame bytes 15 to 18, copied
                // into a 4-byte array for byte4ToInt.
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfhotkey_readdata(socket,recordID);
                // A failed send returns 1 and ends the session; otherwise the result is 0.
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x195)//LabStyle2
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);
                // The label number for a style read comes from frame byte 7, read as a signed
                // byte.
                short labNo =(short) rxBuf[7];//订阅的标签号

                bRet = lflabStyle_readdata(socket,recordID,labNo);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x196)///AttachInfo
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfAttachInfo_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x197)///classInfo
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfclassInfo_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x198)//pluinfo
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfpluInfo_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x199)//weight_notes
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfweightnotes_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x19d)//labelNo
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lflabcode_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
            else if(this.data_cmd == 0x19c)//codeRule
            {

                int recordID = 0;
                byte record[]= new byte[4];
                record[3] = rxBuf[18];
                record[2] = rxBuf[17];
                record[1] = rxBuf[16];
                record[0] = rxBuf[15];

                recordID = comm_funs.byte4ToInt(record,0);

                bRet = lfcoderule_readdata(socket,recordID);
                if(!bRet)
                    return nRet;
                nRet = 0;
            }
        }
        return nRet;
    }

    /**
     * Dispatches only frames whose first byte is a start byte; otherwise it returns 1, so
     * DatAccept stops reading.
     */
    int Commu_S_Link_Layer_Rx(Socket  socket)
    {
        int nRet=1;
        boolean bRet = Commu_Judge_Frame();
        if(bRet)
        {
            nRet = Commu_S_Frame_Deal(socket);
        }
        return nRet;
    }
    /**
     * Computes a 16-bit check value over the first num bytes, taking them in pairs. An
     * even-indexed byte is XORed with crc_L into crc_H, and crc_L becomes crc_H shifted left. An
     * odd-indexed byte updates crc_H2, which also gets 0x10 when the combined byte's top bit is
     * set, in which case crc_L gets 0x21. One byte 0x05 gives 0x0005; bytes 0x05, 0x80 give
     * 0x102b.
     */
    short Get_CRC(byte []inBuf,short num)
    {
        byte crc_H,crc_L,crc_H2,ch;
        crc_H=0;
        crc_L=0;
        crc_H2=0;
        for(int i=0;i<num;i++)
        {
            ch=inBuf[i];
            if((i % 2)==0)
            {
                crc_H = (byte)(crc_L ^ ch);
                crc_L = (byte)(crc_H <<1);
            }
            else
            {
                byte crc_Tmp = (byte)(crc_H2^ch);
                if((crc_Tmp & 0x80)!=0)
                {
                    crc_H2 = (byte)((byte)(crc_Tmp<<1)^0x10);
                    crc_L = (byte)(crc_L ^0x21);
                }
                else
                {
                    crc_H2 = (byte)(crc_Tmp<<1);
                }
            }
        }
        // An even count ends after an odd-indexed byte, so crc_L holds the low byte; an odd count
        // leaves it in crc_H.
        byte crc_Low = ((num%2)==0) ? crc_L : crc_H;
        // crc_H2 is sign-extended when shifted, so the & 0xffff mask keeps 16 bits before the cast
        // back to short.
        return (short)(((crc_Low & 0xff) | (crc_H2 << 8)) & 0xffff);
    }


    /**
     * Stamps the current local time as yyyy-MM-dd HH:mm:ss into sys_variable and saves it under
     * str_last_transfer_time. Any failure is only printed, so the acknowledgement already sent
     * stands.
     */
    void set_transfer_time()
    {

        try {
            // 获取当前时间
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sys_variable.str_last_transfer_time  = dateFormat.format(new Date(System.currentTimeMillis()));
            dal_parameter m_dal = new dal_parameter();
            m_dal.saveKeyValue("str_last_transfer_time",sys_variable.str_last_transfer_time);

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

}
