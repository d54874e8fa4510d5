/*
 * Checks that the launcher activity shows six menu cells. Each cell starts its screen with the
 * cell's number as the MENUITEM extra. Setting lang to "0" swaps the background and every cell
 * image for its _mn drawable.
 */
package mn.glapp.mysecretary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import mn.glapp.mysecretary.util.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void launcherShowsSixCellsThatOpenTheirScreens() throws Exception {
		Activity menu = Screens.launch();
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		assertEquals(6, grid.getAdapter().getCount());
		// The block and auto-reply screens each serve two cells, and only the MENUITEM extra tells
		// the call cell from the SMS cell.
		Class<?>[] screens = { BlockActivity.class, AutoResponderActivity.class, BlockActivity.class,
				AutoResponderActivity.class, SettingsActivity.class, AboutMeActivity.class };
		for (int i = 0; i < 6; i++) {
			grid.getAdapter().getView(i, null, grid).performClick();
			// Each click's intent is taken from the queue here, so the next pass reads the next
			// cell's intent.
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertEquals(i + 1, started.getIntExtra("mn.glapp.mysecretary.MENUITEM", 0));
		}
		assertEquals(R.drawable.bg_main, Screens.backgroundOf(menu, R.id.ll_main));
	}

	@Test
	public void mongolianShowsMongolianBackgroundAndImages() throws Exception {
		// Written before launch, so the menu reads the language when it is created.
		new DataHelper(RuntimeEnvironment.getApplication()).updateSettings("lang", "0");
		Activity menu = Screens.launch();
		assertEquals(R.drawable.bg_main_mn, Screens.backgroundOf(menu, R.id.ll_main));
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		int[] images = { R.drawable.menu_cb_mn, R.drawable.menu_ca_mn, R.drawable.menu_sb_mn,
				R.drawable.menu_sa_mn, R.drawable.menu_s_mn, R.drawable.menu_a_mn };
		for (int i = 0; i < 6; i++) {
			ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_icon);
			// The drawable's source resource id identifies which image the cell loaded.
			assertEquals(images[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}
}
