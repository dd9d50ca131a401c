/*
 * Plain holder for an integer key and four string fields.
 */
package lf.eScale.ui.model;

public class Attach {
    public Integer keyId;
    public String attach_field1;
    public String attach_field2;
    public String attach_field3;
    public String attach_field4;

    /**
     * Key 0 and empty strings, so no field is null after this constructor.
     */
    public Attach(){
        keyId=0;
        attach_field1="";
        attach_field2="";
        attach_field3="";
        attach_field4="";
    }

    /**
     * The int keyId is boxed into the Integer field.
     */
    public Attach(int keyId,String field1,String field2,String field3,String field4){
        this.keyId=keyId;
        this.attach_field1=field1;
        this.attach_field2=field2;
        this.attach_field3=field3;
        this.attach_field4=field4;
    }
}
