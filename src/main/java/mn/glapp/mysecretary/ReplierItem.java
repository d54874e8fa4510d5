/*
 * Holds one reply entry: an id, phone number, text, type and counter, all kept as strings, plus an
 * enabled flag. The constructor turns the flag text into a Boolean, and the getters and setters
 * read or replace each field with no checks.
 */
package mn.glapp.mysecretary;

public class ReplierItem
{
    private String _phoneno = "";

    private String _id = "";

    private String _text = "";
    
    private String _type = "";


    private String _counter = "";

    private Boolean _enabled = true;

    public ReplierItem(String id, String phone, String txt, String type, String chb, String counter)
    {
        _id = id;

        _phoneno = phone;

        _text = txt;
        
        _type = type;

        // Only the exact string "Y" enables the entry; any other text, such as "y" or "", disables
        // it, and a null chb throws NullPointerException.
        if (chb.equals("Y"))
            _enabled = true;
        else
            _enabled = false;
            
        _counter = counter;

    }

    public Boolean get_enabled()
    {
        return _enabled;
    }

    public void set_enabled(Boolean enabled)
    {
        _enabled = enabled;
    }

    public String get_id()
    {
        return _id;
    }

    public void set_id(String id)
    {
        _id = id;
    }

    public String get_phoneno()
    {
        return _phoneno;
    }

    public void set_phoneno(String phoneno)
    {
        _phoneno = phoneno;
    }

    public String get_text()
    {
        return _text;
    }

    public void set_text(String text)
    {
        _text = text;
    }
    
    public String get_type()
    {
        return _type;
    }

    public void set_type(String type)
    {
        _type = type;
    }
    
    public String get_counter()
    {
        return _counter;
    }

    public void set_counter(String counter)
    {
        _counter = counter;
    }

}
