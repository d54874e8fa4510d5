package mn.glapp.mysecretary.common;

/**
 * One main menu cell: its name, the drawable name of its image and the type code that
 * MainMenuItemClickListener opens a screen for.
 */
public class MainMenuItem {

	private String _name = "";

	private String _image = "";

	private int _type = 0;

	public MainMenuItem(String name, String image, int type) {
		_name = name;
		_image = image;
		_type = type;
	}

	public String getImage() {
		return _image;
	}

	public int getType() {
		return _type;
	}
}
