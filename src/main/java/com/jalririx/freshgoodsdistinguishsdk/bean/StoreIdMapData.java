/*
 * Mapping record from a store item to model items. It holds a primary item with its names,
 * category and mapped type, timestamps kept as strings, and selection counters. It also has five
 * numbered slots, each holding an item id, a count and a type, plus a lock status. All fields are
 * plain values with unchecked accessors. The only logic is the two-argument constructor, which
 * seeds the primary id and slot 1 with the same id and sets the three counters it touches to 1.
 */
package com.jalririx.freshgoodsdistinguishsdk.bean;

public class StoreIdMapData {

    private String storeItemId;
    private String treItemId;
    private String storeItemName;
    private String treItemName;
    private String treCategoryId;
    private String treCategoryName;
    /**
     * Counts and types start at 0 for every instance; only the two-argument constructor raises any
     * of them.
     */
    private int mappedType = 0;
    /**
     * Times are strings with no format enforced here; callers choose and parse the format.
     */
    private String createTime;
    private String updateTime;
    private String selectTime;
    private int selectCount  = 0;
    private int classifySelectCount = 0;
    /**
     * Slots 1 to 5 are independent fields: nothing in this class orders them, shifts them or keeps
     * counts in step with ids.
     */
    private String treItemId1;
    private int treIdSelectCount1 = 0;
    private int mappedType1 = 0;
    private String treItemId2;
    private int treIdSelectCount2 = 0;
    private int mappedType2 = 0;
    private String treItemId3;
    private int treIdSelectCount3 = 0;
    private int mappedType3 = 0;
    private String treItemId4;
    private int treIdSelectCount4 = 0;
    private int mappedType4 = 0;
    private String treItemId5;
    private int treIdSelectCount5 = 0;
    private int mappedType5 = 0;

    //是否锁定
    private int lockStatus = 0;

    /**
     * Leaves every field at its default: ids null, counts and types 0, lock status 0.
     */
    public StoreIdMapData() {

    }

    /**
     * Seeds a first selection. With ids S and T, storeItemId is S, treItemId and treItemId1 are
     * both T, and selectCount, classifySelectCount and treIdSelectCount1 are 1. Names, category,
     * times and slots 2 to 5 stay null, and types stay 0.
     */
    public StoreIdMapData(String storeItemId, String treItemId){
        this.storeItemId = storeItemId;
        this.treItemId = treItemId;
        this.treItemId1 = treItemId;
        this.selectCount = 1;
        this.classifySelectCount = 1;
        this.treIdSelectCount1 = 1;
    }

    public String getTreItemId() {
        return treItemId;
    }

    /**
     * Changes only the primary id; treItemId1 keeps its old value, so after the two-argument
     * constructor the two can diverge.
     */
    public void setTreItemId(String treItemId) {
        this.treItemId = treItemId;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getTreItemName() {
        return treItemName;
    }

    public void setTreItemName(String treItemName) {
        this.treItemName = treItemName;
    }

    public void setStoreItemId(String storeItemId) {
        this.storeItemId = storeItemId;
    }

    public String getStoreItemName() {
        return storeItemName;
    }

    public void setStoreItemName(String storeItemName) {
        this.storeItemName = storeItemName;
    }

    public String getTreCategoryId() {
        return treCategoryId;
    }

    public void setTreCategoryId(String treCategoryId) {
        this.treCategoryId = treCategoryId;
    }

    public String getTreCategoryName() {
        return treCategoryName;
    }

    public void setTreCategoryName(String treCategoryName) {
        this.treCategoryName = treCategoryName;
    }

    public int getMappedType() {
        return mappedType;
    }

    public void setMappedType(int mappedType) {
        this.mappedType = mappedType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getSelectTime() {
        return selectTime;
    }

    /**
     * Stored as given; no timestamp is generated here.
     */
    public void setSelectTime(String selectTime) {
        this.selectTime = selectTime;
    }

    public int getLockStatus() {
        return lockStatus;
    }

    /**
     * Accepts any int; the field is not limited to 0 and 1 here.
     */
    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * No bounds check: negative or overflowing counts are stored unchanged.
     */
    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public String getTreItemId1() {
        return treItemId1;
    }

    /**
     * Setting a slot id leaves its count and type untouched, so callers updating a slot must also
     * set treIdSelectCount1 and mappedType1.
     */
    public void setTreItemId1(String treItemId1) {
        this.treItemId1 = treItemId1;
    }

    public int getTreIdSelectCount1() {
        return treIdSelectCount1;
    }

    public void setTreIdSelectCount1(int treIdSelectCount1) {
        this.treIdSelectCount1 = treIdSelectCount1;
    }

    public int getMappedType1() {
        return mappedType1;
    }

    public void setMappedType1(int mappedType1) {
        this.mappedType1 = mappedType1;
    }

    public String getTreItemId2() {
        return treItemId2;
    }

    public void setTreItemId2(String treItemId2) {
        this.treItemId2 = treItemId2;
    }

    public int getTreIdSelectCount2() {
        return treIdSelectCount2;
    }

    public void setTreIdSelectCount2(int treIdSelectCount2) {
        this.treIdSelectCount2 = treIdSelectCount2;
    }

    public int getMappedType2() {
        return mappedType2;
    }

    public void setMappedType2(int mappedType2) {
        this.mappedType2 = mappedType2;
    }

    public String getTreItemId3() {
        return treItemId3;
    }

    public void setTreItemId3(String treItemId3) {
        this.treItemId3 = treItemId3;
    }

    public int getTreIdSelectCount3() {
        return treIdSelectCount3;
    }

    public void setTreIdSelectCount3(int treIdSelectCount3) {
        this.treIdSelectCount3 = treIdSelectCount3;
    }

    public int getMappedType3() {
        return mappedType3;
    }

    public void setMappedType3(int mappedType3) {
        this.mappedType3 = mappedType3;
    }

    public String getTreItemId4() {
        return treItemId4;
    }

    public void setTreItemId4(String treItemId4) {
        this.treItemId4 = treItemId4;
    }

    public int getTreIdSelectCount4() {
        return treIdSelectCount4;
    }

    public void setTreIdSelectCount4(int treIdSelectCount4) {
        this.treIdSelectCount4 = treIdSelectCount4;
    }

    public int getMappedType4() {
        return mappedType4;
    }

    public void setMappedType4(int mappedType4) {
        this.mappedType4 = mappedType4;
    }

    public String getTreItemId5() {
        return treItemId5;
    }

    /**
     * Slot 5 is the last; the class has no sixth slot or any rollover logic.
     */
    public void setTreItemId5(String treItemId5) {
        this.treItemId5 = treItemId5;
    }

    public int getTreIdSelectCount5() {
        return treIdSelectCount5;
    }

    public void setTreIdSelectCount5(int treIdSelectCount5) {
        this.treIdSelectCount5 = treIdSelectCount5;
    }

    public int getMappedType5() {
        return mappedType5;
    }

    public void setMappedType5(int mappedType5) {
        this.mappedType5 = mappedType5;
    }

    public int getClassifySelectCount() {
        return classifySelectCount;
    }

    /**
     * Separate from selectCount; the two-argument constructor sets both to 1, but no setter
     * updates one from the other.
     */
    public void setClassifySelectCount(int classifySelectCount) {
        this.classifySelectCount = classifySelectCount;
    }
}
