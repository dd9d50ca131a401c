/*
 * Parses XML text with Android's pull parser. checkDataType reports which of four known element
 * names appears first, so a caller can tell what kind of payload it has. analyze_item_bplus builds
 * one Goods per item element, filling fields from child elements as their start tags arrive. It
 * adds the Goods to the list at the item's end tag. As a side effect, extra-text descriptions are
 * saved as Attach records through dal_attach, and a summary of each item goes to the log file.
 * logcat splits long text into chunks for Log.e.
 */
package lf.eScale.XMLHelper;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import lf.eScale.PinyinUtils.PinyinUtilsPro;
import lf.eScale.ui.comm.FileUtil;
import lf.eScale.ui.comm.comm_funs;
import lf.eScale.ui.dal.dal_attach;
import lf.eScale.ui.model.Attach;
import lf.eScale.ui.model.Goods;

import org.xmlpull.v1.XmlPullParser;

public class XMLHelper {
    public static String TAG = XMLHelper.class.getSimpleName();

    // 返回第一个识别出的数据类型标签名
    public static String checkDataType(String xmlString) throws Throwable {
        // Null or empty input returns "" without creating a parser.
        if (TextUtils.isEmpty(xmlString)) return "";
        logcat("checkDataType", xmlString);

        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        String type = "";
        boolean isFind = false;
        parser.setInput(tInputStringStream, "UTF-8");
        int event = parser.getEventType();
        // Scans start tags in document order and stops at the first match; if none of the four
        // names occurs the result stays "".
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case  XmlPullParser.START_DOCUMENT:
                    Log.e(TAG, "checkDataType: 0" );
                    break;
                case XmlPullParser.START_TAG:
                    // Lowercasing lets "SystemTransaction" or "ITEM" match, and the returned type
                    // is always the lowercase form.
                    String key = parser.getName().toLowerCase();
                    if (("systemtransaction".equals(key)) || ("networkexploration".equals(key))
                            || ("item".equals(key)) || ("extratext".equals(key))) {
                        type = key;
                        isFind = true;
                    }
                    break;
            }
            if (isFind) {
                break;
            }

            event = parser.next();
        }
        return type;
    }

    public static void logcat(String tag, String msg) {
        if (TextUtils.isEmpty(msg)) return;
        // Log.e truncates very long messages, so text is emitted in pieces of at most 4000
        // characters.
        int maxLogSize = 4000;
        int len = msg.length(); //总字符长度
        int first = 0;

        int count = maxLogSize; //打印长度
        int mod = len % maxLogSize; //剩余部分

        // For 9000 characters: 9000 / 4000 = 2 with remainder 1000, so logCount is 3.
        int logCount = len / maxLogSize; //需要打印的次数
        if (mod > 0) {
            logCount += 1;
        }
        for (int i = 0; i < logCount; i++) {
            // With 9000 characters, the first two passes print 0–4000 and 4000–8000; on the third
            // pass count is 12000 ≥ 9000, so 8000–9000 is printed and the loop ends.
            if (len <= count) {
                Log.e(tag, msg.substring(first, len));
                break;
            } else {
                String substring = msg.substring(first, count);
                Log.e(tag, substring);
                first = count;
                count = count + maxLogSize;
            }
        }
    }

    private static String lowerAttr(XmlPullParser parser, String name) {
        // Reads the attribute without a namespace; a missing attribute becomes "", so callers can
        // call equals on the result safely.
        String value = parser.getAttributeValue("", name);
        return value == null ? "" : value.toLowerCase();
    }

    public static List<Goods> analyze_item_bplus(String xmlString) throws Throwable {
        ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(xmlString.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        // One DAL instance serves every extra-text record in the document.
        dal_attach attachDal = new dal_attach();
        Goods model = null;
        List<Goods> goodslist = null;
        parser.setInput(tInputStringStream, "UTF-8");
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            // getName is null for non-tag events, hence the isEmpty guard before lowercasing.
            String key = parser.getName();
            if (!TextUtils.isEmpty(key)) {
                key = key.toLowerCase();
            }
            String text ;
            switch (event) {

                case XmlPullParser.START_DOCUMENT:
                    // The initial event is START_DOCUMENT, so the list is created before any item
                    // is parsed.
                    goodslist = new ArrayList<>();
                    break;
                case XmlPullParser.START_TAG:
                    // Each item start tag begins a fresh Goods; child tags met while model is null
                    // (outside an item) are ignored.
                    if ("item".equals(key)) {
                        model = new Goods("", "", "", 0.00f);
                    }
                    if (model != null) {
                        switch (key.toLowerCase()) {
                            case "plu":
                                // nextText moves the parser to the element's end tag, so each
                                // child's text is consumed here and the loop's parser.next
                                // continues after it.
                                model.setplu_code(parser.nextText());
                                break;
                            case "alternativeitemid":
                                model.setsub_code(parser.nextText());
                                break;
                            case "departmentid":
                                model.setdepartment_no(parser.nextText());
                                break;
                            case "description": {
                                // The Type attribute, compared in lowercase, decides which Goods
                                // field the description fills.
                                String str_filed = lowerAttr(parser, "Type");
                                if (!TextUtils.isEmpty(str_filed)) {
                                    if (str_filed.equals("itemname")) {
                                        model.setplu_name(parser.nextText());
                                        model.setitem_rem(PinyinUtilsPro.getFirstSpell(model.getplu_name()));
                                    } else if (str_filed.equals("itemshortname")) {
                                        model.setplu_name2(parser.nextText());
                                    } else if (str_filed.equals("extratext")) {
                                        // The ID attribute must be read before nextText, because
                                        // afterwards the parser is no longer on the start tag.
                                        String attr_id = parser.getAttributeValue("", "ID");
                                        text = parser.nextText();
                                        if (!TextUtils.isEmpty(text)) {
                                            // The text is split on '|' and needs at least 7
                                            // fields: 0 title, 1 product info, 2 ingredients, 3
                                            // storage condition, 6 image URL; fields 4 and 5 are
                                            // not used.
                                            String[] strings = text.split("\\|");
                                            if (strings.length >= 7) {
                                                // The attachment number is the item's plu code as an
                                                // int, default 0, and the item points at it through
                                                // extra_text_no.
                                                int extra_text_no = comm_funs.strToInt(model.getplu_code(), 0);
                                                model.setextra_text_no(model.getplu_code());
                                                model.setImageUrl(strings[6]);
                                                String title = strings[0];
                                                String[] split = title.split("\n");
                                                // A title with three or more lines keeps only the
                                                // first two, so "A\nB\nC" becomes "A\nB".
                                                if (split.length >= 3) {
                                                    title = split[0] + "\n" + split[1];
                                                }
                                                String product_info = strings[1];
                                                String ingredients = strings[2];
                                                String storage_condition = strings[3];
                                                // 分别是：食品标题， 产品信息， 成份，贮存条件
                                                attachDal.add(new Attach(extra_text_no, title, product_info, ingredients, storage_condition));
                                            }
                                        } else {
                                            // An extra-text element with empty text only links the
                                            // item to the ID given in its attribute; non-empty
                                            // text with fewer than 7 fields sets nothing.
                                            String extra_text_no = attr_id;
                                            model.setextra_text_no(extra_text_no);
                                        }
                                    }
                                }
                            }
                            break;
                            case "labelformatid":
                                model.setlabel_no(parser.nextText());
                                break;
                            case "itemprice": {
                                // Only price1 or baseprice set the main price and its flags;
                                // price2 sets the second price; other types are ignored.
                                String str_filed = lowerAttr(parser, "ValueTypeCode");
                                if (!TextUtils.isEmpty(str_filed)) {
                                    if (str_filed.equals("price1") || str_filed.equals("baseprice")) {
                                        text = parser.getAttributeValue("", "UnitOfMeasureCode");
                                        // Units of KGM or GRM, in any case and with surrounding
                                        // spaces, give by_count 1; any other or missing unit gives
                                        // 2.
                                        if (!TextUtils.isEmpty(text) && (text.trim().toUpperCase().equals("KGM") || text.trim().toUpperCase().equals("GRM"))) {
                                            model.setby_count((byte) 1);
                                        } else {
                                            model.setby_count((byte) 2);
                                        }

                                        text = parser.getAttributeValue("", "PriceOverrideFlag");
                                        // The flag is set only when the attribute is present, and
                                        // only the exact lowercase "true" gives 1, so "TRUE" gives
                                        // 0.
                                        if (!TextUtils.isEmpty(text)) {
                                            if (text.equals("true")) {
                                                model.setopen_price((byte) 1);
                                            } else {
                                                model.setopen_price((byte) 0);
                                            }
                                        }
                                        text = parser.getAttributeValue("", "DiscountFlag");
                                        if (!TextUtils.isEmpty(text)) {
                                            if (text.equals("true")) {
                                                model.setby_discount((byte) 1);
                                            } else {
                                                model.setby_discount((byte) 0);
                                            }
                                        }
                                        // nextText is called after every attribute read, since it
                                        // moves the parser off the start tag.
                                        model.setunit_price((float) comm_funs.strToDouble(parser.nextText(), 0));
                                    } else if (str_filed.equals("price2")) {
                                        model.setsecond_price((float) comm_funs.strToDouble(parser.nextText(), 0));
                                    }
                                }
                            }
                            break;
                            case "dateoffset": {
                                String str_filed = lowerAttr(parser, "Type");
                                // lowerAttr never returns null, so a missing Type simply skips the
                                // element.
                                if (str_filed.equals("sellby")) {
                                    model.setsell_by_days(comm_funs.strToInt(parser.nextText(), 0));
                                }
                            }
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG: {
                    // The item end tag commits the Goods to the list and writes its name, code,
                    // sub code, price type and price to the log file.
                    if ("item".equals(key)) {
                        goodslist.add(model);
                        text = "bPlus_plu_deal= plu_name=" + model.getplu_name() + "  plu_code=" +
                                model.getplu_code() + "  plu_sub=" + model.getsub_code() + "  priceType=" +
                                (int) model.getby_count() + "  plu_price=" + model.getunit_price();
                        FileUtil.writeLogsToFile(text);
                        // Cleared so that tags between items do not touch the committed Goods.
                        model = null;
                    }
                }
                break;
            }

            event = parser.next();
        }
        return goodslist;
    }
}
