package uk.co.zenlerix.lockr.common;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Single shared instance, so the selection and clipboard state are the same across the whole
 * process.
 */
public final class Keep_ extends Keep {
	private Context context_;

	private static Keep_ instance_;

	public static Keep_ getInstance_(Context context) {
		if (instance_ == null) {
			OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
					.replaceNotifier(null);
			// The application context is kept so the singleton does not hold an Activity.
			instance_ = new Keep_(context.getApplicationContext());
			instance_.init_();
			OnViewChangedNotifier.replaceNotifier(previousNotifier);
		}
		return instance_;
	}

	private Keep_(Context context) {
		context_ = context;
	}

	private void init_() {
	}

}
