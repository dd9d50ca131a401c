/*
 * Pairs a label number with a code number, both public and null until set.
 */
package lf.eScale.ui.model;

public class label_code {
    public String label_no;
    public String code_no;
}
