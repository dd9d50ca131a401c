/*
 * Holds a fixed table of Chinese provincial-level regions and their cities with telephone area
 * codes, and answers lookups against it. initcityModelList builds a new list of cityModel entries,
 * one block per region, in the same order as province_list. get_city_list, getCityModel and
 * getCityModelByCode each rebuild that list and scan it from the start, returning names, the first
 * match, or null. get_province_list copies the static province_list array into a new list. The
 * only state kept between calls is that array, so the methods can be called in any order.
 */
package lf.eScale.citymanage;

import java.util.ArrayList;

/**
 * Every member is static, so the class is used only through its static methods and holds no data
 * per instance.
 */
public class cityHelper {

	/**概述：包含直辖市、特别行政区、各个省级行政区
	 */
	static String[] province_list =
	{
		"北京市", "上海市", "天津市", "重庆市", "香港", "澳门", "台湾",
		"河北省", "浙江省", "辽宁省", "湖北省", "江苏省", "内蒙古", "江西省", "山西省", "甘肃省",
		"山东省", "黑龙江", "福建省", "广东省", "四川省","湖南省", "河南省", "云南省", "安徽省", "宁夏",
		"吉林省", "广西省", "贵州省", "陕西省", "青海省","海南省", "西藏", "新疆"
	};


	/**
	 * 全国内的主要城市
	 * */
	public static ArrayList<cityModel> initcityModelList(){


		// A new list with new cityModel objects is built on every call. A caller may add, remove
		// or change entries without affecting later calls or other callers, but every lookup below
		// pays for rebuilding the whole table before it scans. Entries are appended block by
		// block, and within a block in the order written, which is the order get_city_list
		// returns. The first seven entries use the five-argument constructor with (byte)1, and
		// each has the same province and city name; every later entry uses the four-argument form.
		ArrayList<cityModel> cityModelList = new ArrayList<cityModel>();//城市实体列表
		cityModelList.clear();
		// 北京市

		cityModelList.add( new cityModel("北京市", "北京市", "010",
				98015, (byte)1) );


		// 上海市
		cityModelList.add(new cityModel("上海市" ,"上海市", "021",
				97946, (byte)1) );

		// 天津市
		cityModelList.add(new cityModel("天津市" ,"天津市", "022",
				98011, (byte)1) );

		// 重庆市
		cityModelList.add(new cityModel("重庆市" ,"重庆市", "023",
				97914, (byte)1) );

		// 香港
		cityModelList.add(new cityModel("香港" ,"香港", "852",
				98099, (byte)1) );

		// 澳门
		cityModelList.add(new cityModel("澳门" ,"澳门", "853",
				98099, (byte)1) );

		// 台湾
		cityModelList.add(new cityModel("台湾" ,"台湾", "886",
				97900, (byte)1) );







		// 河北省

		cityModelList.add(new cityModel("河北省" ,"邯郸市", "0310",
				97997) );

		// The first argument of each entry must equal a province_list name character for
		// character, because get_city_list matches it with equals. Here that name is 河北省, while
		// 黑龙江 and 内蒙古 are stored without a suffix, so asking for 黑龙江省 finds no cities at all.
		cityModelList.add(new cityModel("河北省","石家庄", "0311",
				97997) );

		cityModelList.add(new cityModel("河北省","保定市", "0312",
				98003) );

		cityModelList.add(new cityModel("河北省","张家口", "0313",
				98000) );

		cityModelList.add(new cityModel("河北省","承德市", "0314",
				98017) );

		cityModelList.add(new cityModel("河北省","唐山市", "0315",
				98016) );

		cityModelList.add(new cityModel("河北省","廊坊市", "0316",
				97997) );

		cityModelList.add(new cityModel("河北省","沧州市", "0317",
				97997) );

		cityModelList.add(new cityModel("河北省","衡水市", "0318",
				97997) );

		cityModelList.add(new cityModel("河北省","邢台市", "0319",
				97997) );

		cityModelList.add(new cityModel("河北省","秦皇岛", "0335",
				97997) );





		// 浙江省

		cityModelList.add(new cityModel("浙江省","衢州市", "0570",
				97936));

		// Area codes are kept as strings so their leading zero survives:
		// getCityModelByCode("0571") finds this entry, while "571" matches nothing and yields
		// null.
		cityModelList.add(new cityModel("浙江省","杭州市", "0571",
				97936));

		cityModelList.add(new cityModel("浙江省","湖州市", "0572",
				97936));

		cityModelList.add(new cityModel("浙江省","嘉兴市", "0573",
				97936));

		cityModelList.add(new cityModel("浙江省","宁波市", "0574",
				97936) );


		cityModelList.add(new cityModel("浙江省","绍兴市", "0575",
				97936));

		cityModelList.add(new cityModel("浙江省","台州市", "0576",
				97936) );

		cityModelList.add(new cityModel("浙江省","温州市", "0577",
				97919) );

		cityModelList.add(new cityModel("浙江省","丽水市", "0578",
				97936) );

		cityModelList.add(new cityModel("浙江省","金华市", "0579",
				97936) );

		cityModelList.add(new cityModel("浙江省","舟山市", "0580",
				97936));




		// 辽宁省

		cityModelList.add(new cityModel("辽宁省","沈阳/抚顺/铁岭/本溪", "024",
				98035) );

		// The entry just above stores four cities as one city_name joined by slashes under a
		// single code, and other blocks do the same (成都/眉山/资阳, 西安/咸阳, 郑州/开封). Name lookups compare
		// the whole string, so getCityModel("沈阳/抚顺/铁岭/本溪") finds it but getCityModel("沈阳") returns
		// null; a lookup by "024" does find it.
		cityModelList.add(new cityModel("辽宁省","大连市", "0411",
				98011) );

		cityModelList.add(new cityModel("辽宁省","鞍山市", "0412",
				98035) );

		cityModelList.add(new cityModel("辽宁省","丹东市", "0415",
				98019) );

		cityModelList.add(new cityModel("辽宁省","锦州市", "0416",
				98027) );

		cityModelList.add(new cityModel("辽宁省","营口市", "0417",
				98035) );

		cityModelList.add(new cityModel("辽宁省","阜新市", "0418",
				98032) );

		cityModelList.add(new cityModel("辽宁省","辽阳市", "0419",
				98035) );

		cityModelList.add(new cityModel("辽宁省","朝阳市", "0421",
				98035) );

		cityModelList.add(new cityModel("辽宁省","盘锦市", "0427",
				98035) );

		cityModelList.add(new cityModel("辽宁省","葫芦岛", "0429",
				98035) );//葫芦岛



		// 湖北省
		cityModelList.add(new cityModel("湖北省","武汉市", "027",
				97936) );//武汉

		cityModelList.add(new cityModel("湖北省","襄阳市", "0710",
				97936) );//襄阳

		cityModelList.add(new cityModel("湖北省","鄂州市", "0711",
				97936) );//鄂州

		cityModelList.add(new cityModel("湖北省","孝感市", "0712",
				97936) );//孝感

		cityModelList.add(new cityModel("湖北省","黄冈市", "0713",
				97936) );//黄冈

		cityModelList.add(new cityModel("湖北省","黄石市", "0714",
				97936) );//黄石

		cityModelList.add(new cityModel("湖北省","咸宁市", "0715",
				97936) );

		cityModelList.add(new cityModel("湖北省","荆州市", "0716",
				97936) );//荆州

		cityModelList.add(new cityModel("湖北省","宜昌市", "0717",
				97933) );//宜昌

		cityModelList.add(new cityModel("湖北省","恩施市", "0718",
				97936) );

		cityModelList.add(new cityModel("湖北省","十堰市", "0719",
				97936) );// 十堰

		cityModelList.add(new cityModel("湖北省","随州市", "0722",
				97936) );

		cityModelList.add(new cityModel("湖北省","荆门市", "0724",
				97936) );//荆门

		cityModelList.add(new cityModel("湖北省","江汉地区", "0728",
				97936) );//江汉地区

		// 江苏省
		cityModelList.add(new cityModel("江苏省","南京市", "025",
				97949) );//南京

		cityModelList.add(new cityModel("江苏省","无锡市", "0510",
				97949) );//无锡

		cityModelList.add(new cityModel("江苏省","镇江市", "0511",
				97949) );//镇江

		cityModelList.add(new cityModel("江苏省","苏州市", "0512",
				97949) );

		cityModelList.add(new cityModel("江苏省","南通市", "0513",
				97949) );//南通

		cityModelList.add(new cityModel("江苏省","扬州市", "0514",
				97949) );//扬州

		cityModelList.add(new cityModel("江苏省","盐城市", "0515",
				97949) );//盐城

		cityModelList.add(new cityModel("江苏省","徐州市", "0516",
				97967) );

		cityModelList.add(new cityModel("江苏省","淮安市", "0517",
				97949) );//淮安

		cityModelList.add(new cityModel("江苏省","连云港", "0518",
				97949) );//连云港

		cityModelList.add(new cityModel("江苏省","常州市", "0519",
				97949) );//常州

		cityModelList.add(new cityModel("江苏省","泰州市", "0523",
				97949) );//泰州

		cityModelList.add(new cityModel("江苏省","宿迁市", "0527",
				97949) );//宿迁

		// 内蒙古

		cityModelList.add(new cityModel("内蒙古","呼伦贝尔", "0470",
				98066) );//呼伦贝尔

		cityModelList.add(new cityModel("内蒙古","呼和浩特", "0471",
				98066) );//呼和浩特

		cityModelList.add(new cityModel("内蒙古","包头市", "0472",
				97986) );//包头

		cityModelList.add(new cityModel("内蒙古","乌海市", "0473",
				98066) );//乌海

		cityModelList.add(new cityModel("内蒙古","乌兰察布", "0474",
				98066) );//乌兰察布

		cityModelList.add(new cityModel("内蒙古","通辽市", "0475",
				98066) );//通辽

		cityModelList.add(new cityModel("内蒙古","赤峰市", "0476",
				98066) );//赤峰

		cityModelList.add(new cityModel("内蒙古","鄂尔多斯", "0477",
				98066) );//鄂尔多斯

		cityModelList.add(new cityModel("内蒙古","巴彦淖尔", "0478",
				98066) );//巴彦淖尔

		cityModelList.add(new cityModel("内蒙古","锡林郭勒盟", "0479",
				98066) );//锡林郭勒盟

		cityModelList.add(new cityModel("内蒙古","兴安盟", "0482",
				98066) );

		cityModelList.add(new cityModel("内蒙古","阿拉善盟", "0483",
				98066) );



		// 江西省

		cityModelList.add(new cityModel("江西省","新余市", "0790",
				97920));

		cityModelList.add(new cityModel("江西省","南昌市", "0791",
				97920));

		cityModelList.add(new cityModel("江西省","九江市", "0792",
				97928));

		cityModelList.add(new cityModel("江西省","上饶市", "0793",
				97920) );

		cityModelList.add(new cityModel("江西省","抚州市", "0794",
				97920));

		cityModelList.add(new cityModel("江西省","宜春市", "0795",
				97920));

		cityModelList.add(new cityModel("江西省","吉安市", "0796",
				97920) );

		cityModelList.add(new cityModel("江西省","赣州市", "0797",
				97920));

		cityModelList.add(new cityModel("江西省","景德镇", "0798",
				97920) );//景德镇

		cityModelList.add(new cityModel("江西省","萍乡市", "0799",
				97920));

		// 鹰潭市 is appended after 萍乡市 although its code 0701 is lower, so get_city_list("江西省") lists
		// it last. Display order follows insertion, not area code, so moving lines in this method
		// changes what callers show.
		cityModelList.add(new cityModel("江西省","鹰潭市", "0701",
				97920) );


		// 山西省

		cityModelList.add(new cityModel("山西省","朔州市", "0349",
				97970) );//朔州

		cityModelList.add(new cityModel("山西省","忻州市", "0350",
				97970) );//忻州

		cityModelList.add(new cityModel("山西省","太原市", "0351",
				97970) );//太原

		cityModelList.add(new cityModel("山西省","大同市", "0352",
				97984) );//大同

		cityModelList.add(new cityModel("山西省","阳泉市", "0353",
				97970));//阳泉

		cityModelList.add(new cityModel("山西省","晋中市", "0354",
				97970) );//晋中

		cityModelList.add(new cityModel("山西省","长治市", "0355",
				97970) );//长治

		cityModelList.add(new cityModel("山西省","晋城市", "0356",
				97970) );//晋城

		cityModelList.add(new cityModel("山西省","临汾市", "0357",
				97970) );//临汾

		cityModelList.add(new cityModel("山西省","吕梁市", "0358",
				97970) );//吕梁

		cityModelList.add(new cityModel("山西省","运城市", "0359",
				97970) );//运城


		// 甘肃省

		cityModelList.add(new cityModel("甘肃省","临夏回族", "0930",
				97926));

		cityModelList.add(new cityModel("甘肃省","兰州市", "0931",
				97926));

		cityModelList.add(new cityModel("甘肃省","定西市", "0932",
				97926));

		cityModelList.add(new cityModel("甘肃省","平凉市", "0933",
				97926));

		cityModelList.add(new cityModel("甘肃省","庆阳市", "0934",
				97926));

		cityModelList.add(new cityModel("甘肃省","武威/金昌", "0935",
				97926) );

		cityModelList.add(new cityModel("甘肃省","张掖市", "0936",
				97926));//张掖

		cityModelList.add(new cityModel("甘肃省","酒泉/嘉峪关", "0937",
				97926) );

		cityModelList.add(new cityModel("甘肃省","天水市", "0938",
				97926) );//天水

		cityModelList.add(new cityModel("甘肃省","陇南市", "0939",
				97926) );//陇南

		cityModelList.add(new cityModel("甘肃省","甘南藏族", "0941",
				97926) );//甘南藏族

		cityModelList.add(new cityModel("甘肃省","白银市", "0943",
				97926) );//白银




		// 山东省

		cityModelList.add(new cityModel("山东省","菏泽市", "0530",
				97988) );//菏泽

		cityModelList.add(new cityModel("山东省","济南市", "0531",
				97988) );//济南

		cityModelList.add(new cityModel("山东省","青岛市", "0532",
				97985) );//青岛

		cityModelList.add(new cityModel("山东省","淄博市", "0533",
				97988) );//淄博

		cityModelList.add(new cityModel("山东省","德州市", "0534",
				97995) );//德州

		cityModelList.add(new cityModel("山东省","烟台市", "0535",
				97988) );//烟台

		cityModelList.add(new cityModel("山东省","潍坊市", "0536",
				97988) );//潍坊

		cityModelList.add(new cityModel("山东省","济宁市", "0537",
				97988) );//济宁

		cityModelList.add(new cityModel("山东省","泰安市", "0538",
				97988) );//泰安

		cityModelList.add(new cityModel("山东省","临沂市", "0539",
				97988) );//临沂

		cityModelList.add(new cityModel("山东省","滨州市", "0543",
				97988) );

		cityModelList.add(new cityModel("山东省","东营市", "0546",
				97988) );//东营

		cityModelList.add(new cityModel("山东省","威海市", "0631",
				97988) );//威海

		cityModelList.add(new cityModel("山东省","枣庄市", "0632",
				97988) );//枣庄

		cityModelList.add(new cityModel("山东省","日照市", "0633",
				97988) );//日照

		cityModelList.add(new cityModel("山东省","聊城市", "0635",
				97988) );//聊城

		// 黑龙江

		cityModelList.add(new cityModel("黑龙江","哈尔滨", "0451",
				98066));

		cityModelList.add(new cityModel("黑龙江","齐齐哈尔", "0452",
				98080) );

		cityModelList.add(new cityModel("黑龙江","牡丹江", "0453",
				98051));

		cityModelList.add(new cityModel("黑龙江","佳木斯", "0454",
				98079) );//佳木斯

		cityModelList.add(new cityModel("黑龙江","绥化市", "0455",
				98066) );//绥化

		cityModelList.add(new cityModel("黑龙江","黑河市", "0456",
				98121) );// 黑河

		cityModelList.add(new cityModel("黑龙江","伊春市", "0458",
				98066) );

		cityModelList.add(new cityModel("黑龙江","大庆市", "0459",
				98066) );//大庆

		cityModelList.add(new cityModel("黑龙江","七台河市", "0464",
				98066));

		cityModelList.add(new cityModel("黑龙江","鸡西市", "0467",
				98066) );//鸡西

		cityModelList.add(new cityModel("黑龙江","鹤岗市", "0468",
				98066));

		cityModelList.add(new cityModel("黑龙江","双鸭山", "0469",
				98066));




		// 福建省
		cityModelList.add(new cityModel("福建省","福州市", "0591",
				97891));

		cityModelList.add(new cityModel("福建省","厦门市", "0592",
				97887) );//厦门

		cityModelList.add(new cityModel("福建省","宁德市", "0593",
				97891) );

		cityModelList.add(new cityModel("福建省","莆田市", "0594",
				97891));

		cityModelList.add(new cityModel("福建省","泉州市", "0595",
				97891));

		cityModelList.add(new cityModel("福建省","漳州市", "0596",
				97891));

		cityModelList.add(new cityModel("福建省","龙岩市", "0597",
				97891));

		cityModelList.add(new cityModel("福建省","三明市", "0598",
				97891));

		cityModelList.add(new cityModel("福建省","南平市", "0599",
				97891));

		// 广东省
		cityModelList.add(new cityModel("广东省","广州市", "020",
				97883));

		cityModelList.add(new cityModel("广东省","江门市", "0750",
				97883));

		cityModelList.add(new cityModel("广东省","韶关市", "0751",
				97894));

		cityModelList.add(new cityModel("广东省","惠州市", "0752",
				97877) );//惠州

		cityModelList.add(new cityModel("广东省","梅州市", "0753",
				97883) );//梅州

		cityModelList.add(new cityModel("广东省","汕头市", "0754",
				97883) );

		cityModelList.add(new cityModel("广东省","深圳市", "0755",
				97887));//深圳

		cityModelList.add(new cityModel("广东省","珠海市", "0756",
				97883));

		cityModelList.add(new cityModel("广东省","佛山市", "0757",
				97883));

		cityModelList.add(new cityModel("广东省","肇庆市", "0758",
				97883));

		cityModelList.add(new cityModel("广东省","湛江市", "0759",
				97868));

		cityModelList.add(new cityModel("广东省","中山市", "0760",
				97883) );		//中山

		cityModelList.add(new cityModel("广东省","河源市", "0762",
				97883));

		cityModelList.add(new cityModel("广东省","清远市", "0763",
				97883));

		cityModelList.add(new cityModel("广东省","云浮市", "0766",
				97883));

		cityModelList.add(new cityModel("广东省","潮州市", "0768",
				97883));

		cityModelList.add(new cityModel("广东省","东莞市", "0769",
				97883) );	//东莞

		cityModelList.add(new cityModel("广东省","汕尾市", "0660",
				97883));

		cityModelList.add(new cityModel("广东省","阳江市", "0662",
				97883) );// 阳江

		cityModelList.add(new cityModel("广东省","揭阳市", "0663",
				97883));

		cityModelList.add(new cityModel("广东省","茂名市", "0668",
				97883));

		// 四川省
		cityModelList.add(new cityModel("四川省","成都/眉山/资阳", "028",
				97913));

		cityModelList.add(new cityModel("四川省","攀枝花", "0812",
				97913) );//攀枝花

		cityModelList.add(new cityModel("四川省","自贡市", "0813",
				97913) );//自贡

		cityModelList.add(new cityModel("四川省","绵阳市", "0816",
				97913));

		cityModelList.add(new cityModel("四川省","南充市", "0817",
				97913));

		cityModelList.add(new cityModel("四川省","达州市", "0818",
				97913) );// 达州

		cityModelList.add(new cityModel("四川省","遂宁市", "0825",
				97913) );// 遂宁

		cityModelList.add(new cityModel("四川省","广安市", "0826",
				97913) );// 广安

		cityModelList.add(new cityModel("四川省","巴中市", "0827",
				97913));

		cityModelList.add(new cityModel("四川省","泸州市", "0830",
				97913) );// 泸州

		cityModelList.add(new cityModel("四川省","宜宾市", "0831",
				97913));

		cityModelList.add(new cityModel("四川省","内江市", "0832",
				97913));

		cityModelList.add(new cityModel("四川省","乐山市", "0833",
				97913));

		cityModelList.add(new cityModel("四川省","凉山彝族", "0834",
				97913));

		cityModelList.add(new cityModel("四川省","雅安市", "0835",
				97913));

		cityModelList.add(new cityModel("四川省","甘孜藏族", "0836",
				97913));

		cityModelList.add(new cityModel("四川省","德阳市", "0838",
				97913) );//德阳

		cityModelList.add(new cityModel("四川省","广元市", "0839",
				97913) );//广元

		// Likewise 阿坝藏族 (0837) comes after 广元市 (0839) and is listed last for 四川省.
		cityModelList.add(new cityModel("四川省","阿坝藏族", "0837",
				97913));//阿坝藏族



		// 湖南省
		cityModelList.add(new cityModel("湖南省","岳阳市", "0730",
				97929));//岳阳

		cityModelList.add(new cityModel("湖南省","长沙/株洲/湘潭", "0731",
				97915) );

		cityModelList.add(new cityModel("湖南省","衡阳市", "0734",
				97907));//衡阳

		cityModelList.add(new cityModel("湖南省","郴州市", "0735",
				97915));//郴州

		cityModelList.add(new cityModel("湖南省","常德市", "0736",
				97915));//常德

		cityModelList.add(new cityModel("湖南省","益阳市", "0737",
				97915));//益阳

		cityModelList.add(new cityModel("湖南省","娄底市", "0738",
				97915));//娄底

		cityModelList.add(new cityModel("湖南省","邵阳市", "0739",
				97915));//邵阳

		// The stored city_name is 湘西土家族苗族, longer than the trailing note; lookups match only the
		// stored string, so passing the shorter form returns null.
		cityModelList.add(new cityModel("湖南省","湘西土家族苗族", "0743",
				97915));//湘西土家族

		cityModelList.add(new cityModel("湖南省","张家界", "0744",
				97915));//张家界

		cityModelList.add(new cityModel("湖南省","怀化市", "0745",
				97915));//怀化

		cityModelList.add(new cityModel("湖南省","永州市", "0746",
				97915));//永州

		// 河南省


		cityModelList.add(new cityModel("河南省","商丘市", "0370",
				97966));//商丘

		cityModelList.add(new cityModel("河南省","郑州/开封", "0371",
				97966) );

		cityModelList.add(new cityModel("河南省","安阳市", "0372",
				97966) );//安阳

		cityModelList.add(new cityModel("河南省","新乡市", "0373",
				97966) );// 新乡

		cityModelList.add(new cityModel("河南省","许昌市", "0374",
				97966) );// 许昌
		cityModelList.add(new cityModel("河南省","平顶山", "0375",
				97966) );// 平顶山
		cityModelList.add(new cityModel("河南省","信阳市", "0376",
				97966) );// 信阳

		cityModelList.add(new cityModel("河南省","南阳市", "0377",
				97966) );// 南阳

		cityModelList.add(new cityModel("河南省","洛阳市", "0379",
				97966) );//洛阳

		cityModelList.add(new cityModel("河南省","焦作市", "0391",
				97966) );

		cityModelList.add(new cityModel("河南省","鹤壁市", "0392",
				97966) );//鹤壁

		cityModelList.add(new cityModel("河南省","濮阳市", "0393",
				97966));

		cityModelList.add(new cityModel("河南省","周口市", "0394",
				97966) );//周口

		cityModelList.add(new cityModel("河南省","漯河市", "0395",
				97966));

		cityModelList.add(new cityModel("河南省","驻马店", "0396",
				97966) );

		cityModelList.add(new cityModel("河南省","三门峡", "0398",
				97966) );//三门峡

		// 云南省
		cityModelList.add(new cityModel("云南省","昭通市", "0870",
				97836));

		cityModelList.add(new cityModel("云南省","昆明市", "0871",
				97836));

		cityModelList.add(new cityModel("云南省","大理白族", "0872",
				97836));

		cityModelList.add(new cityModel("云南省","红河哈尼族彝族", "0873",
				97836));

		cityModelList.add(new cityModel("云南省","曲靖市", "0874",
				97836));

		cityModelList.add(new cityModel("云南省","保山市", "0875",
				97836));

		cityModelList.add(new cityModel("云南省","文山壮族苗族", "0876",
				97836));

		cityModelList.add(new cityModel("云南省","玉溪市", "0877",
				97836));

		cityModelList.add(new cityModel("云南省","楚雄彝族", "0878",
				97836));

		cityModelList.add(new cityModel("云南省","普洱市", "0879",
				97836));

		cityModelList.add(new cityModel("云南省","西双版纳傣族", "0691",
				97836));

		cityModelList.add(new cityModel("云南省","德宏傣族景颇族", "0692",
				97836));

		cityModelList.add(new cityModel("云南省","临沧市", "0883",
				97836));

		cityModelList.add(new cityModel("云南省","怒江傈僳族", "0886",
				97836));

		cityModelList.add(new cityModel("云南省","迪庆藏族", "0887",
				97836));

		cityModelList.add(new cityModel("云南省","丽江市", "0888",
				97836));

		// 安徽省
		cityModelList.add(new cityModel("安徽省","滁州市", "0550",
				97947));

		cityModelList.add(new cityModel("安徽省","合肥市", "0551",
				97947));

		cityModelList.add(new cityModel("安徽省","蚌埠市", "0552",
				97954));

		cityModelList.add(new cityModel("安徽省","芜湖市", "0553",
				97944));

		cityModelList.add(new cityModel("安徽省","淮南市", "0554",
				97947));

		cityModelList.add(new cityModel("安徽省","马鞍山", "0555",
				97947));

		cityModelList.add(new cityModel("安徽省","安庆市", "0556",
				97936));

		cityModelList.add(new cityModel("安徽省","宿州市", "0557",
				97947));

		cityModelList.add(new cityModel("安徽省","阜阳/亳州", "0558",
				97947));

		cityModelList.add(new cityModel("安徽省","黄山市", "0559",
				97947));

		cityModelList.add(new cityModel("安徽省","淮北市", "0561",
				97947));

		cityModelList.add(new cityModel("安徽省","铜陵市", "0562",
				97947));

		cityModelList.add(new cityModel("安徽省","宣城市", "0563",
				97947));

		cityModelList.add(new cityModel("安徽省","六安市", "0564",
				97947));

		cityModelList.add(new cityModel("安徽省","池州市", "0566",
				97947));

		// 宁夏
		cityModelList.add(new cityModel("宁夏", "银川市", "0951",
				97961) );

		cityModelList.add(new cityModel("宁夏", "石嘴山", "0952",
				97961) );//石嘴山

		cityModelList.add(new cityModel("宁夏", "吴忠市", "0953",
				97961) );//吴忠市

		cityModelList.add(new cityModel("宁夏", "固原市", "0954",
				97961) );//固原

		cityModelList.add(new cityModel("宁夏", "中卫市", "0955",
				97961) );//中卫

		// 吉林省

		cityModelList.add(new cityModel("吉林省","长春市", "0431",
				98048));

		cityModelList.add(new cityModel("吉林省","吉林市", "0432",
				98048) );

		cityModelList.add(new cityModel("吉林省","四平市", "0434",
				98048));

		cityModelList.add(new cityModel("吉林省","通化市", "0435",
				98048));

		cityModelList.add(new cityModel("吉林省","白城市", "0436",
				98048));

		cityModelList.add(new cityModel("吉林省","辽源市", "0437",
				98048) );

		cityModelList.add(new cityModel("吉林省","松原市", "0438",
				98048));

		cityModelList.add(new cityModel("吉林省","白山市", "0439",
				98048) );//白山

		// 延边朝鲜族 (0433) is added after 白山市 (0439), so it closes the 吉林省 list.
		cityModelList.add(new cityModel("吉林省","延边朝鲜族", "0433",
				98048));

		// 广西省
		cityModelList.add(new cityModel("广西省","防城港", "0770",
				97877) );

		cityModelList.add(new cityModel("广西省","南宁/崇左", "0771",
				97877) );

		cityModelList.add(new cityModel("广西省","柳州/来宾", "0772",
				97985) );//来宾 柳州

		// 0775 is added before 0774 and 0773, so the 广西省 list order differs from code order.
		cityModelList.add(new cityModel("广西省","玉林/贵港", "0775",
				97877));

		cityModelList.add(new cityModel("广西省","梧州/贺州", "0774",
				97877));

		cityModelList.add(new cityModel("广西省","桂林市", "0773",
				97877) );

		cityModelList.add(new cityModel("广西省","百色市", "0776",
				97877));

		cityModelList.add(new cityModel("广西省","钦州市", "0777",
				97877) );//钦州

		cityModelList.add(new cityModel("广西省","河池市", "0778",
				97877));

		cityModelList.add(new cityModel("广西省","北海市", "0779",
				97877));

		// 贵州省
		cityModelList.add(new cityModel("贵州省","贵阳/遵义/安顺", "0851",
				97868) );

		cityModelList.add(new cityModel("贵州省","黔南布依族苗族", "0854",
				97868));

		cityModelList.add(new cityModel("贵州省","黔东南苗族侗族", "0855",
				97868));

		cityModelList.add(new cityModel("贵州省","铜仁市", "0856",
				97868));

		cityModelList.add(new cityModel("贵州省","毕节市", "0857",
				97868));

		cityModelList.add(new cityModel("贵州省","六盘水", "0858",
				97868) );

		cityModelList.add(new cityModel("贵州省","黔西南布依族苗族", "0859",
				97868));

		// 陕西省

		cityModelList.add(new cityModel("陕西省","西安/咸阳", "029",
				97944));//西安

		cityModelList.add(new cityModel("陕西省","延安市", "0911",
				97955) );//延安

		cityModelList.add(new cityModel("陕西省","榆林市", "0912",
				97944) );

		cityModelList.add(new cityModel("陕西省","渭南市", "0913",
				97944) );

		cityModelList.add(new cityModel("陕西省","商洛市", "0914",
				97944) );

		cityModelList.add(new cityModel("陕西省","安康市", "0915",
				97944));

		cityModelList.add(new cityModel("陕西省","汉中市", "0916",
				97944) );

		cityModelList.add(new cityModel("陕西省","宝鸡市", "0917",
				97933));

		cityModelList.add(new cityModel("陕西省","铜川市", "0919",
				97944) );//铜川

		// 青海省

		cityModelList.add(new cityModel("青海省","海北藏族", "0970",
				97911));

		cityModelList.add(new cityModel("青海省","西宁市", "0971",
				97911));

		cityModelList.add(new cityModel("青海省","海东市", "0972",
				97911));

		cityModelList.add(new cityModel("青海省","黄南藏族", "0973",
				97911));

		// 海南藏族 belongs to 青海省; get_city_list("海南省") does not return it, because filtering is on
		// prov_name, not on the city name. That province's only entry is the combined 海口/三亚/儋州/三沙.
		cityModelList.add(new cityModel("青海省","海南藏族", "0974",
				97911));

		cityModelList.add(new cityModel("青海省","果洛藏族", "0975",
				97911));

		cityModelList.add(new cityModel("青海省","玉树藏族", "0976",
				97911));

		cityModelList.add(new cityModel("青海省","海西蒙古族藏族", "0977",
				97911));


		// 海南省

		cityModelList.add(new cityModel("海南省","海口/三亚/儋州/三沙", "0898",
				97863));

		// 西藏

		cityModelList.add(new cityModel("西藏","拉萨市", "0891",
				97799));//拉萨

		cityModelList.add(new cityModel("西藏","日喀则", "0892",
				97799));//日喀则

		cityModelList.add(new cityModel("西藏","山南市", "0893",
				97799) );

		cityModelList.add(new cityModel("西藏","林芝市", "0894",
				97799) );

		cityModelList.add(new cityModel("西藏","昌都市", "0895",
				97799) );

		cityModelList.add(new cityModel("西藏","那曲市", "0896",
				97799) );

		cityModelList.add(new cityModel("西藏","阿里市", "0897",
				97799) );//阿里

		// 新疆

		cityModelList.add(new cityModel("新疆","克拉玛依", "0990",
				98015) );//克拉玛依

		cityModelList.add(new cityModel("新疆","乌鲁木齐", "0991",
				98015));//乌鲁木齐

		cityModelList.add(new cityModel("新疆","昌吉回族", "0994",
				98015));//昌吉回族

		cityModelList.add(new cityModel("新疆","吐鲁番市", "0995",
				98024) );

		cityModelList.add(new cityModel("新疆","巴音郭楞蒙古", "0996",
				98015));//巴音郭楞蒙古

		cityModelList.add(new cityModel("新疆","阿克苏地区", "0997",
				98015) );//阿克苏地区

		cityModelList.add(new cityModel("新疆","喀什地区", "0998",
				98015) );//喀什地区

		cityModelList.add(new cityModel("新疆","伊犁哈萨克", "0999",
				98015));//伊犁哈萨克

		cityModelList.add(new cityModel("新疆","塔城地区", "0901",
				98015));//塔城地区

		cityModelList.add(new cityModel("新疆","哈密市", "0902",
				98006));

		cityModelList.add(new cityModel("新疆","和田地区", "0903",
				98015));//和田地区

		cityModelList.add(new cityModel("新疆","阿勒泰地区", "0906",
				98015));//阿勒泰地区

		cityModelList.add(new cityModel("新疆","克孜勒苏柯尔克孜", "0908",
				98015) );//克孜勒苏柯尔克孜

		// This is the last entry. A new region needs both a block here and a matching name in
		// province_list: without the array entry get_province_list never offers it, and without
		// entries here get_city_list for that name returns only 返回.
		cityModelList.add(new cityModel("新疆","博尔塔拉蒙古", "0909",
				98015) );//博尔塔拉蒙古



		// The list is returned unsorted and not checked for duplicates; each lookup below takes
		// the first match in this order.
		return cityModelList;
	}


	// 获得 省份 集合列表
	public static ArrayList<String> get_province_list(){
		// A fresh list filled with the array's names in array order, so changes to the returned
		// list never reach province_list. The 34 names match, in order, the region blocks of
		// initcityModelList.
		ArrayList<String> prov_list = new ArrayList<String>();
		for (String provName : province_list) {
			prov_list.add( provName );
		}


		return prov_list;

	}

	// 获得 省份 包含的城市集合列表 参入参数为 省份名字 进行条件过滤
	public static ArrayList<String> get_city_list( String provName ){

		ArrayList<String> city_list = new ArrayList<String>();

		// initcityModelList runs once per call. Each entry whose prov_name equals provName
		// contributes its city_name, in insertion order.
		for(cityModel model : initcityModelList() ){
			// Matching is exact through equals, so a null or unknown provName never matches and
			// the result is just [返回]. For a region such as 北京市 or 香港, the single entry's
			// city_name is the same as the province, giving [北京市, 返回].
			if( model  != null && model.prov_name.equals( provName ) ){
				city_list.add( model.city_name );
			}
		}

		// 最后 一个选项 返回
		city_list.add("返回");
		// 返回 is appended after the matches even when there are none, so the list is never empty
		// and its last element is always 返回. No entry is named 返回, so passing it to getCityModel
		// returns null.
		return city_list;

	}


	//获得该城市的实例 城市名称
	public static cityModel getCityModel( String cityName ){
		// Stays null unless a match is found; null is the not-found result callers must check for.
		cityModel mdl = null;

		// The scan runs over a freshly built table, so each call returns a new cityModel object,
		// and two calls with the same name give distinct instances.
		for(cityModel model : initcityModelList() ){
			// This is an exact whole-string match on city_name. "石家庄" finds the 河北省 entry, but
			// "石家庄市" does not, because the name is stored without 市; "北京市" finds the municipality
			// entry.
			if( model  != null && model.city_name.equals( cityName ) ){
				mdl = model;
				// Returns at the first match, so if two entries shared a name, the earlier one in
				// list order would win.
				return mdl;
			}
		}

		// Reached only when no entry matched, including a null cityName, and returns null.
		return mdl;
	}

	//根据 区号 获得 城市实例，区号重复时返回列表中的第一个
	public static cityModel getCityModelByCode( String areaCode ){
		// Stays null unless an entry with the given code is found.
		cityModel mdl = null;

		for(cityModel model : initcityModelList() ){
			// areaCode must include the leading zero: "0311" returns 石家庄 and "311" returns null. A
			// code held by a combined entry, such as "0731", returns the one entry 长沙/株洲/湘潭 rather
			// than a separate city.
			if( model  != null && model.area_code.equals( areaCode  ) ){
				mdl = model;
				return mdl;
			}
		}

		// null when no entry has the code, which includes a null or empty argument.
		return mdl;
	}

}
