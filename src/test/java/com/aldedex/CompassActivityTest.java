/*
 * Robolectric tests that drive CompassActivity through an ActivityController in
 * INSTRUMENTATION_TEST looper mode, where the main looper runs on its own thread. Because of that,
 * every touch of the activity, its views or its dialogs goes through main or run, which post the
 * work and block until it finishes. start adds the sensors, optionally makes registration fail,
 * and sets up the activity. reading feeds orientation events, draw records one Painter frame and
 * click presses dialog buttons. The controller field and the promo singleton are shared across a
 * test, and stop resets the flag and pauses the activity afterwards.
 */
package com.aldedex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.appturbo.AppPromoManager;
import com.cydevex.deathcrown.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class CompassActivityTest {
	/**
	 * Shadow of the application's sensor manager, through which the tests add sensors, force
	 * registration to fail and send events to registered listeners.
	 */
	private final ShadowSensorManager sensors = shadowOf((SensorManager)
			RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	/**
	 * The sensor that reading sends events from; start adds it so the activity can register for
	 * it.
	 */
	private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	/**
	 * Assigned on the main looper by start and by calibratePromptAfterRecreate, and read by stop
	 * after each test.
	 */
	private ActivityController<CompassActivity> controller;

	/** Canvas that records the bitmaps and matrices that Painter.onDraw hands it. */
	static class Recorder extends Canvas {
		final List<Bitmap> bitmaps = new ArrayList<>();
		final List<Matrix> matrices = new ArrayList<>();

		@Override
		public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
			bitmaps.add(bitmap);
			// Copied so that a later change to the caller's matrix object cannot alter what was
			// recorded for this call.
			matrices.add(new Matrix(matrix));
		}
	}

	/** The main looper has a thread of its own: work there and hand the result back. */
	static <T> T main(Callable<T> work) throws Exception {
		// FutureTask holds any exception that work throws, and get rethrows it wrapped in
		// ExecutionException, so an assertion failing on the main thread still fails the test.
		FutureTask<T> task = new FutureTask<>(work);
		new Handler(Looper.getMainLooper()).post(task);
		// If the main looper never reaches the task, this throws TimeoutException after 20 seconds
		// instead of hanging the test run.
		return task.get(20, TimeUnit.SECONDS);
	}

	static void run(Runnable work) throws Exception {
		// Wraps the Runnable as a Callable that returns null, so it shares main's waiting and
		// exception passing.
		main(() -> {
			work.run();
			return null;
		});
	}

	CompassActivity start(boolean magnetic) throws Exception {
		sensors.addSensor(orientation);
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		// Registering fails as it does on a device with no magnetometer.
		sensors.setForceListenersToFail(!magnetic);
		// The controller's setup runs create, start, postCreate, resume and visible, and it has to
		// run on the main looper's thread.
		run(() -> controller = Robolectric.buildActivity(CompassActivity.class).setup());
		return controller.get();
	}

	static Recorder draw(Painter painter) throws Exception {
		Recorder recorder = new Recorder();
		// Calls onDraw directly, so the recorder gets exactly one frame's drawBitmap calls.
		run(() -> painter.onDraw(recorder));
		return recorder;
	}

	/** Clicks a dialog button; its listener runs from a message, so that is waited for too. */
	static void click(AlertDialog dialog, int button) throws Exception {
		run(() -> dialog.getButton(button).performClick());
		// This empty task queues behind the message the click posted, so when it returns, the
		// button's listener has run.
		run(() -> {});
	}

	static DialogFragment fragment(CompassActivity a, String tag) throws Exception {
		// Returns null when no fragment has the tag, which the tests use to check that a dialog
		// was not shown.
		return main(() -> (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag));
	}

	void reading(float angle) throws Exception {
		// For TYPE_ORIENTATION, values[0] is the azimuth in degrees; the other two values stay at
		// zero.
		run(() -> sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] {angle, 0, 0}).build()));
	}

	@After
	public void stop() throws Exception {
		// The promo flag lives in a singleton, so a test that sets it would otherwise carry it
		// into the next test.
		AppPromoManager.getInstance().setPromo(false);
		// onPause ends the redraw loop on the main looper.
		run(() -> {
			// Skipped when no activity was built, or when the test already destroyed it.
			if (controller != null && !controller.get().isDestroyed())
				controller.pause();
		});
	}

	@Test
	public void start() throws Exception {
		CompassActivity a = start(true);
		assertNotNull(a.tvDirection.getTypeface());
		assertNotNull(a.tvDegrees.getTypeface());
		// Each of the two text views must get its own typeface object.
		assertNotSame(a.tvDirection.getTypeface(), a.tvDegrees.getTypeface());
		Painter painter = (Painter) a.findViewById(1);
		assertSame(a.findViewById(R.id.relativeLayout1), painter.getParent());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) painter.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_IN_PARENT]);
		// Integer arithmetic, so a width of 480 gives 480 * 8 / 10 = 384.
		int side = CompassActivity.width * 8 / 10;
		assertTrue(side > 0);
		assertEquals(side, params.width);
		assertEquals(side, params.height);
		Recorder recorder = draw(painter);
		// One frame draws three bitmaps; the other tests read matrix 0 as the needle and matrix 2
		// as the bezel.
		assertEquals(3, recorder.bitmaps.size());
		for (Bitmap image : recorder.bitmaps) {
			assertEquals(side, image.getWidth());
			assertEquals(side, image.getHeight());
		}
		assertNotNull(a.admobLoader);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
	}

	@Test
	public void heading() throws Exception {
		CompassActivity a = start(true);
		Painter painter = (Painter) a.findViewById(1);
		reading(30);
		assertEquals("30\u00B0", a.tvDegrees.getText().toString());
		// The direction text carries a leading space.
		assertEquals(" NE", a.tvDirection.getText().toString());
		assertEquals(0f, painter.degrees, 0f);
		assertTrue(draw(painter).matrices.get(0).isIdentity());
		reading(350);
		assertEquals(" N", a.tvDirection.getText().toString());
		// Here painter.degrees equals 360 - 350.
		assertEquals(10f, painter.degrees, 0f);
		// Eased: the needle takes 8.5% of the short way from 0 towards 10 degrees.
		float[] needle = new float[9];
		draw(painter).matrices.get(0).getValues(needle);
		// For a rotation by t with no scaling, MSCALE_X is cos t and MSKEW_Y is sin t, so atan2 of
		// the two recovers t, which is then converted to degrees.
		assertEquals(0.85, Math.toDegrees(Math.atan2(needle[Matrix.MSKEW_Y], needle[Matrix.MSCALE_X])), 0.01);
		System.out.println("heading:" + a.tvDirection.getText() + " " + a.tvDegrees.getText());
	}

	@Test
	public void dragTurnsBezel() throws Exception {
		CompassActivity a = start(true);
		Painter painter = (Painter) a.findViewById(1);
		assertTrue(draw(painter).matrices.get(2).isIdentity());
		// A quarter turn about the view's centre, which is not at (225, 225) on this screen.
		float c = main(painter::getWidth) / 2f;
		assertNotEquals(225f, c, 1f);
		run(() -> {
			// The touch goes down 100 px right of the centre and moves to 100 px below it, a 90
			// degree sweep about the centre.
			painter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c + 100, c, 0));
			painter.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, c, c + 100, 0));
			painter.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, c, c + 100, 0));
		});
		assertEquals(-90f, a.lastangle, 0.01f);
		// setDegrees2(-90) turns the bezel to 450 degrees, a quarter turn.
		float[] bezel = new float[9];
		draw(painter).matrices.get(2).getValues(bezel);
		// MSKEW_Y holds the sine of the bezel rotation, and sin 450 = sin 90 = 1.
		assertEquals(1f, bezel[Matrix.MSKEW_Y], 0.001f);
	}

	@Test
	public void calibratePrompt() throws Exception {
		CompassActivity a = start(true);
		// The activity shows the prompt at start under the tag "calibrate".
		AlertDialog prompt = (AlertDialog) fragment(a, "calibrate").getDialog();
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertTrue(CompassActivity.preferences.getBoolean("show_calibrate", true));
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		// The same dialog object is clicked again; Never show stores false under show_calibrate.
		assertFalse(CompassActivity.preferences.getBoolean("show_calibrate", true));
		run(() -> controller.pause().stop().destroy());
		// A new activity reads the stored false and shows no prompt.
		assertNull(fragment(start(true), "calibrate"));
	}

	@Test
	public void calibratePromptAfterRecreate() throws Exception {
		start(true);
		Bundle state = new Bundle();
		// State is saved before teardown so that the fragment manager can restore the prompt
		// fragment into the next activity.
		run(() -> controller.saveInstanceState(state).pause().stop().destroy());
		// setup(state) hands the bundle to onCreate, which restores the saved prompt next to the
		// one the new activity shows.
		run(() -> controller = Robolectric.buildActivity(CompassActivity.class).setup(state));
		// The restored prompt, which lost its listener, and the new one both close on OK.
		List<Dialog> shown = main(() -> new ArrayList<>(ShadowDialog.getShownDialogs()));
		int showing = 0;
		for (Dialog prompt : shown)
			if (prompt.isShowing()) {
				showing++;
				click((AlertDialog) prompt, DialogInterface.BUTTON_POSITIVE);
			}
		assertEquals(2, showing);
		// Each dialog's isShowing is read on the main looper after every click has been handled.
		for (Dialog prompt : shown)
			assertFalse(main(prompt::isShowing));
	}

	@Test
	public void noSensorDialogOnce() throws Exception {
		// With registration forced to fail, the activity brings up the no-sensor error dialog.
		CompassActivity a = start(false);
		DialogFragment dialog = fragment(a, "noSensorError");
		assertTrue(dialog.getDialog().isShowing());
		click((AlertDialog) dialog.getDialog(), DialogInterface.BUTTON_POSITIVE);
		// Registration fails again on resume, yet no second error dialog may appear.
		run(() -> controller.pause().resume());
		assertNull(fragment(a, "noSensorError"));
		// A new activity with working sensors shows no error dialog either.
		assertNull(fragment(start(true), "noSensorError"));
	}

	@Test
	public void backPresses() throws Exception {
		CompassActivity a = start(true);
		run(a::onBackPressed);
		AlertDialog rate = main(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals(a.getString(R.string.rate_text), shadowOf(rate).getMessage().toString());
		// The first back press stores 1 under show_rate_counter.
		assertEquals(1, CompassActivity.preferences.getInt("show_rate_counter", 0));
		click(rate, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.cydevex.deathcrown",
				shadowOf(a).getNextStartedActivity().getDataString());
		// Exit on the rate popup opens the exit confirmation titled Exit.
		click(rate, DialogInterface.BUTTON_NEGATIVE);
		AlertDialog exit = main(ShadowAlertDialog::getLatestAlertDialog);
		assertEquals("Exit", shadowOf(exit).getTitle().toString());
		// Cancel closes the confirmation without finishing the activity.
		click(exit, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		// The second back press brings up a new dialog, and its positive button finishes the
		// activity.
		run(a::onBackPressed);
		AlertDialog again = main(ShadowAlertDialog::getLatestAlertDialog);
		assertNotSame(exit, again);
		click(again, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void promoButtonOpensStore() throws Exception {
		CompassActivity a = start(true);
		// The promo button opens a store page different from the one the rate button opens.
		run(() -> a.findViewById(R.id.imageButton1).performClick());
		assertEquals("market://details?id=com.cydevex.deathcrown2",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void promoHidesAds() throws Exception {
		// The flag is set before start so the activity sees the promo while building its views;
		// stop clears it again.
		AppPromoManager.getInstance().setPromo(true);
		CompassActivity a = start(true);
		assertNull(a.admobLoader);
		assertEquals(View.GONE, a.findViewById(R.id.ad).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.imageButton1).getVisibility());
	}

	@Test
	public void pauseResumeDestroy() throws Exception {
		CompassActivity a = start(true);
		Painter painter = (Painter) a.findViewById(1);
		RelativeLayout mainLayout = a.findViewById(R.id.relativeLayout1);
		int children = mainLayout.getChildCount();
		run(controller::pause);
		assertNull(painter.getParent());
		// Pausing detaches the Painter from the layout and unregisters every sensor listener the
		// activity holds.
		assertFalse(sensors.hasListener(a));
		run(controller::resume);
		assertSame(mainLayout, painter.getParent());
		// Resume re-adds the same Painter without leaving an extra child in the layout.
		assertEquals(children, mainLayout.getChildCount());
		assertTrue(sensors.hasListener(a, orientation));
		run(() -> controller.pause().stop().destroy());
		// Recorder only stores each bitmap, so drawing recycled bitmaps here does not throw as a
		// real canvas would.
		for (Bitmap image : draw(painter).bitmaps)
			assertTrue(image.isRecycled());
	}
}
