package com.jaltenia.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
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
		collect(activity.getWindow().getDecorView(), sb, '\n');
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb, char end) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(end);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb, end);
			}
		}
	}

	/** The text of a view, e.g. a field or label. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Types into a field. */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Clicks a view. */
	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/** The first view of the type under v (v too) that shows exactly this text, or null. */
	public static <T extends TextView> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && text.contentEquals(((TextView) v).getText())) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** Presses the button with this caption (the app's dialogs build theirs in code). */
	public static void press(Activity a, String caption) {
		Button b = find(a.getWindow().getDecorView(), Button.class, caption);
		if (b == null) {
			throw new AssertionError("no button " + caption + " on " + texts(a));
		}
		b.performClick();
		idle();
	}

	/** Opens the dialog (CustomDialog) the screen started, presses the button with this caption, closes it; returns its texts. */
	public static String answer(Activity from, String caption) {
		Activity dialog = open(from);
		String shown = texts(dialog);
		press(dialog, caption);
		close(dialog);
		return shown;
	}

	/** As {@link #answer(Activity, String)}, pressing the dialog's button i (CustomDialog gives it the id 2139 + i). */
	public static String answer(Activity from, int button) {
		Activity dialog = open(from);
		String shown = texts(dialog);
		click(dialog, 2139 + button);
		close(dialog);
		return shown;
	}

	/** Builds the screen's options menu. */
	public static Menu menu(Activity a) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** Chooses the shown options-menu item with this title (also in submenus). */
	public static void choose(Activity a, String title) {
		if (!choose(a, menu(a), title)) {
			throw new AssertionError("no menu item " + title);
		}
		idle();
	}

	private static boolean choose(Activity a, Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			MenuItem item = m.getItem(i);
			if (item.hasSubMenu() && choose(a, item.getSubMenu(), title)) {
				return true;
			}
			if (item.isVisible() && title.contentEquals(item.getTitle())) {
				if (!item.hasSubMenu()) {
					select(a, item);
				}
				return true;
			}
		}
		return false;
	}

	/** Chooses the options-menu item with this id. */
	public static void choose(Activity a, int itemId) {
		select(a, menu(a).findItem(itemId));
		idle();
	}

	/** As the system passes a chosen item on: its own listener (the app's leave the click unconsumed), then the screen. */
	private static void select(Activity a, MenuItem item) {
		((RoboMenuItem) item).click();
		a.onOptionsItemSelected(item);
	}

	/** Builds the context menu of a view and chooses the item with this title; returns the menu's header. */
	public static String context(Activity a, View v, String title) {
		ContextMenuBuilder m = new ContextMenuBuilder(a);
		a.onCreateContextMenu(m, v, null);
		for (int i = 0; i < m.size(); i++) {
			if (title.contentEquals(m.getItem(i).getTitle())) {
				a.onContextItemSelected(m.getItem(i));
				idle();
				return String.valueOf(m.getHeaderTitle());
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	/** Long-presses a row (the list lets the press through to its context menu) and chooses the context menu item. */
	public static String longPress(Activity a, AbsListView list, int position, String title) {
		if (list.getOnItemLongClickListener().onItemLongClick(list, null, position, position)) {
			throw new AssertionError("long press consumed");
		}
		return context(a, list, title);
	}

	/** Long-presses the first row that shows this text and chooses the context menu item. */
	public static String longPress(Activity a, AbsListView list, String text, String title) {
		return longPress(a, list, shown(list, text), title);
	}

	/** The shown texts of every row of a list, one row a line, each text followed by '|'. */
	public static String rows(AbsListView list) {
		StringBuilder sb = new StringBuilder();
		Adapter ad = list.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			collect(ad.getView(i, null, list), sb, '|');
			sb.append('\n');
		}
		return sb.toString();
	}

	/** The position of the first row whose line in {@link #rows} holds this text, or -1. */
	public static int row(AbsListView list, String text) {
		String[] rows = rows(list).split("\n", -1);
		for (int i = 0; i < rows.length - 1; i++) {
			if (rows[i].contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static int shown(AbsListView list, String text) {
		int i = row(list, text);
		if (i < 0) {
			throw new AssertionError("no row " + text + " in\n" + rows(list));
		}
		return i;
	}

	/** Taps a row. */
	public static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Taps the first row that shows this text. */
	public static void tap(AbsListView list, String text) {
		tap(list, shown(list, text));
	}

	/** Runs the main thread until the condition holds (work done on the screens' own threads), then once more. */
	public static void await(BooleanSupplier done) {
		for (int i = 0; i < 1000; i++) {
			idle();
			if (done.getAsBoolean()) {
				idle();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("waited 10 s in vain");
	}

	/** Lets the loads that the screens run on threads, behind the app's wait dialog, finish and post their results. */
	public static void settle() {
		await(() -> {
			try {
				Field f = com.jaltenia.money.dialogs.Alert.class.getDeclaredField("progressDialog");
				f.setAccessible(true);
				return f.get(null) == null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Whether the screen's last start, not yet opened, is of the given class. */
	public static boolean started(Activity from, Class<? extends Activity> cls) {
		ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		return next != null && next.intent.getComponent().getClassName().equals(cls.getName());
	}

	/** The app's logic object of this type, for the current profile. */
	public static <T> T logic(Class<T> cls) {
		return cls.cast(vdata.dbprovider.getLogicForType(cls));
	}

	/** How many screens and screen callbacks (rows aside) the app's logic of this type holds; a closed screen leaves none. */
	public static int listeners(Class<? extends BaseLogic> cls) {
		try {
			Field f = BaseLogic.class.getDeclaredField("targetArray");
			f.setAccessible(true);
			int n = 0;
			for (Object item : (List<?>) f.get(logic(cls))) {
				Field target = item.getClass().getDeclaredField("target");
				target.setAccessible(true);
				n += target.get(item) instanceof View ? 0 : 1;
			}
			return n;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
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
