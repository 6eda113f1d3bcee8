/*
 * Plain holder for one row of the customer list: the customer, the reported project, and for each
 * of four stages a drawable resource id for its progress-bar image and a status text. It does no
 * checking, so unset strings are null and unset image ids are 0.
 */
package melmetix.system.mycustomer;

/**
 * 客户列表每一行的数据
 */
public class CustomerItem {
	private String id;//客户id
	private String name;//客户姓名
	private String phone;//客户电话
	private String address;//报备的楼盘
	/**
	 * These hold drawable resource ids, not images; 0 until set.
	 */
	private int iv_step1;//进度条的四张图片
	private int iv_step2;
	private int iv_step3;
	private int iv_step4;
	/**
	 * Each stage has an image id and a text that are set separately, and nothing here keeps the
	 * two consistent.
	 */
	private String report;//报备状态的文字
	private String guide;//带看状态的文字
	private String deal;//成交状态的文字
	private String end;//结算状态的文字
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getIv_step1() {
		return iv_step1;
	}
	public void setIv_step1(int iv_step1) {
		this.iv_step1 = iv_step1;
	}
	public int getIv_step2() {
		return iv_step2;
	}
	public void setIv_step2(int iv_step2) {
		this.iv_step2 = iv_step2;
	}
	public int getIv_step3() {
		return iv_step3;
	}
	public void setIv_step3(int iv_step3) {
		this.iv_step3 = iv_step3;
	}
	public int getIv_step4() {
		return iv_step4;
	}
	public void setIv_step4(int iv_step4) {
		this.iv_step4 = iv_step4;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public String getGuide() {
		return guide;
	}
	public void setGuide(String guide) {
		this.guide = guide;
	}
	public String getDeal() {
		return deal;
	}
	public void setDeal(String deal) {
		this.deal = deal;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
}
