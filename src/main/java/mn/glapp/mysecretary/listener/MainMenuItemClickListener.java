/*
 * Turns a tap on a main menu item into the start of an activity chosen by the item's integer type.
 * Types 1 and 3 open BlockActivity, 2 and 4 AutoResponderActivity, 5 SettingsActivity and 6
 * AboutMeActivity, and any other type starts nothing. The type goes along as the extra
 * mn.glapp.mysecretary.MENUITEM.
 */
package mn.glapp.mysecretary.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import mn.glapp.mysecretary.AboutMeActivity;
import mn.glapp.mysecretary.AutoResponderActivity;
import mn.glapp.mysecretary.BlockActivity;
import mn.glapp.mysecretary.SettingsActivity;
import mn.glapp.mysecretary.common.MainMenuItem;

public class MainMenuItemClickListener implements View.OnClickListener {

	private MainMenuItem _item;
	private Context _context=null;
	
	/**
	 * The popup window argument is accepted but not stored.
	 */
	public MainMenuItemClickListener(Context context,MainMenuItem item,PopupWindow dlg){
		_context=context;
		_item=item;
	}
	@Override
	public void onClick(View v) {
		Boolean start=true;
		Intent myIntent=null;
		switch(_item.getType()){
		case 1:
		case 3:
				// Each intent is built on the application context, while the passed context is the
				// one that starts it.
				myIntent =new Intent(_context.getApplicationContext(), BlockActivity.class);
				break;
		case 2:
		case 4:
				myIntent =new Intent(_context.getApplicationContext(), AutoResponderActivity.class);
				break;
		case 5:
				myIntent =new Intent(_context.getApplicationContext(), SettingsActivity.class);
				
				break;
		case 6:
				myIntent =new Intent(_context.getApplicationContext(), AboutMeActivity.class);
				break;
		default:
			start=false;
			break;
		}
		// Only the six listed types reach this point with an intent.
		if(start && myIntent!=null){
			myIntent.putExtra("mn.glapp.mysecretary.MENUITEM", _item.getType());
			_context.startActivity(myIntent);
		}
		
	}

}
