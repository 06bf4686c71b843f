package street.MMA.Fighter.game.bean;

/**
 * One app of the app lists; the fields are the JSON keys, filled by Gson or by JiFenExit.
 */
public class App {
	/**
	 * Gson matches keys by field name, so renaming a field drops that key from the parsed JSON.
	 */
	private String	name;
	private String	img;
	private String	url;
	private String	desc;
	private String	type;
	/**
	 * Points stay text and are shown as given.
	 */
	private String	jifen;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getJifen() {
		return jifen;
	}

	public void setJifen(String jifen) {
		this.jifen = jifen;
	}
}
