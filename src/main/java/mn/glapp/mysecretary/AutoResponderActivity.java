/*
 * Lists and edits auto-reply rules of one type, "call" when the MENUITEM extra is 2 and "sms"
 * otherwise. A ViewFlipper switches between the list (child 0) and an edit form (child 1). Both
 * the New button and a tapped row open the form, and strId decides whether Save inserts (empty) or
 * updates. _listAutoReply is shared by getList, which refills it from DataHelper, and SmsAdapter,
 * whose row handlers index it by position. dh must exist before refreshLang and getList run.
 */
package mn.glapp.mysecretary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import mn.glapp.mysecretary.util.DataHelper;

public class AutoResponderActivity extends Activity {

	static private String TAG = "AutoResponderActivity";
	
	private Button bNew = null;
	private Button bSave = null;
	private Button bDelete = null;
	private ListView _lv = null;
	private ViewFlipper _vfSms = null;
	private CheckBox chbAll = null;
	private EditText etPhoneno = null;
	private EditText etText = null;
	private TextView tvListCount = null;
	SmsAdapter _listAdapter; 
	private DataHelper dh = null;
	/**
	 * The same list object is handed to SmsAdapter, so getList refills it in place and the adapter
	 * shows the new rows after notifyDataSetChanged.
	 */
	private List<ReplierItem> _listAutoReply = new ArrayList<ReplierItem>();
	/**
	 * Id of the rule being edited; empty means the form holds a new rule.
	 */
	private String strId = "";
	/**
	 * Passed to every DataHelper auto-reply call, so each query and write is limited to this rule
	 * type.
	 */
	private String _type = "sms";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 			// always portrait mode
		// The layout must be set before refreshLang, which looks up ll_autoresponder to set its
		// background.
		setContentView(R.layout.autoresponder);
		
		TextView tv = (TextView)findViewById(R.id.tv_type);
		// getExtras() must not be null here.
		int _menuItemIndex = getIntent().getExtras().getInt("mn.glapp.mysecretary.MENUITEM");
		if (_menuItemIndex == 2) {
			_type = "call";
			tv.setText(getString(R.string.call));
		} else {
			_type = "sms";
			tv.setText(getString(R.string.sms));
		}

		tvListCount = (TextView)findViewById(R.id.tv_list_count);
		etPhoneno = (EditText)findViewById(R.id.et_sms_phoneno);
		chbAll = (CheckBox)findViewById(R.id.chb_all);
		etText = (EditText)findViewById(R.id.et_sms_text);
		_vfSms = (ViewFlipper)findViewById(R.id.vf_sms);
		bNew = (Button)findViewById(R.id.b_sms_new);
		
		bNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing strId makes the next Save an insert, and Delete is hidden because
				// nothing has been stored yet.
				strId = "";
				_vfSms.showNext();
				// bDelete is assigned later in onCreate, but this runs only on a click, after
				// onCreate has finished.
				bDelete.setVisibility(View.INVISIBLE);
				etPhoneno.setText("");
			    etText.setText("");
			    chbAll.setChecked(false);
			    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(etPhoneno, InputMethodManager.SHOW_IMPLICIT);
			}
		});
    	
		dh = new DataHelper(this);
		
		refreshLang();
		// tvListCount is already found above, which getList needs because it writes the counts
		// there.
		getList();
		
		_lv = (ListView)findViewById(R.id.lv_sms);
		_listAdapter = new SmsAdapter(_listAutoReply, this);
		_lv.setAdapter(_listAdapter);
		_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Row taps are handled by the click listener that getView sets on each row view.
		_lv.setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
		
		bSave = (Button)findViewById(R.id.b_sms_save);
		bDelete = (Button)findViewById(R.id.b_sms_delete);
		
		bSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A rule needs a phone number or the All box checked, plus a reply text; otherwise
				// a matching error toast is shown.
				if (etPhoneno.getText().toString().length() > 0 || chbAll.isChecked()) {
				    if (etText.getText().toString().length() > 0) {
				    	Boolean success = true;
				    	if (strId.length() <= 0) {
							// The duplicate check runs on insert only and compares against rules
							// of this type. A rule for all is stored with an empty phone, so a
							// second one also matches "" and is refused.
							for (ReplierItem item : _listAutoReply) {
								if (item.get_phoneno().equals(etPhoneno.getText().toString())) {
									success = false;
									break;
								}
							}
							
							if (success) {
								dh.insertAutoReply(_type, etPhoneno.getText().toString(), etText.getText().toString());
						    } else {
						    	Toast.makeText(v.getContext(), getString(R.string.error_phoneno_duplicate), Toast.LENGTH_SHORT).show();
						    }
				    	} else {
				    		dh.updateAutoReply(strId, _type, etPhoneno.getText().toString(), etText.getText().toString());
				    	}
				    	
				    	// After a duplicate the form stays open for correction; on success it is
				    	// cleared, the keyboard hidden, the list reloaded and the list view shown
				    	// again.
				    	if (success) {
				    		etPhoneno.setText("");
						    etText.setText("");
						    chbAll.setChecked(false);
							InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							mgr.hideSoftInputFromWindow(etPhoneno.getWindowToken(), 0);
							getList();
							_listAdapter.notifyDataSetChanged();
							_vfSms.showPrevious();
				    	}
				    } else {
				    	Toast.makeText(v.getContext(), getString(R.string.error_sms), Toast.LENGTH_SHORT).show();
				    }
				} else {
					Toast.makeText(v.getContext(), getString(R.string.error_phoneno), Toast.LENGTH_SHORT).show();
				}
			}
		});

		bDelete.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deletes only a rule opened from the list; for a new rule strId is empty and
				// nothing happens.
				if (strId.length() > 0) {
					dh.deleteAutoReply(strId);
					etPhoneno.setText("");
					etText.setText("");
					getList();
					_listAdapter.notifyDataSetChanged();
					_vfSms.showPrevious();
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(etPhoneno.getWindowToken(), 0);
				}
			}
		});

		chbAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				// Checking All empties and disables the phone field, so the rule is saved with an
				// empty phone number, which the list shows as the "all" label.
				if (isChecked) {
					etPhoneno.setText("");
					etPhoneno.setEnabled(false);
				} else {
					etPhoneno.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Parses lang as AboutMeActivity does. The layout already exists here, so only the background
	 * changes at once; getString calls made after this use the new locale.
	 */
	public void refreshLang() {
		String strSettings = dh.selectSettings("lang");
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_autoresponder);
    	int lang = 1;
    	try { lang = Integer.parseInt(strSettings); } catch (Exception e) { }
    	String languageToLoad = "en";
    	
    	if (lang == 0) {
    		languageToLoad = "mn";
    		ll.setBackgroundResource(R.drawable.bg_main_mn);
		} else {
			ll.setBackgroundResource(R.drawable.bg_main);
		}

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
	}
	
	/**
	 * Rebuilds the shared list from DataHelper rows keyed id, phone_no, text, enabled and counter.
	 * For example, 3 rows with 2 enabled show the list_count text with 3 and the
	 * list_enabled_count text with 2. The caller must still notify the adapter.
	 */
	public void getList() {
		_listAutoReply.clear();
		ArrayList<HashMap<String, String>> items = dh.selectAutoReply(_type);
		
		int count = 0;
		for (HashMap<String,String> item : items) {
			ReplierItem _mitem = new ReplierItem(item.get("id"), item.get("phone_no"), item.get("text"), _type, item.get("enabled"), item.get("counter"));
			_listAutoReply.add(_mitem);
			
			if (_mitem.get_enabled()) {
				count++;
			}
		}

		tvListCount.setText(getString(R.string.list_count) + " " + _listAutoReply.size() + 
				getString(R.string.list_enabled_count) + " " + count);
	}
	
	public class SmsAdapter extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private List<ReplierItem> _items;

	    public SmsAdapter(List<ReplierItem> items, Context context) {
	    	_items = items;
	        mInflater = LayoutInflater.from(context);
	    }

	    public int getCount() {
	        return _items.size();
	    }

	    public Object getItem(int position) {
	    	return _items.get(position);
	    }

	    /**
	     * The position is the item id.
	     */
	    public long getItemId(int position) {
	        return position;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	ViewHolder holder;
	        // A new row is inflated only when there is no recycled view; the holder kept in the
	        // tag avoids repeated findViewById calls.
	        if (convertView == null) {
	            convertView = mInflater.inflate(R.layout.item_sms, null);
	            holder = new ViewHolder();
	            holder.tb = (ToggleButton)convertView.findViewById(R.id.item_tb);
	            holder.phone = (TextView)convertView.findViewById(R.id.item_phone);
	            holder.txt = (TextView)convertView.findViewById(R.id.item_text);
	            holder.counter = (TextView)convertView.findViewById(R.id.item_counter);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder)convertView.getTag();
	        }

	        if (_items.get(position).get_enabled()) {
	        	holder.tb.setChecked(true);
	        } else {
	        	holder.tb.setChecked(false);
	        }
	        
	        if (_items.get(position).get_phoneno().length() == 0) {
	        	holder.phone.setText(getString(R.string.autoresponder_all));
	        } else {
	            holder.phone.setText(_items.get(position).get_phoneno());
	        }
 
	        // The counter is stored as text and parsed here; "0" shows nothing, while "5" shows "
	        // (5)".
	        if (Integer.parseInt(_items.get(position).get_counter()) == 0) {
	        	holder.counter.setText("");
	        }  else {
	        	holder.counter.setText(" (" + _items.get(position).get_counter() + ")");
	        }
	        
	        holder.txt.setText(_items.get(position).get_text());
	        // the row id carries the list position for the click handlers
	        convertView.setId(position);
	        convertView.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// _listAutoReply is the same object as _items, so the position taken from the
	        		// row id picks the shown rule.
	        		int position = v.getId();
					if (position != View.NO_ID) {
						etPhoneno.setText(_listAutoReply.get(position).get_phoneno());
						etText.setText(_listAutoReply.get(position).get_text());
						if (_listAutoReply.get(position).get_phoneno().length() == 0) {
							chbAll.setChecked(true);
							etPhoneno.setEnabled(false);
						} else {
							chbAll.setChecked(false);
							etPhoneno.setEnabled(true);
						}
						
						// Setting strId makes Save update this rule and not insert a new one.
						strId = _listAutoReply.get(position).get_id();
						_vfSms.showNext();
						bDelete.setVisibility(View.VISIBLE);
					    InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						mgr.showSoftInput(etPhoneno, InputMethodManager.SHOW_IMPLICIT);
					}
	        	}
	        });
	        
	        holder.tb.setOnClickListener(new OnClickListener() {
	        	public void onClick(View v) {
	        		// The enabled flag is stored as "Y" or "N".
	        		String boolStr = "N";
	        		if (((ToggleButton)v).isChecked()) {
	        			boolStr = "Y";
	        		}
	        		
	        		// The position is read from the toggle's parent, the row root whose id getView
	        		// set, so the ToggleButton must stay a direct child of the row's root.
	        		int position = ((View)v.getParent()).getId();
	        		dh.updateAutoReplyEnabled(_listAutoReply.get(position).get_id(), boolStr);
	        		// Reloads the list so the enabled count text is updated; the toggle already
	        		// shows its new state.
	        		getList();
	        	}
	        });

	        return convertView;
	    }

	    class ViewHolder {
	        TextView phone;
	        TextView txt;
	        TextView counter;
	        ToggleButton tb;
	    }
	}
	
	@Override
	public void onBackPressed() {
		// Child 1 is the edit form, so Back from the form returns to the list instead of closing
		// the activity.
		if (_vfSms.getCurrentView() == _vfSms.getChildAt(1)) {
			_vfSms.showPrevious();
		} else {
		    super.onBackPressed();
		}
	}
	
	 @Override
	 public void onDestroy() {
	    // Closes the helper opened in onCreate.
	    if(dh != null) 
	        dh.close();
		    
	    super.onDestroy();
	 }
}
