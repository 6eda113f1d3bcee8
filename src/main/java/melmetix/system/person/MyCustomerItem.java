/*
 * Plain data holder for one my-customer row. MyCustomerAdapter reads name, phone, property and
 * state, and id is not shown there; fields stay null until set and are passed straight to setText.
 */
package melmetix.system.person;

/**
 * 我的客户列表每一行的数据
 */
public class MyCustomerItem {
	private String id;//客户id
	private String name;//客户姓名
	private String phone;//客户电话
	private String property;//报备的楼盘
	private String state;//客户状态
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
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
}
