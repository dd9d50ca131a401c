/*
 * Holds a shop code and name, both starting as empty strings rather than null.
 */
package lf.eScale.ui.model;

public class Shop {
    public String shop_code="";
    public String shop_name="";
}
