/*
 * Maps a store item to a model item. match strips characters from the item name using the pattern
 * set in a constructor, then looks the result up through AIDBUse. It copies the first row's item
 * and category fields, plus the store item id, into a new ItemMatchInfo, and returns null when no
 * row matches.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.itemmatch;

import android.content.Context;

import com.jalririx.freshgoodsdistinguishsdk.bean.ModelIdNameMapData;
import com.jalririx.freshgoodsdistinguishsdk.db.AIDBUse;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DBItemMatch implements ItemMatch {

    private Pattern pattern;
    private Context mContext;

    public DBItemMatch(Context context) {
        this.mContext = context;

        // Removes ASCII and full-width punctuation along with ASCII letters and digits, so Chinese
        // text survives: 富士苹果500g becomes 富士苹果.
        String regEx="[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？a-zA-Z0-9]";

        pattern = Pattern.compile(regEx);
    }

    public DBItemMatch(Context context, String pattern){
        this.mContext = context;
        // An invalid expression makes Pattern.compile throw PatternSyntaxException.
        this.pattern = Pattern.compile(pattern);
    }

    @Override
    public ItemMatchInfo match(ItemInfo storeItem) {

        Matcher matcher = pattern.matcher(storeItem.getItemName());

        // Spaces are not in the default class, so trim drops only edge whitespace and inner spaces
        // reach the query.
        String name = matcher.replaceAll("").trim();
        List<ModelIdNameMapData> modelIdNameMapDataList = AIDBUse.getInstance(mContext).queryModelIdNameMap(name);

        if(!modelIdNameMapDataList.isEmpty()){
            ItemMatchInfo itemMatchInfo = new ItemMatchInfo();
            ModelIdNameMapData modelIdNameMapData = getUniqueModelIdNameMapData(modelIdNameMapDataList);
            itemMatchInfo.setItemId(modelIdNameMapData.getTreItemId());
            itemMatchInfo.setItemName(modelIdNameMapData.getTreItemName());
            itemMatchInfo.setCategoryId(modelIdNameMapData.getTreCategoryId());
            itemMatchInfo.setCategoryName(modelIdNameMapData.getTreCategoryName());
            itemMatchInfo.setStoreItemId(storeItem.getItemId());
            return itemMatchInfo;
        }

        return null;
    }

    private ModelIdNameMapData getUniqueModelIdNameMapData(List<ModelIdNameMapData> list){
        ModelIdNameMapData modelIdNameMapData = list.get(0);

        return modelIdNameMapData;
    }
}
