/*
 * One row of the settings list: a display name and description, the stored value both as an int
 * and as text, the setting key in _type, and whether a checkbox toggles it. The constructor sets
 * every field, and the getters and setters do no checks, so nothing keeps _valueInt and _valueStr
 * in agreement.
 */
package mn.glapp.mysecretary;

public class SettingsItem
{

    private String _name = "";

    private String _desc = "";

    private String _valueStr = "";

    private String _type = "";

    private Boolean _isCheckButton = false;

    /**
     * SettingsActivity reads this int, not _valueStr, for the checkbox state, toggling and dialog
     * preselection.
     */
    private int _valueInt;

    public SettingsItem(int valueInt, String valueStr, String type, Boolean chb, String name, String desc)
    {
        _valueInt = valueInt;

        _valueStr = valueStr;

        _type = type;

        _isCheckButton = chb;

        _name = name;
        _desc = desc;

    }

    public String get_name()
    {
        return _name;
    }

    public void set_name(String _name)
    {
        this._name = _name;
    }

    public String get_desc()
    {
        return _desc;
    }

    public void set_desc(String _desc)
    {
        this._desc = _desc;
    }

    public int get_valueInt()
    {
        return _valueInt;
    }

    public void set_valueInt(int _valueInt)
    {
        this._valueInt = _valueInt;
    }

    public String get_valueStr()
    {
        return _valueStr;
    }

    public void set_valueStr(String _valueStr)
    {
        this._valueStr = _valueStr;
    }

    public String get_type()
    {
        return _type;
    }

    public void set_type(String _type)
    {
        this._type = _type;
    }

    public Boolean get_isCheckButton()
    {
        return _isCheckButton;
    }

    public void set_isCheckButton(Boolean _isCheckButton)
    {
        this._isCheckButton = _isCheckButton;
    }

}
