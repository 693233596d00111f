package com.jaltenia.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * Drives the app as the system would under Robolectric: starts the manifest's launcher, opens each
 * activity that a screen starts, and hands results back to the screen that asked for them.
 */
public final class App {

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
	private static final Map<Activity, Object[]> callers = new HashMap<>();

	private App() {
	}

	/** Clears the app's process-wide state, as a new process would have it, and starts the launcher. */
	public static Activity launch() {
		controllers.clear();
		callers.clear();
		reset(vdata.class);
		reset(vaccount.class);
		reset(com.jaltenia.money.dialogs.Alert.class);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity launcher = build(intent);
		Intent next = shadowOf(app).getNextStartedActivity();
		shadowOf(app).getNextStartedActivityForResult();
		return next == null ? launcher : build(next);
	}

	/** Opens the activity that the given screen started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		Intent intent;
		int requestCode = -1;
		if (started != null) {
			intent = started.intent;
			requestCode = started.requestCode;
		} else {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError("nothing was started from " + from);
		}
		ActivityController<? extends Activity> parent = controllers.get(from);
		if (parent != null && !from.isFinishing()) {
			parent.pause();
		}
		T child = (T) build(intent);
		callers.put(child, new Object[] { from, intent, requestCode });
		return child;
	}

	/** Closes a screen that has finished itself: its result goes back to the screen that opened it. */
	public static Activity close(Activity child) {
		ActivityController<? extends Activity> controller = controllers.remove(child);
		if (!child.isFinishing()) {
			child.finish();
		}
		Object[] caller = callers.remove(child);
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		if (caller == null) {
			return null;
		}
		Activity parent = (Activity) caller[0];
		if ((Integer) caller[2] >= 0) {
			shadowOf(parent).receiveResult((Intent) caller[1], shadowOf(child).getResultCode(),
					shadowOf(child).getResultIntent());
		}
		ActivityController<? extends Activity> parentController = controllers.get(parent);
		if (parentController != null && !parent.isFinishing()) {
			parentController.resume();
		}
		idle();
		return parent;
	}

	/** Presses Back on a screen, as the system would, and closes it if it finished. */
	public static Activity back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		return screen.isFinishing() ? close(screen) : screen;
	}

	/** Runs what the screens posted to the main thread. */
	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** The texts that are shown, in screen order. */
	public static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	private static Activity build(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			idle();
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void reset(Class<?> holder) {
		try {
			for (Field f : holder.getDeclaredFields()) {
				int m = f.getModifiers();
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isArray()) {
					continue;
				}
				f.setAccessible(true);
				Class<?> t = f.getType();
				f.set(null, t == String.class ? "" : t == boolean.class ? false : t == int.class ? 0 : null);
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
