/*
 * Holds a recognition result: an item id, a Double value and an sID, all set once by the
 * constructor and exposed only through getters; each instance also draws a random UUID when
 * created.
 */
package lf.eScale.ui.model;

import java.util.UUID;

public class AiItem {

    private String itemID;
    private Double dValue;
    private String sID;
    private UUID uuid = UUID.randomUUID();

    public AiItem(String aID,Double dValue,String sID) {
        this.itemID=aID;
        this.dValue=dValue;
        this.sID=sID;
    }

    public String getItemID() {
        return itemID;
    }

    public Double getValue(){return dValue;}

    public String getsID(){return sID;}

}
