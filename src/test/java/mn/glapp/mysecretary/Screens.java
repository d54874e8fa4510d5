package mn.glapp.mysecretary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app's screens the way a user reaches them: from the launcher and the main menu. */
final class Screens {

	private Screens() {
	}

	static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Clicks main menu cell 1 to 6 and starts the screen it asks for. */
	static Activity open(int cell) throws Exception {
		Activity menu = launch();
		GridView grid = (GridView) menu.findViewById(R.id.gv_menu);
		grid.getAdapter().getView(cell - 1, null, grid).performClick();
		return start(shadowOf(menu).getNextStartedActivity());
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static int backgroundOf(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}
}
