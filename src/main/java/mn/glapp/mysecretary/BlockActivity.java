/*
 * Manages a list of blocked phone numbers, either for calls or for SMS depending on the launching
 * intent, stored through DataHelper under a type string. A ViewFlipper switches between the list
 * (child 0) and an editor (child 1). An empty strId means the editor is creating a new entry, and
 * a non-empty one means it is editing that record. Save, delete and row toggles write through
 * DataHelper, then getList refills the same list object that SmsAdapter holds, so the adapter sees
 * the new rows after notifyDataSetChanged. An empty phone number stands for the "unknown" entry.
 */
package mn.glapp.mysecretary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class BlockActivity extends Activity {

	private static String TAG = "BlockActivity";

	private 	EditText 	etPhoneno;
	private 	ViewFlipper _vfSms;
	private 	Button bNew;
	/**
	 * Holds a reference to _listAutoReply itself, not a copy, so refilling that list in place is
	 * enough for the adapter to see the changes.
	 */
	SmsAdapter 	_listAdapter; 
	private 	Button bSave;
	private 	Button bDelete;
	private 	ListView _lv;
	
	private 	DataHelper dh=null;
	/**
	 * Filled only by getList, which clears and refills it in place so that the adapter's reference
	 * stays valid.
	 */
	private List<ReplierItem> 		_listAutoReply = new ArrayList<ReplierItem>();
	/**
	 * Database id of the record open in the editor, or empty when a new entry is being made; Save
	 * and Delete both branch on its length.
	 */
	private String 			strId="";
	private CheckBox chbUnknown;
	private TextView tvListCount;
	/**
	 * Record type passed to every DataHelper select and insert, so call and SMS lists stay
	 * separate.
	 */
	private String _type = "sms_block";

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
       setContentView(R.layout.block);
   
       TextView tv = (TextView)findViewById(R.id.tv_type);
       // The extra must be present; the value 1 selects call blocking, and any other value (for
       // example 3) selects SMS blocking.
       int basetype = getIntent().getExtras().getInt("mn.glapp.mysecretary.MENUITEM");
       if(basetype ==1) {
    	   _type = "call_block";
    	   tv.setText(getString(R.string.call_block));
       }
       else {
    	   _type = "sms_block";
    	   tv.setText(getString(R.string.sms_block));
       }
       
       tvListCount = (TextView) findViewById(R.id.tv_list_count);
       etPhoneno	= 	(EditText) findViewById(R.id.et_sms_phoneno);
       chbUnknown	=	(CheckBox) findViewById(R.id.chb_unknown);
       
       _vfSms	=	(ViewFlipper) findViewById(R.id.vf_sms);
       bNew = (Button) findViewById(R.id.b_sms_new);
       bNew.setOnClickListener(new Button.OnClickListener() {
           public void onClick(View view) {
        	   // Clearing the id makes Save insert rather than update; Delete is hidden because
        	   // there is no stored record to remove yet.
        	   strId="";
        	   _vfSms.showNext();
        	   bDelete.setVisibility(Button.INVISIBLE);
        	   etPhoneno.setText("");
        	   chbUnknown.setChecked(false);
       	       InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
       	       mgr.showSoftInput(etPhoneno, InputMethodManager.SHOW_IMPLICIT);
      }
       });
       
       // DataHelper must exist before refreshLang and getList, since both query it.
       dh = new DataHelper(this);
       
       refreshLang();       
       
       // Runs before the adapter is created; it needs tvListCount, found above, to write the count
       // label.
       getList();
       
       _lv = (ListView) findViewById(R.id.lv_sms);
       _listAdapter = new SmsAdapter(_listAutoReply, this);
       _lv.setAdapter(_listAdapter);  
       _lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
       _lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
       }
       });
       
       bSave   = (Button) findViewById(R.id.b_sms_save);
       bDelete = (Button) findViewById(R.id.b_sms_delete);
       bSave.setOnClickListener(new Button.OnClickListener() {
           public void onClick(View view) {
        	  Boolean success=true;
        	  // For a new entry, the number is checked against the loaded list; for example,
        	  // entering "99112233" when that number is already listed shows the duplicate toast
        	  // and leaves the editor open. An empty number counts as a duplicate if an unknown
        	  // entry already exists.
        	  if(strId.length()<=0) {
        		  
        		  for (ReplierItem item : _listAutoReply) {
        			  if(item.get_phoneno().equals(etPhoneno.getText().toString())) {
        				  success=false;
        				  break;
        			  }
        		  }
        		  if(success) {
		    		  dh.insertAutoReply(_type, etPhoneno.getText().toString(), "");
        		  }
        		  else {
        			  Toast.makeText(view.getContext(),
        					  getString(R.string.error_phoneno_duplicate),
        		    		   Toast.LENGTH_SHORT).show();
        		  }
        	  }
        	  else {
	    		 // Editing an existing record overwrites it without the duplicate check.
	    		 dh.updateAutoReply(strId, _type, etPhoneno.getText().toString(), "");
        	  }
        	  // The editor is reset and closed only on success, so after a duplicate the typed
        	  // number stays in place for correction.
        	  if(success) {
	    		 etPhoneno.setText("");
	    		 chbUnknown.setChecked(false);
	       	     InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	       	  	 mgr.hideSoftInputFromWindow(etPhoneno.getWindowToken(), 0);
	    		 // The list is reloaded before notifyDataSetChanged so the adapter redraws from
	    		 // fresh rows.
	    		 getList();
	    		 _listAdapter.notifyDataSetChanged(); 
	    		 _vfSms.showPrevious();
        	  }
        	  
       }
       });
       bDelete.setOnClickListener(new Button.OnClickListener() {
           public void onClick(View view) {
        	  // Acts only while editing a stored record; in new-entry mode the button is hidden
        	  // and strId is empty.
        	  if(strId.length() > 0) {
	    	      dh.deleteAutoReply(strId);
	    		  etPhoneno.setText("");
	    		  getList();
	    		  _listAdapter.notifyDataSetChanged(); 
	    		  _vfSms.showPrevious();
	 	       	  InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	 	       	  mgr.hideSoftInputFromWindow(etPhoneno.getWindowToken(), 0);
        	  }
       }
       });
        
       chbUnknown.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Checking Unknown clears the number, so Save stores an empty phone number, which the
			// list shows as the unknown entry.
			if(isChecked) {
				etPhoneno.setText("");
				etPhoneno.setEnabled(false);
			}
			else {
				etPhoneno.setEnabled(true);
			}
			
		}
       });

	}
   
    public void refreshLang() {
    	// A setting of 0 selects Mongolian; any other value, or one that fails to parse, leaves
    	// lang at 1 and selects English.
    	String strSettings = dh.selectSettings("lang");
    	String languageToLoad;
    	LinearLayout ll = (LinearLayout)findViewById(R.id.ll_block);
    	int lang = 1;
    	try {
    		lang = Integer.parseInt(strSettings);
        } catch (Exception nfe) {};
    	if(lang == 0) {
        	languageToLoad = "mn";
        	ll.setBackgroundResource(R.drawable.bg_main_mn);
    	}
    	else {
        	languageToLoad = "en";
        	ll.setBackgroundResource(R.drawable.bg_main);
    	}
        Locale locale = new Locale(languageToLoad);   
        // Setting both the default locale and the resource configuration makes later getString
        // calls resolve in the chosen language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
               getBaseContext().getResources().getDisplayMetrics());
    }
    
    /**
     * Reloads every record of the current type and counts the enabled ones; for example, 3 records
     * with 2 enabled give the list_count text, " 3", the list_enabled_count text, then " 2".
     */
    public void getList() {
		_listAutoReply.clear();
		ArrayList<HashMap<String, String>> items;
		items = dh.selectAutoReply(_type);
		int i=0;
		for (HashMap<String, String> item : items) {
			// Block entries have no reply message, so an empty string is passed in that slot.
			ReplierItem _mitem	= new ReplierItem(item.get("id"), item.get("phone_no"), "", _type, item.get("enabled"),item.get("counter"));
			_listAutoReply.add(_mitem);
			if(_mitem.get_enabled()) {
				i=i+1;
			}
		}
		
    	tvListCount.setText(new StringBuilder(getString(R.string.list_count)).append(" ")
    			.append(_listAutoReply.size()).append(getString(R.string.list_enabled_count)).append(" ")
    			.append(i).toString());

	}
    
    @Override 
	public void onBackPressed() {  
    	// Child 1 is the editor, so Back from the editor returns to the list instead of closing
    	// the activity.
    	if(_vfSms.getCurrentView()==_vfSms.getChildAt(1)) {
			_vfSms.showPrevious();
    	}
    	else {
    		super.onBackPressed(); 
    	}
    }
    @Override
    public void onDestroy() {
        if (dh != null) {
        	dh.close();
        }
        super.onDestroy();
    }
    

    
    /**
     * Builds one row per entry of the shared list, with an enable toggle, the number and a
     * counter, and opens the editor on tap.
     */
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

        public long getItemId(int position) {
            // The position doubles as the id, because rows are looked up by index in
            // _listAutoReply.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // Inflates a row only when no recycled view is offered, and caches its child views in
            // a ViewHolder tag so they are not looked up again.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_block, null);
                holder 			= new ViewHolder();
                holder.tb		= (ToggleButton) convertView.findViewById(R.id.item_tb);
                holder.phone	= (TextView) convertView.findViewById(R.id.item_phone);
                holder.counter	= (TextView) convertView.findViewById(R.id.item_counter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if(_items.get(position).get_enabled()) {
            	holder.tb.setChecked(true);
            }
            else {
            	holder.tb.setChecked(false);
            }
            // An empty stored number is the unknown entry, shown with its label.
            if(_items.get(position).get_phoneno().length()==0) {
            	holder.phone.setText(getString(R.string.block_unknown));
            }
            else {
            	holder.phone.setText(_items.get(position).get_phoneno());
            }
            // The counter must be a numeric string; 0 hides it, and for example "5" shows " (5)".
            if(Integer.parseInt(_items.get(position).get_counter())==0) {
            	holder.counter.setText("");
            }
            else {
            	holder.counter.setText(" (" + _items.get(position).get_counter() + ")");
            }
            
            // the row's view id carries its list position for the click handlers
            convertView.setId(position);
            convertView.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				// getView resets the id on every bind, so a recycled row always reports the
    				// position it currently shows.
    				int position = v.getId();
    				if(position != View.NO_ID) {
    					etPhoneno.setText(_listAutoReply.get(position).get_phoneno());
    					if(_listAutoReply.get(position).get_phoneno().length()==0) {
    						chbUnknown.setChecked(true);
    						etPhoneno.setEnabled(false);
    					} else {
    						chbUnknown.setChecked(false);    						
    						etPhoneno.setEnabled(true);
    					}
    					// Setting the id makes Save update this record and Delete remove it.
    					strId = _listAutoReply.get(position).get_id();
    					_vfSms.showNext();
    					bDelete.setVisibility(Button.VISIBLE);
    					
    		       	    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		       	    mgr.showSoftInput(etPhoneno, InputMethodManager.SHOW_IMPLICIT);
    				}
    			}
        	});
           
            holder.tb.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    			    String boolStr="N";
    				if(((ToggleButton)v).isChecked()) {
    					boolStr="Y";
    				} 
    				// The row root's id is the position; this lookup relies on the toggle being a
    				// direct child of that root.
    				int position = ((View)v.getParent()).getId();
    				// The enabled flag is stored as "Y" or "N".
    				dh.updateAutoReplyEnabled(_listAutoReply.get(position).get_id(),boolStr);
    				// Refreshes the list and the enabled count label after the change.
    				getList();
        	  }
        	});
            
            return convertView;
        }
        
        class ViewHolder {
        	ToggleButton tb;
        	TextView phone;
            TextView counter;  
        }
    }
}
