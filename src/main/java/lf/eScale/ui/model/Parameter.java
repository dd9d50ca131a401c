/*
 * Pairs a string key with its string value.
 */
package lf.eScale.ui.model;

public class Parameter {
    public String keyId;
    public String keyValue;

    public Parameter(String keyId,String keyValue){
        this.keyId=keyId;
        this.keyValue=keyValue;
    }
}
