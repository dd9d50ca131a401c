/*
 * Builds lowercase pinyin initials for a string with pinyin4j, listing every combination when a
 * character has several readings. getFirstSpellEx walks the characters and keeps the candidate
 * strings in the static headpinyin list, clearing it at the start and the end of each call. A
 * character above 128 adds one variant per distinct first letter of its readings; any other
 * character is appended as it is. At the end the candidates are joined, commas, spaces and square
 * brackets are removed, and the text is lowercased. getFirstSpell cuts that result to 30
 * characters.
 */
package lf.eScale.PinyinUtils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转化为汉语拼音
 */
public class PinyinUtilsPro {

    /**
     * Shared by every call to getFirstSpellEx and by setPinyinAddChar.
     */
    private static List<String> headpinyin=new ArrayList<>();
    /**
     * Matches a comma, a space, '[' or ']'.
     */
    private static String regx = "(,| |\\[|\\])";

    /**
     * 汉字返回拼音
     * @param string
     * @return
     */
    public static String getFirstSpell(String string) {
        String pinyin = getFirstSpellEx(string);
        if(TextUtils.isEmpty(pinyin))
            return pinyin;
        // Truncation applies to the joined string of all candidates, not to each candidate.
        if(pinyin.length() > 30){
            pinyin = pinyin.substring(0, 30);
        }
        return pinyin;
    }
    /**
     * 汉字返回拼音
     * @param string
     * @return
     */
    public static String getFirstSpellEx(String string) {
        // Null or empty input gives "".
        if(TextUtils.isEmpty(string))
            return "";
        String str = "";
        List<String> current_pinyin=new ArrayList<>();
        char[] charArray = string.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);//不考虑声调
        headpinyin.clear();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] > 128) {
                try {
                    current_pinyin.clear();
                    String[] temp = PinyinHelper
                            .toHanyuPinyinStringArray(charArray[i], defaultFormat);
                    // A character above 128 with no pinyin result gives null here and is dropped.
                    if (temp != null) {
                        for(int j=0;j<temp.length;j++){
                            String chat = String.valueOf(temp[j].charAt(0));
                            if(current_pinyin.indexOf(chat)<0) {
                                current_pinyin.add(chat);
                            }
                        }
                        // When no candidate exists yet, each distinct initial starts its own
                        // candidate: readings starting with a and b give [a, b].
                        if(headpinyin.size()<=0){
                            headpinyin.addAll(current_pinyin);
                        }else{
                            // Snapshot of the candidates before this character, so that extra
                            // initials extend the old strings and not the ones already extended in
                            // this loop.
                            List<String> currentPinyin=new ArrayList<>();
                            currentPinyin.addAll(headpinyin);
                            for(int j=0;j<current_pinyin.size();j++){
                                if(j==0) {
                                    setPinyinAddChar(current_pinyin.get(j));
                                }else{
                                    // Example: candidates [x] and initials [a, b]: j=0 makes [xa],
                                    // j=1 adds [xb], giving [xa, xb], which is joined as "xaxb".
                                    headpinyin.addAll(getNewPinyin(currentPinyin,current_pinyin.get(j)));
                                }
                            }
                        }
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // The character is skipped and the loop goes on.
                    e.printStackTrace();
                }
            } else {
                if(headpinyin.size()<=0){
                    headpinyin.add(String.valueOf(charArray[i]));
                }else{
                    // Characters at or below 128 are appended to every candidate, so [a, b]
                    // followed by "c" becomes [ac, bc].
                    setPinyinAddChar(String.valueOf(charArray[i]));
                }
            }
        }
        for(int i=0;i<headpinyin.size();i++){
            str += headpinyin.get(i);
        }
        if(headpinyin != null){
            headpinyin.clear();
        }
        return str.replaceAll(regx,"").trim().toLowerCase();
    }

    /**
     * Returns a new list with chat appended to each string of oldPinyin; oldPinyin is not changed.
     */
    public static List<String> getNewPinyin(List<String> oldPinyin,String chat){
        List<String> newPinyin=new ArrayList<>();
        if(oldPinyin.size()>0) {
            newPinyin.addAll(oldPinyin);
        }
        for(int i=0;i<newPinyin.size();i++){
            newPinyin.set(i,newPinyin.get(i)+chat);
        }
        return newPinyin;
    }

    /**
     * Changes headpinyin in place; it does nothing when the list is empty.
     */
    public static void setPinyinAddChar(String chat){
        for(int i=0;i<headpinyin.size();i++){
            headpinyin.set(i,headpinyin.get(i)+chat);
        }
    }
}
