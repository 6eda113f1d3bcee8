/*
 * Holds one reported house row: its name, plus two resource ids (a delete drawable and a colour
 * for the line under the name) that ReportActivity sets on each chosen house.
 */
package melmetix.system.homepage;

public class ReportHouseItem {
	private String house_name; //报备房源的名称
	private int delete;//删除
	private int line;//报备房源的名称下面的线
	public String getHouse_name() {
		return house_name;
	}
	public void setHouse_name(String house_name) {
		this.house_name = house_name;
	}
	public int getDelete() {
		return delete;
	}
	public void setDelete(int delete) {
		this.delete = delete;
	}
	public int getLine() {
		return line;
	}
	public void setLine(int line) {
		this.line = line;
	}
	
	
}
