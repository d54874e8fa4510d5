package mn.glapp.mysecretary;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Lets MediaPlayer play raw clips (100 ms each) and lists the names of those it was given. */
final class Clips {

	/** The clips' file descriptors that MediaPlayer was given. */
	static final List<FileDescriptor> given = new ArrayList<FileDescriptor>();

	private Clips() {
	}

	static List<String> record() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		Map<Long, String> byOffset = new HashMap<Long, String>();
		for (Field f : R.raw.class.getFields()) {
			try (AssetFileDescriptor fd = res.openRawResourceFd(f.getInt(null))) {
				byOffset.put(fd.getStartOffset(), f.getName());
			} catch (Resources.NotFoundException e) {
				// R.java names clips this app does not ship
			}
		}
		List<String> played = new ArrayList<String>();
		given.clear();
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			given.add(fd);
			played.add(byOffset.get(offset));
			return byOffset.get(offset);
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return played;
	}
}
