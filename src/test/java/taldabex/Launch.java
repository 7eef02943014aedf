/*
 * Runs the app's launcher screen end to end and writes a picture of it. The clock thread starts
 * first, because the service and view threads wait on time. The service binder is registered
 * before setup, when the activity binds. The compass view gets its bitmap-backed surface only
 * after layout, so its size is known; the code then waits for frames, optionally feeds a fix, and
 * paints the surface bitmap under the decor view into one bitmap. Teardown runs in reverse order:
 * surface, then service, then clock.
 */
package taldabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import taldabex.Activity.CompassView;
import taldabex.Activity.R;
import taldabex.Services.AlermService;

/**
 * The start: Robolectric plays the Android host. It starts the manifest's launcher activity, answers
 * binds to AlermService with the real service's binder, gives CompassView a surface that draws into
 * a bitmap, feeds -Dfix=LAT,LON to the GPS provider and saves the window as
 * target/screens/compass.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class Launch {

	/** Creates AlermService as Android does for a bind and hands its binder to every bindService. */
	public static ServiceController<AlermService> bindAlermService() {
		// Only create() is run; the controller is returned so the caller can destroy the service
		// when done.
		ServiceController<AlermService> service = Robolectric.buildService(AlermService.class).create();
		Application app = RuntimeEnvironment.getApplication();
		// Every later bindService for this component receives this binder, with no further onBind
		// call.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AlermService.class), service.get().onBind(new Intent()));
		return service;
	}

	/** A surface drawing into a bitmap; counts the frames the view's thread posts. */
	public static class BitmapSurface implements SurfaceHolder {
		/**
		 * Each lockCanvas wraps this one bitmap, so it holds whatever was drawn last.
		 */
		public final Bitmap bitmap;
		/**
		 * Atomic because the view's drawing thread increments it while the test thread reads it.
		 */
		public final AtomicInteger frames = new AtomicInteger();

		public BitmapSurface(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		public Canvas lockCanvas() {
			return new Canvas(bitmap);
		}

		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		/**
		 * Nothing is copied; posting only counts the frame.
		 */
		public void unlockCanvasAndPost(Canvas canvas) {
			frames.incrementAndGet();
		}

		/**
		 * Polls every 10 ms, up to 500 times or about 5 seconds, until more than after frames have
		 * posted. On timeout it returns quietly, and the caller goes on with whatever was drawn.
		 */
		public void awaitFrame(int after) throws InterruptedException {
			for (int i = 0; i < 500 && frames.get() <= after; i++) Thread.sleep(10);
		}

		public Rect getSurfaceFrame() {
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		public void addCallback(Callback callback) {}
		public void removeCallback(Callback callback) {}
		public boolean isCreating() { return false; }
		public void setType(int type) {}
		public void setFixedSize(int width, int height) {}
		public void setSizeFromLayout() {}
		public void setFormat(int format) {}
		public void setKeepScreenOn(boolean screenOn) {}
		/**
		 * No real Surface exists, so callers asking for one get null.
		 */
		public Surface getSurface() { return null; }
	}

	/** Feeds a fix to the GPS provider, as the phone's receiver would. */
	public static void feedFix(double latitude, double longitude) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		// An accuracy of 12 m and a speed of 10 m/s fill the fields a receiver would fill.
		loc.setAccuracy(12);
		loc.setSpeed(10);
		loc.setTime(System.currentTimeMillis());
		// Taken from Robolectric's clock, the one runClock advances, rather than from wall time
		// like setTime.
		loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(loc);
		// Location listeners are called on the main looper, so the looper is run for the fix to be
		// delivered.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric's clock stands still; a phone's runs. The threads of CompassView and AlermService
	 * wait on it, so it is moved on as real time passes.
	 */
	public static Thread runClock() {
		Thread clock = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread.sleep(10);
						// Each 10 ms of real sleep moves the emulated clock 10 ms, keeping the two
						// roughly in step.
						ShadowSystemClock.advanceBy(Duration.ofMillis(10));
					}
				} catch (InterruptedException e) {
				}
			}
		});
		// A daemon, so a run that never interrupts it does not keep the JVM alive.
		clock.setDaemon(true);
		clock.start();
		return clock;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Thread clock = runClock();
		ServiceController<AlermService> service = bindAlermService();
		// The launcher activity is found from the manifest rather than named, so this follows
		// whichever activity the app declares.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Runs what the activity posted during setup, including layout, so the view has a size
		// below.
		shadowOf(Looper.getMainLooper()).idle();

		CompassView view = (CompassView) activity.findViewById(R.id.MainView);
		// The bitmap matches the laid-out view; a zero width or height would make createBitmap
		// throw.
		BitmapSurface surface = new BitmapSurface(view.getWidth(), view.getHeight());
		// Called by hand because no real surface is ever created; this starts the view's drawing.
		view.surfaceCreated(surface);
		// Waits for the first frame, that is, until frames exceeds 0.
		surface.awaitFrame(0);
		String fix = System.getProperty("fix");
		// The property is "lat,lon" in degrees, for example -Dfix=35.68,139.76; without a comma no
		// fix is fed.
		if (fix != null && fix.contains(",")) {
			int frames = surface.frames.get();
			feedFix(Double.parseDouble(fix.split(",")[0]), Double.parseDouble(fix.split(",")[1]));
			// The frame count is taken before the fix, so only a frame drawn after it ends the
			// wait.
			surface.awaitFrame(frames);
		}
		// Gives the view thread a moment more to finish drawing.
		Thread.sleep(100);

		// Android shows the surface through the window where the SurfaceView stands.
		activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View decor = activity.getWindow().getDecorView();
		Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(window);
		int[] at = new int[2];
		// The surface bitmap is placed at the view's position in the window, as the window would
		// show it.
		view.getLocationInWindow(at);
		// Holding the holder's monitor keeps out any thread that draws while holding the same
		// lock.
		synchronized (surface) {
			canvas.drawBitmap(surface.bitmap, at[0], at[1], null);
		}
		// The views are drawn into their own bitmap and laid over the surface; the transparent
		// background lets the surface show through.
		Bitmap views = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(views));
		canvas.drawBitmap(views, 0, 0, null);

		// The path is relative to the working directory, and mkdirs creates the folder if it is
		// missing.
		File out = new File("target/screens/compass.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fs = new FileOutputStream(out)) {
			window.compress(Bitmap.CompressFormat.PNG, 100, fs);
		}
		// Stops the view's drawing first, then the service, then the clock.
		view.surfaceDestroyed(surface);
		service.destroy();
		clock.interrupt();
		System.out.println("saved " + out.getAbsolutePath());
	}
}
