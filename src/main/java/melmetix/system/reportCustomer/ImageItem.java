package melmetix.system.reportCustomer;

/**
 * One floor plan of a house: the image and its room text.
 */
public class ImageItem {
	private String imageUrl;
	private String introduction;

	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
}
