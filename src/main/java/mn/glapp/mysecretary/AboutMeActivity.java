/*
 * Shows the about screen in the language saved under the "lang" setting. onCreate opens a
 * DataHelper and calls refreshLang, which reads the setting, switches the default Locale and
 * resource configuration, then inflates the layout and sets the title and background. onDestroy
 * closes the helper.
 */
package mn.glapp.mysecretary;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

import mn.glapp.mysecretary.util.DataHelper;

public class AboutMeActivity extends Activity {
	private DataHelper dh = null;
	
	private TextView _tvTitle = null;
	private TextView _tvText = null; 
	
	private Context _context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 			// always portrait mode
		
		_context = this.getApplicationContext();
		
		dh = new DataHelper(this);

		refreshLang();
	}

	public void refreshLang() {
		// A missing or non-numeric value keeps lang at 1 because the parse error is swallowed; so
		// "0" loads Mongolian, while "1" or "abc" loads English.
		String strSettings = dh.selectSettings("lang");
    	int lang = 1;
    	try { lang = Integer.parseInt(strSettings); } catch (Exception e) { }
    	String languageToLoad = "en";
    	
    	if (lang == 0) {
    		languageToLoad = "mn";
		}

		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		
		// The layout is inflated only after updateConfiguration, so its strings resolve in the
		// newly chosen locale rather than the previous one.
		setContentView(R.layout.about_me);
		
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll_about);
		if (lang == 0) {
			ll.setBackgroundResource(R.drawable.bg_main_mn);
		} else {
			ll.setBackgroundResource(R.drawable.bg_main);
		}
		
		_tvTitle = (TextView)findViewById(R.id.tv_about_title);
		_tvText = (TextView)findViewById(R.id.tv_about_text);
		
		_tvTitle.setText(getString(R.string.about_me));
	}
	
	 @Override
	 public void onDestroy() {
	    // Releases the helper opened in onCreate.
	    if(dh != null) 
	        dh.close();
		    
	    super.onDestroy();
	 }
}
