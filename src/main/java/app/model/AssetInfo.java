/*
 * Plain holder for one asset's display and purchase fields (image URL, name, title, price, guid),
 * filled through setters and read back through getters.
 */
package app.model;

/**
 * An asset sold through the operator's in-app purchase proxy, as GetAssetInfo describes it.
 */
public class AssetInfo {
	private String imageUrl;
	private String name;
	private String title;
	/**
	 * The price is kept as the text it was set with, so no parsing, rounding or currency handling
	 * happens here.
	 */
	private String price;
	private String guid;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}
}
