/*
 * Holds a scale's code, name and booth code, all empty strings by default.
 */
package lf.eScale.ui.model;

public class Escale {
    public String escale_code;
    public String escale_name;
    public String booth_code;

    public Escale(){
        this.escale_code="";
        this.escale_name="";
        this.booth_code="";
    }
}
