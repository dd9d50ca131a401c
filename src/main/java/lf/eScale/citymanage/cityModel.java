/*
 * Holds one region record: province name, city name, area code, a gravity_value and a no_city
 * flag, all public fields filled by one of two constructors.
 */
package lf.eScale.citymanage;

/*
    城市生鲜地理位置区域信息
 */
public class cityModel {
    public String prov_name;
    public String city_name;
    public String area_code;
    public int gravity_value=0;        // 重力值
    /**
     * The four-argument constructor always leaves this at 0; the five-argument one stores whatever
     * flag the caller passes.
     */
    public byte no_city = 0;       //标志

    public cityModel(String str_prov_name,
                     String str_city_name,
                     String str_area_code,
                     int g_value){

        prov_name = str_prov_name;
        city_name = str_city_name;
        area_code = str_area_code;
        // gravity_value is stored as given with no range check, so the field initializer of 0 is
        // always overwritten here.
        gravity_value = g_value;

        no_city = 0;
    }

    /*无区域城市基类*/
    public cityModel(String str_prov_name,
                     String str_city_name,
                     String str_area_code,
                     int g_value, byte flg){

        prov_name = str_prov_name;
        city_name = str_city_name;
        area_code = str_area_code;
        gravity_value = g_value;
        no_city = flg;
    }
}
