/*
 * Holds one list row as five plain string fields. The activities fill it differently: commission
 * rows set property, commission, state and id, while deal rows put the customer name, telephone,
 * house subject and date into property, commission, taxdeduction and state.
 */
package melmetix.system.person;

public class CommissionItem {
	private String property;
	private String commission;
	private String taxdeduction;
	private String state;
	private String id;
	public String getProperty() {
		return property;
	}
	public void setProperty(String property) {
		this.property = property;
	}
	public String getCommission() {
		return commission;
	}
	public void setCommission(String commission) {
		this.commission = commission;
	}
	public String getTaxdeduction() {
		return taxdeduction;
	}
	public void setTaxdeduction(String taxdeduction) {
		this.taxdeduction = taxdeduction;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	

}
