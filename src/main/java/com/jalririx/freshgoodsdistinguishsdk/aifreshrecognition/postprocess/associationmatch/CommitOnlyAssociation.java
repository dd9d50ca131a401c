/*
 * Keeps a commit history per item id, held as CommitOnlyHistoryData. The history is loaded from
 * the encrypted post-process JSON file, updated whenever a choice is committed, and written back
 * to that file after every update. optimizeResults uses the history to append related items after
 * the kept head of a result list and, if configured, to reorder the list by how often each item
 * was committed. Without initParams, the map holds only commits made since construction; release
 * clears only the in-memory map.
 */
package com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.postprocess.associationmatch;

import android.util.Pair;

import com.shuilan.loglib.CLog;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.FilePathTool;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.parameter.ParameterJsonConfig;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.results.RecResult;
import com.jalririx.freshgoodsdistinguishsdk.aifreshrecognition.utils.FileLoader;
import com.jalririx.freshgoodsutil.AESFileUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitOnlyAssociation {
    /**
     * Always true; it makes the history file be read with decryption.
     */
    private final boolean mIsEncrypt;
    /**
     * Keyed by item id. optimizeResults reads it and updateCommitData writes it.
     */
    private final Map<String, CommitOnlyHistoryData> mHistoryDataMap;
    public CommitOnlyAssociation(){
        mIsEncrypt = true;
        mHistoryDataMap = new HashMap<>();
    }

    /**
     * Returns false and leaves the map unchanged when the file is missing or cannot be parsed.
     * True means loadFromJson ran, even if it found no historyData object.
     */
    public boolean initParams(){
        String path = FilePathTool.INSTANCE.getPostProcessJsonFilePath();
        if(!FilePathTool.checkFileExists(path)){
            CLog.d(String.format("%s does not exists! Ignore init!", path));
            return false;
        }

        JSONObject json = FileLoader.loadJSONObject(FilePathTool.INSTANCE.getPostProcessJsonFilePath(), mIsEncrypt, FilePathTool.INSTANCE.getAiFileP());
        boolean res;
        if (json == null){
            CLog.e("PostProcess Parse json failed! Ignore init!");
            res = false;
        } else {
            loadFromJson(json);
            res = true;
        }

        return res;
    }

    private void loadFromJson(JSONObject json){
        // Expects the layout written by toJson: a historyData object whose keys are item ids and
        // whose values are per-item history objects.
        JSONObject historyDataJson = json.optJSONObject("historyData");
        if (historyDataJson == null){
            CLog.e("PostProcess got json failed! Ignore init!");
            return;
        }

        Iterator<String> itemIds = historyDataJson.keys();
        while (itemIds.hasNext()){
            String key = itemIds.next();
            JSONObject historyJsonData;
            try {
                 historyJsonData = historyDataJson.getJSONObject(key);
            } catch (JSONException e) {
                // A malformed entry is skipped so the rest still load. Keys already in the map are
                // replaced by put.
                CLog.e(String.format("Parse %s history data json failed, ignore!", key));
                continue;
            }
            mHistoryDataMap.put(key, new CommitOnlyHistoryData(historyJsonData));
        }

    }

    /**
     * Rebuilds the whole file from the map on each call as {"version": "1.0", "historyData": {…}}
     * and overwrites it through an AES-encrypting stream that uses the same key getter as the read
     * path. If building the JSON fails, nothing is written and the old file stays.
     */
    private void toJson(){
        JSONObject postProcessJson = new JSONObject();
        try {
            postProcessJson.put("version", "1.0");

            JSONObject historyJsonData = new JSONObject();
            for (Map.Entry<String, CommitOnlyHistoryData> dataPer : mHistoryDataMap.entrySet()){
                historyJsonData.put(dataPer.getKey(), dataPer.getValue().toJson());
            }
            postProcessJson.put("historyData", historyJsonData);

        } catch (JSONException e) {
            CLog.e("PostProcess write json failed! Exception: " + e);
            return;
        }

        String path = FilePathTool.INSTANCE.getPostProcessJsonFilePath();
        // try-with-resources closes the writer, and with it the underlying streams, even when the
        // write fails.
        try(OutputStreamWriter writer = new OutputStreamWriter(AESFileUtil.encryptOutputStream(new FileOutputStream(path), FilePathTool.INSTANCE.getAiFileP()), StandardCharsets.UTF_8)
        ){
            writer.write(postProcessJson.toString());
            writer.flush();
        } catch (IOException e) {
            CLog.e("PostProcess Save json failed! Exception: " + e);
            e.printStackTrace();
        }

    }

    /**
     * Keeps a copy of the first keepCount entries, then appends related items of those entries
     * until the list reaches topLength. Each candidate's confidence is its related probability
     * times the confidence of the item that suggested it. For example, kept A at 0.8 with related
     * B at 0.5 yields B at 0.4.
     */
    private List<Pair<String, Float>> appendRelatedResultsV1(List<Pair<String, Float>> recResultList, int keepCount){
        int topN = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopLength();

        // keepCount must not exceed the list size, or subList throws IndexOutOfBoundsException.
        List<Pair<String, Float>> newRecResultList = new ArrayList<>(recResultList.subList(0, keepCount));

        // Nothing can be appended once the kept head already fills topN.
        if (keepCount >= topN){
            return newRecResultList;
        }

        float relatedConfThresh = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getRelatedConf();
        int maxRelatedCount = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getAppendRelatedMaxCount();
        int commitCountThresh = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getCommitCountThresh();

        List<Pair<String, Float>> relatedConfList = new ArrayList<>();
        for (Pair<String, Float> itemIdConf: newRecResultList){
            if (!mHistoryDataMap.containsKey(itemIdConf.first)){
                // no related data available, continue
                continue;
            }
            for (Pair<String, Float> relatedData : mHistoryDataMap.get(itemIdConf.first).getRelatedResult(relatedConfThresh, maxRelatedCount, commitCountThresh)){
                // relatedData: { related Item id} - > { probability}
                // since we use rec conf, the final conf is related conf * rec conf
                relatedConfList.add(new Pair<>(relatedData.first, relatedData.second * itemIdConf.second));
            }
        }

        // With exactly one candidate that is not yet kept, it is appended directly. This path
        // skips the sort, the maxRelatedCount limit and the check that the id appears in
        // recResultList.
        if(relatedConfList.isEmpty()){
            return newRecResultList;
        } else if (relatedConfList.size() == 1 && !HasItemID(newRecResultList, relatedConfList.get(0).first)) {
            // only one related item available.
            newRecResultList.add(relatedConfList.get(0));
            return newRecResultList;
        }

        // Sorted by descending scaled confidence so the strongest candidates are tried first.
        Collections.sort(relatedConfList, (o1, o2) -> -Double.compare(o1.second, o2.second));

        // maxRelatedCount limits how many candidates are examined, not how many are added. The
        // HasItemID check on the new list drops ids suggested by more than one source.
        for (int i = 0; (i < relatedConfList.size() && i < maxRelatedCount) && newRecResultList.size() < topN; i++){
            // A candidate is added only if the original list contains it, so this step brings
            // recognized items from beyond keepCount into the returned list rather than
            // introducing new ids.
            if (!HasItemID(newRecResultList, relatedConfList.get(i).first) && HasItemID(recResultList, relatedConfList.get(i).first)){
                newRecResultList.add(relatedConfList.get(i));
            }
        }

        return newRecResultList;
    }

    /**
     * Looks up only the first id's history, so swapping the arguments can give a different value.
     * An id without history contributes 0.
     */
    private float calGeneralizedCorrelations(String item_id_1, String item_id_2){
        if(!mHistoryDataMap.containsKey(item_id_1)){
            return 0f;
        }
        return mHistoryDataMap.get(item_id_1).calGeneralizedCorrelations(item_id_2);
    }

    /**
     * Scores each id by summing its correlations with every other id in the list, which takes
     * O(n²) lookups. For example, ids [A,B,C] give A the score corr(A,B)+corr(A,C). The top
     * maxRelatedCount sources by score then contribute their related items, each scaled by the
     * source's score.
     */
    private List<Pair<String, Float>> getGeneralizedRelated(List<String> itemIds){
        // merge correlation for v2, merge all the correlations for all items in rec results
        List<Pair<Integer, Float>> itemConfListSorted = new ArrayList<>(); // the index in itemIds, and its probability
        int index = 0;
        for(String item_id : itemIds){
            float relatedProb = 0;
            for (String merged_item_id: itemIds){
                // Equal ids are skipped, so an id repeated in the list is never correlated with
                // itself.
                if (item_id.compareTo(merged_item_id) == 0){
                    continue;
                }
                relatedProb = calGeneralizedCorrelations(item_id, merged_item_id) + relatedProb;
            }

            itemConfListSorted.add(new Pair<>(index, relatedProb));
            index += 1;
        }

        // Each pair keeps its original index, which maps the sorted scores back to itemIds below.
        Collections.sort(itemConfListSorted, (o1, o2) -> -Double.compare(o1.second, o2.second));

        CLog.e("relatedConfList: " + itemConfListSorted);

        float relatedConfThresh = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getRelatedConf();
        int maxRelatedCount = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getAppendRelatedMaxCount();
        int commitCountThresh = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getCommitCountThresh();
        List<Pair<String, Float>> relatedConfList = new ArrayList<>();
        // Candidates stay in order of source score, then in the order each history returns them;
        // they are not re-sorted by scaled confidence.
        for (Pair<Integer, Float> itemIdConf: itemConfListSorted.subList(0, Math.min(maxRelatedCount, itemConfListSorted.size()))){
            String item_id = itemIds.get(itemIdConf.first);
            if (!mHistoryDataMap.containsKey(item_id)){
                // no related data available, continue
                continue;
            }
            for (Pair<String, Float> relatedData : mHistoryDataMap.get(item_id).getRelatedResult(relatedConfThresh, maxRelatedCount, commitCountThresh)){
                // relatedData: { related Item id} - > { probability}
                // the final conf is related conf * summed correlation of the source item
                relatedConfList.add(new Pair<>(relatedData.first, relatedData.second * itemIdConf.second));
            }
        }

        return relatedConfList;
    }


    /**
     * Falls back to V1 when fewer than two entries are kept. Correlations are computed over all
     * ids in recResultList, not only the kept head.
     */
    private List<Pair<String, Float>> appendRelatedResultsV2(List<Pair<String, Float>> recResultList, int keepCount){
        // append the generalized related results of all rec items to the first keepCount results
        List<Pair<String, Float>> newRecResultList = new ArrayList<>(recResultList);
        // recResultFirst_n is a view of the copy. Adding to it inserts after the kept head, and
        // the returned view holds only the head plus the appended ids, so recResultList itself is
        // not modified.
        List<Pair<String, Float>> recResultFirst_n = newRecResultList.subList(0, keepCount);
        if (recResultFirst_n.size() <= 1){
            // fewer than two kept results, append results per v1
            return appendRelatedResultsV1(recResultList, keepCount);
        }

        List<String> mergeItemIdList = new ArrayList<>();
        for (Pair<String, Float> item : recResultList){
            mergeItemIdList.add(item.first);
        }
        List<Pair<String, Float>> relatedConfList = getGeneralizedRelated(mergeItemIdList);
        final int maxRelatedCount = ParameterJsonConfig.INSTANCE.getPostProcessParameter().getAppendRelatedMaxCount();
        int topLength = ParameterJsonConfig.INSTANCE.getClassifierParam().getTopLength();

        // Stops at topLength entries or after maxRelatedCount candidates, and skips ids already in
        // the head.
        for (int i = 0; (i < relatedConfList.size() && i < maxRelatedCount) && recResultFirst_n.size() < topLength; i++){
            if (!HasItemID(recResultFirst_n, relatedConfList.get(i).first)){
                recResultFirst_n.add(relatedConfList.get(i));
            }
        }

        return recResultFirst_n;
    }

    /**
     * Returns a new list ordered by descending commit count, where ids without history count as 0.
     * Collections.sort is stable, so ties keep their input order: A(0), B(3), C(3) becomes B, C,
     * A.
     */
    private List<Pair<String, Float>> sortResultsByCommitCount(List<Pair<String, Float>> recResultList){
        List<Pair<Integer, Pair<String, Float>>> recResultListSort = new ArrayList<>();
        for (Pair<String, Float> itemIdConf: recResultList){
            int commitCount = 0;
            if(mHistoryDataMap.containsKey(itemIdConf.first)){
                commitCount = mHistoryDataMap.get(itemIdConf.first).getCommitCount();
            }
            recResultListSort.add(new Pair<>(commitCount, itemIdConf));
        }

        Collections.sort(recResultListSort, (o1, o2) -> -Integer.compare(o1.first, o2.first));
        List<Pair<String, Float>> retList = new ArrayList<>();

        for(Pair<Integer, Pair<String, Float>> cur: recResultListSort){
            retList.add(cur.second);
        }

        return retList;
    }
    /**
     * Matches exact strings via compareTo; a null item_id throws NullPointerException.
     */
    public static boolean HasItemID(List<Pair<String, Float>> recResultList, String item_id){
        boolean res = false;
        for (Pair<String, Float> item: recResultList){
            if (item_id.compareTo(item.first) == 0){
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * For each id in the list, passes the committed id and the whole list to that id's history,
     * creating the history if it is missing. The committed id's own history then receives
     * updateCommit with the list. If itemId is also in itemIds, its history gets both updates. The
     * file is rewritten on every call.
     */
    public void updateCommitData(String itemId, List<String> itemIds){
        for (String item: itemIds){
            if(!mHistoryDataMap.containsKey(item)){
                mHistoryDataMap.put(item, new CommitOnlyHistoryData(item));
            }
            mHistoryDataMap.get(item).updateHistory(itemId, itemIds);
        }

        if(!mHistoryDataMap.containsKey(itemId)){
            mHistoryDataMap.put(itemId, new CommitOnlyHistoryData(itemId));
        }
        mHistoryDataMap.get(itemId).updateCommit(itemIds);

        toJson();
    }

    /**
     * Uses the ids of recResultList in order and ignores the confidences.
     */
    public void updateCommitData(List<Pair<String, Float>> recResultList, String itemId){
        List<String> itemIds = new ArrayList<>();
        for (Pair<String, Float> itemIdConf: recResultList){
            itemIds.add(itemIdConf.first);
        }
        updateCommitData(itemId, itemIds);
    }

    /**
     * Takes ids from the final top-N result only. A null result is logged and ignored without
     * touching the file.
     */
    public void updateCommitData(String itemId, RecResult recResult){
        if(recResult == null){
            CLog.e("rec_result got null, ignore update post process!");
            return;
        }

        List<Pair<String, Float>> recResultList = recResult.getFinalTopNResult();
        List<String> itemIds = new ArrayList<>();
        for (Pair<String, Float> itemIdConf: recResultList){
            itemIds.add(itemIdConf.first);
        }
        updateCommitData(itemId, itemIds);
    }

    /**
     * The returned list may be a new object, so callers must use it; the input list is not
     * changed. Appending requires its flag and a non-empty list, and reordering requires its flag
     * and at least two entries. Reordering runs after appending, so appended items are sorted too.
     */
    public List<Pair<String, Float>> optimizeResults(List<Pair<String, Float>> recResultList, int keepCount){
        if(ParameterJsonConfig.INSTANCE.getPostProcessParameter().isAppendRelatedResult() && !recResultList.isEmpty()){
            recResultList = appendRelatedResultsV1(recResultList, keepCount);
        }

        if(ParameterJsonConfig.INSTANCE.getPostProcessParameter().isSortedByCommitCount() && recResultList.size() >= 2){
            recResultList = sortResultsByCommitCount(recResultList);
        }


        return recResultList;
    }

    /**
     * Clears memory only and leaves the saved file in place. Because the map itself is final,
     * initParams can refill it afterwards.
     */
    public void release(){
        mHistoryDataMap.clear();
    }
}
