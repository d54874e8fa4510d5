/*
 * Shows six app settings loaded through DataHelper and lets the user change them, saving each
 * change and rebuilding the list. _TYPES, _CHECK and _DEFAULTVALUE, plus the localized _NAMES,
 * _DESCS and _CHOICES, are parallel arrays, so index i in each one describes the same setting, and
 * that index is also the row position. refreshLang must run before getList, because getList reads
 * the localized arrays. Each change writes to the database, getList refills _listSettings in
 * place, and notifyDataSetChanged redraws the adapter, which holds that same list object.
 */
package mn.glapp.mysecretary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mn.glapp.mysecretary.util.DataHelper;

public class SettingsActivity extends Activity
{

    private final static String TAG = "SettingsActivity";

    private Context _context = null;

    private DataHelper dh = null;

    private List<SettingsItem> _listSettings = new ArrayList<SettingsItem>();

    private TextView _tvTitle = null;

    SettingsAdapter _listAdapter;

    private ListView _lv;

    /**
     * Setting keys in display order; the literals here are the exact strings compared by == in
     * getList and getView.
     */
    String[] _TYPES = new String[] { "enabled", "lang", "sms_repeat", "call_repeat", "volume" ,"sms_speech"};

    /**
     * true means the row is toggled by its checkbox or a tap, false means a tap opens a
     * single-choice dialog.
     */
    Boolean[] _CHECK = new Boolean[] { true, false, false, false, false, true };

    /**
     * Written to the database the first time a setting has no stored value.
     */
    String[] _DEFAULTVALUE = new String[] { "1", "1", "1", "1", "99","1" };

    String[] _NAMES;

    String[] _DESCS;

    /**
     * Row i holds the labels for setting i. For every setting except volume, the stored value is
     * used directly as an index into its row.
     */
    CharSequence[][] _CHOICES;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.settings);

        _context = getApplicationContext();

        dh = new DataHelper(this);

        _tvTitle = (TextView) findViewById(R.id.tv_settings_title);

        // refreshLang fills _NAMES, _DESCS and _CHOICES; getList needs them, so swapping these two
        // calls would leave them null.
        refreshLang();

        getList();

        _lv = (ListView) findViewById(R.id.lv_sms);
        // The adapter keeps the same list object that getList clears and refills, so a later
        // notifyDataSetChanged shows the new rows.
        _listAdapter = new SettingsAdapter(_listSettings, this);
        _lv.setAdapter(_listAdapter);
        _lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The real click handling is set on each row view in getView.
        _lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            }
        });

    }

    /**
     * Applies the stored language to the process locale and background, then rebuilds every
     * localized label array.
     */
    public void refreshLang()
    {
        String str = dh.selectSettings("lang");

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_settings);

        int value = 1;

        // An empty or non-numeric stored value keeps the default 1, so only an exact 0 selects
        // Mongolian; any other number selects English.
        try
        {
            value = Integer.parseInt(str);
        }
        catch (Exception e)
        {
        }

        String languageToLoad = "";

        if (value == 0)
        {
            languageToLoad = "mn";

            ll.setBackgroundResource(R.drawable.bg_main_mn);
        }
        else
        {
            languageToLoad = "en";

            ll.setBackgroundResource(R.drawable.bg_main);
        }

        // This sets the process default locale and the base context resources, so the getString
        // calls below return text in the chosen language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        _tvTitle.setText(getString(R.string.settings));

        _NAMES = new String[] { getString(R.string.settings_enable), getString(R.string.settings_lang),
                getString(R.string.settings_sms_repeat), getString(R.string.settings_call_repeat),
                getString(R.string.settings_volume),getString(R.string.settings_sms_speech) };

        _DESCS = new String[] { getString(R.string.settings_enable_desc), getString(R.string.settings_lang_desc),
                getString(R.string.settings_sms_repeat_desc), getString(R.string.settings_call_repeat_desc),
                getString(R.string.settings_volume_desc),getString(R.string.settings_sms_speech_desc) };

        // Row lengths are 2, 2, 6, 6, 4 and 2, which bounds the stored values each setting may
        // hold.
        _CHOICES = new CharSequence[][] {
                { getString(R.string.disable), getString(R.string.enable) },
                { getString(R.string.arr_lang_mon), getString(R.string.arr_lang_eng) },
                { getString(R.string.arr_repeat0), getString(R.string.arr_repeat1), getString(R.string.arr_repeat2),
                        getString(R.string.arr_repeat3), getString(R.string.arr_repeat4), getString(R.string.arr_repeat5) },
                { getString(R.string.arr_repeat0), getString(R.string.arr_repeat1), getString(R.string.arr_repeat2),
                        getString(R.string.arr_repeat3), getString(R.string.arr_repeat4), getString(R.string.arr_repeat5) },
                { getString(R.string.arr_volume1), getString(R.string.arr_volume2), getString(R.string.arr_volume3),
                        getString(R.string.arr_volume4) },
                { getString(R.string.speech_off), getString(R.string.speech_on) }};

    }

    /**
     * Rebuilds _listSettings from the database, one item per entry of _TYPES, with the description
     * made of the current choice label followed by the setting's description.
     */
    public void getList()
    {
        Log.e(TAG, "getList");

        _listSettings.clear();

        for (int i = 0; i < _TYPES.length; i++)
        {
            String value = dh.selectSettings(_TYPES[i]);

            // A missing setting is stored with its default here, so later reads find a value.
            if (value.length() == 0)
            {
                value = _DEFAULTVALUE[i];

                dh.insertSettings(_TYPES[i], value);
            }

            String desc = "";

            // == compares references; it matches because _TYPES holds the same interned literals
            // that appear here.
            if (_TYPES[i] == "lang" || _TYPES[i] == "sms_speech" || _TYPES[i] == "enabled")
            {
                // The stored value is the row index, so it must parse as an int within the row,
                // e.g. 0 to 1 for lang and 0 to 5 for the repeat settings; anything else throws.
                desc += _CHOICES[i][Integer.parseInt(value)];
            }
            else if (_TYPES[i] == "sms_repeat" || _TYPES[i] == "call_repeat")
            {
                desc += _CHOICES[i][Integer.parseInt(value)];
            }
            else if (_TYPES[i] == "volume")
            {
                int index;

                // Volume is stored as a percentage and shown as a label by range: above 66 gives
                // 0, 34 to 66 gives 1, 1 to 33 gives 2, and 0 or less gives 3. For example, the
                // default 99 gives 0 and 33 gives 2.
                if (Integer.parseInt(value) > 66)
                    index = 0;
                else if (Integer.parseInt(value) > 33)
                    index = 1;
                else if (Integer.parseInt(value) > 0)
                    index = 2;
                else
                    index = 3;

                desc += _CHOICES[i][index];
            }

            desc += " " + _DESCS[i];

            // Every stored value is parsed again as an int here, so SettingsItem carries both the
            // number and its text.
            SettingsItem _mitem = new SettingsItem(Integer.parseInt(value), value, _TYPES[i], _CHECK[i], _NAMES[i], desc);

            _listSettings.add(_mitem);
        }

    }

    @Override
    public void onDestroy()
    {
        // Releases the database helper created in onCreate.
        if (dh != null)
            dh.close();

        super.onDestroy();
    }

    public class SettingsAdapter extends BaseAdapter
    {
        private List<SettingsItem> _items;

        private LayoutInflater mInflater;

        public SettingsAdapter(List<SettingsItem> items, Context context)
        {
            _items = items;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return _items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return _items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.item_settings, null);
                holder = new ViewHolder();

                holder.chb = (CheckBox) convertView.findViewById(R.id.item_chb);

                // The phone view shows the setting name and the text view shows the description
                // built in getList.
                holder.phone = (TextView) convertView.findViewById(R.id.item_phone);
                holder.txt = (TextView) convertView.findViewById(R.id.item_text);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.phone.setText(_items.get(position).get_name());
            holder.txt.setText(_items.get(position).get_desc());

            // The row id carries the position, so the listeners below read it back from the view
            // instead of capturing it.
            convertView.setId(position);

            convertView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // This position shadows the method parameter and comes from the id set above.
                    int position = v.getId();

                    if (position != View.NO_ID)
                    {

                        // For check rows, a tap stores "1" when the current value is 0, and "0"
                        // otherwise; e.g. a stored 1 becomes "0". _items and _listSettings are the
                        // same list here.
                        if (_items.get(position).get_isCheckButton())
                        {
                            String value = "0";

                            if (_listSettings.get(position).get_valueInt() == 0)
                            {
                                value = "1";
                            }

                            dh.updateSettings(_listSettings.get(position).get_type(), value);

                            getList();

                            _listAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                            final int pos = position;

                            builder.setTitle(_items.get(position).get_name());

                            // -1 preselects nothing. Only lang, the two repeat settings and volume
                            // reach this branch, because enabled and sms_speech are check rows.
                            int defValue = -1;

                            if (_items.get(position).get_type() == "lang")
                                defValue = _items.get(position).get_valueInt();
                            else if (_items.get(position).get_type() == "sms_repeat" || _items.get(position).get_type() == "call_repeat")
                                defValue = _items.get(position).get_valueInt();
                            else if (_items.get(position).get_type() == "volume")
                            {
                                // This is the same volume-to-label mapping as getList, so the
                                // dialog opens on the label the row shows.
                                if (_items.get(position).get_valueInt() > 66)
                                    defValue = 0;
                                else if (_items.get(position).get_valueInt() > 33)
                                    defValue = 1;
                                else if (_items.get(position).get_valueInt() > 0)
                                    defValue = 2;
                                else
                                    defValue = 3;
                            }

                            // _CHOICES is indexed by list position, which works because rows
                            // follow _TYPES order.
                            builder.setSingleChoiceItems(_CHOICES[position], defValue,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int item)
                                        {
                                            // A language change calls refreshLang so the labels
                                            // are rebuilt in the new language before getList reads
                                            // them.
                                            if (_items.get(pos).get_type() == "lang")
                                            {
                                                dh.updateSettings(_items.get(pos).get_type(), item + "");

                                                refreshLang();
                                            }
                                            else if (_items.get(pos).get_type() == "sms_repeat" || _items.get(pos).get_type() == "call_repeat")
                                            {
                                                dh.updateSettings(_items.get(pos).get_type(), item + "");
                                            }
                                            else if (_items.get(pos).get_type() == "volume")
                                            {
                                                int value = 0;

                                                // Converts the chosen label back to a stored
                                                // percentage (0 gives 99, 1 gives 66, 2 gives 33,
                                                // otherwise 0). Each result falls in the range
                                                // getList maps back to the same label.
                                                if (item == 0)
                                                    value = 99;
                                                else if (item == 1)
                                                    value = 66;
                                                else if (item == 2)
                                                    value = 33;
                                                else
                                                    value = 0;

                                                dh.updateSettings(_items.get(pos).get_type(), value + "");
                                            }

                                            // The list is rebuilt and redrawn before the dialog
                                            // closes, so the row shows the new choice at once.
                                            getList();

                                            _listAdapter.notifyDataSetChanged();

                                            dialog.dismiss();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }
                    }
                }
            });

            // INVISIBLE hides the checkbox but keeps its space, so rows stay aligned.
            if (_items.get(position).get_isCheckButton() == false)
            {
                holder.chb.setVisibility(View.INVISIBLE);
            }
            else
            {
                holder.chb.setVisibility(View.VISIBLE);

                // Only a value of exactly 1 shows as checked.
                if (_items.get(position).get_valueInt() == 1)
                    holder.chb.setChecked(true);
                else
                    holder.chb.setChecked(false);

                // The listener is replaced on each bind. isChecked already reflects the toggle
                // this click made, so the stored value follows the box.
                holder.chb.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        String value = "0";

                        if (((CheckBox) v).isChecked())
                            value = "1";

                        // Reads the row position from the parent's id, so the checkbox must sit
                        // directly inside the row view that received setId.
                        int pos = ((View) v.getParent()).getId();

                        dh.updateSettings(_listSettings.get(pos).get_type(), value);

                        getList();

                        _listAdapter.notifyDataSetChanged();

                    }
                });
            }

            return convertView;
        }

        class ViewHolder
        {
            public CheckBox chb;

            public TextView txt;

            public TextView phone;
        }

    }

    public class LangListener implements OnItemSelectedListener
    {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Stores the selected position as the lang value without calling refreshLang, so
            // screen text changes only when the labels are next rebuilt.
            dh.updateSettings("lang", position + "");
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0)
        {
        }

    }

}
