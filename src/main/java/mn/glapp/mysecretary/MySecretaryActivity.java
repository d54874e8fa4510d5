/*
 * Shows the app's main menu as a grid of six entries built by GetMenu. On each resume it reads the
 * language setting, applies the locale, sets the background, and rebuilds the menu with the
 * matching icon-name suffix before handing it to the adapter. onCreate runs with the default
 * language value until onResume has read the setting.
 */
package mn.glapp.mysecretary;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

import mn.glapp.mysecretary.common.MainMenuAdapter;
import mn.glapp.mysecretary.common.MainMenuItem;
import mn.glapp.mysecretary.util.DataHelper;

public class MySecretaryActivity extends Activity {
	private static final String TAG = "MySecretary";

    int MY_DATA_CHECK_CODE=0;

    private DataHelper dh=null;
    /**
     * A value of 0 means Mongolian and any other value means English; it starts at 1, so onCreate
     * always shows the English background.
     */
    private int	_lang=1;
    private String	_langStr="";
    
	private MainMenuAdapter _mainMenuAdapter=null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dh = new DataHelper(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets this screen appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	    setContentView(R.layout.main);
	    LinearLayout ll = (LinearLayout)findViewById(R.id.ll_main);
	    if(_lang==0) {
		    _langStr="_mn";
		    ll.setBackgroundResource(R.drawable.bg_main_mn);
	    }
	    else {
		    _langStr="";
		    ll.setBackgroundResource(R.drawable.bg_main);
	    }
	 
		GridView  gridView = (GridView) MySecretaryActivity.this.findViewById(R.id.gv_menu);
		if (gridView == null) {
			System.exit(1);
		}
	
		_mainMenuAdapter = new MainMenuAdapter(this, GetMenu());
		gridView.setAdapter(_mainMenuAdapter);
    }

	/**
	 * A static list shared by every instance; each call clears and refills the same object, so the
	 * adapter and GetMenu always refer to one list.
	 */
	private static ArrayList<MainMenuItem> _mainmenu = null;
	public ArrayList<MainMenuItem> GetMenu() {
		if(_mainmenu == null) {
			_mainmenu = new ArrayList<MainMenuItem>(); 
		}
		_mainmenu.clear();
		// The second argument is a name with the language suffix, for example "menu_cb_mn" in
		// Mongolian or "menu_cb" in English.
		_mainmenu.add(new MainMenuItem("Call Block","menu_cb"+_langStr,1));
		_mainmenu.add(new MainMenuItem("Call Autoresponder","menu_ca"+_langStr,2));
		_mainmenu.add(new MainMenuItem("Sms Block","menu_sb"+_langStr,3));
		_mainmenu.add(new MainMenuItem("Sms Autoresponder","menu_sa"+_langStr,4));
		_mainmenu.add(new MainMenuItem("Settings","menu_s"+_langStr,5));
		_mainmenu.add(new MainMenuItem("About me","menu_a"+_langStr,6));
		return _mainmenu;
	}    
	
    @Override
    protected void onDestroy() {
        if (dh != null) {
        	dh.close();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
    	String languageToLoad="";
    	// A missing or non-numeric setting keeps the previous _lang.
    	String strSettings = dh.selectSettings("lang");
    	try {
    		_lang = Integer.parseInt(strSettings);
        } catch (Exception nfe) {};
        LinearLayout ll = (LinearLayout)findViewById(R.id.ll_main);
    	if(_lang == 0) {
        	languageToLoad = "mn";
        	_langStr="_mn";
        	ll.setBackgroundResource(R.drawable.bg_main_mn);
    	}
    	else {
        	languageToLoad = "en";
        	_langStr="";
        	ll.setBackgroundResource(R.drawable.bg_main);
    	}
        Locale locale = new Locale(languageToLoad);   
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, 
               getBaseContext().getResources().getDisplayMetrics());
        // onCreate always runs before onResume, so the adapter exists by this point; the menu is
        // rebuilt with the suffix chosen above.
        _mainMenuAdapter.updateMenu(GetMenu());
        super.onResume();
    };

}
