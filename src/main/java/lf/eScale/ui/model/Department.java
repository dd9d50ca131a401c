/*
 * Pairs a department code with its name, both set by the constructor.
 */
package lf.eScale.ui.model;

public class Department {
    public String dept_code;
    public String dept_name;

    public Department(String deptCode,String deptName){
        this.dept_code=deptCode;
        this.dept_name=deptName;
    }
}
