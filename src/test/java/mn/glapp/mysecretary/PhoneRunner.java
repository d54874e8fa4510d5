package mn.glapp.mysecretary;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.util.ArrayList;
import java.util.List;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Runs tests with the app's ITelephony (stubs/) instead of Android 15's, and, with
 * {@code @Config(shadows = PhoneRunner.Phone.class)}, a phone that hands out a test ITelephony.
 */
public class PhoneRunner extends RobolectricTestRunner {

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}

	/** The phone's side of TelephonyManager: records what the app asks of the call. */
	@Implements(TelephonyManager.class)
	public static class Phone extends ShadowTelephonyManager {

		static final List<String> asked = new ArrayList<String>();

		@Implementation
		protected static ITelephony getITelephony() {
			return new ITelephony() {
				public void silenceRinger() {
					asked.add("silenceRinger");
				}

				public void endCall() {
					asked.add("endCall");
				}
			};
		}
	}
}
