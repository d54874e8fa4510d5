/*
 * Builds the views for a main menu from its own copy of a list of MainMenuItem objects. Each row
 * inflates the mainmenuitem layout, turns the item's image name into a drawable resource of the
 * app package, and attaches a MainMenuItemClickListener that holds the item and the optional
 * PopupWindow. updateMenu replaces the copy and asks the bound view to redraw.
 */
package mn.glapp.mysecretary.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;

import java.util.ArrayList;

import mn.glapp.mysecretary.R;
import mn.glapp.mysecretary.listener.MainMenuItemClickListener;

public class MainMenuAdapter extends BaseAdapter {
	
	private Context mContext = null;
	/**
	 * Holds a copy, so later changes to the caller's list show only after updateMenu is called.
	 */
	private ArrayList<MainMenuItem> _menu = new ArrayList<MainMenuItem>();
	/**
	 * Stays null when the two-argument constructor is used, and is handed to every click listener.
	 */
	private PopupWindow _dlg=null;
	
	
	public MainMenuAdapter(Context c,ArrayList<MainMenuItem> pmenu) {
		mContext = c;
		_menu.addAll(pmenu);
	}

	public MainMenuAdapter(Context c,ArrayList<MainMenuItem> pmenu,PopupWindow pdlg) {
		mContext = c;
		_menu.addAll(pmenu);
		_dlg=pdlg;
	}
	public int getCount() {
		return _menu.size();
	}

	public Object getItem(int position) {
		return _menu.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a new row.
		View retval =LayoutInflater.from(parent.getContext()).inflate(R.layout.mainmenuitem, null);
        // The row's view id is its position, so the first row gets id 0.
        retval.setId(position);
        
        ImageView img=(ImageView)retval.findViewById(R.id.menu_icon);
        // getIdentifier finds the image string by name under the drawable type and gives 0 when no
        // resource has that name.
        img.setImageResource(mContext.getApplicationContext().getResources().getIdentifier(_menu.get(position).getImage(), "drawable", mContext.getPackageName()));
        
        retval.setOnClickListener(new MainMenuItemClickListener(mContext,_menu.get(position),_dlg));
        return retval;
	}
	
	public void updateMenu(ArrayList<MainMenuItem> pmenu){
		_menu.clear();
		_menu.addAll(pmenu);
		this.notifyDataSetChanged();
	}
}
