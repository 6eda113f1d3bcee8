/*
 * Mutable holder for one house row of the home list, filled by HomePageFragment.getData, which
 * sets the id, name, address, commission, price text and thumbnail URL; lon, lau and position keep
 * their default 0 there.
 */
package melmetix.system.homepage;

public class HouseItem {
    private String imageUrl;
    private String houseNmae;
    private String houseAddress;
    /**
     * Holds the commission string, as getData fills it.
     */
    private String houseState;
    /**
     * Price text with the per-square-metre unit that getData appends.
     */
    private String houseSale;
    private String house_id;
    private double lon;
    private double lau;
    private int position;
    
    public String getImageUrl() {
        return imageUrl;
    }
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String getHouseNmae() {
        return houseNmae;
    }
    public void setHouseNmae(String houseNmae) {
        this.houseNmae = houseNmae;
    }
    public String getHouseAddress() {
        return houseAddress;
    }
    public void setHouseAddress(String houseAddress) {
        this.houseAddress = houseAddress;
    }
    public String getHouseState() {
        return houseState;
    }
    public void setHouseState(String houseState) {
        this.houseState = houseState;
    }
    public String getHouseSale() {
        return houseSale;
    }
    public void setHouseSale(String houseSale) {
        this.houseSale = houseSale;
    }
    public double getLau() {
        return lau;
    }
    public void setLau(double lau) {
        this.lau = lau;
    }
    public double getLon() {
        return lon;
    }
    public void setLon(double lon) {
        this.lon = lon;
    }
    public String getHouse_id() {
        return house_id;
    }
    public void setHouse_id(String house_id) {
        this.house_id = house_id;
    }
    public int getPosition() {
        return position;
    }
    public void setPosition(int position) {
        this.position = position;
    }
}
