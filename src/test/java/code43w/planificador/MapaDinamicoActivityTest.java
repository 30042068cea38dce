/*
 * Tests the map picker activity. With a location permission it copies the map file to external
 * storage and renders it with a tile layer at zoom 6. A long press returns that point's latitude
 * and longitude as strings, and navigating up returns empty strings. With no permission, or when
 * the copy fails, it shows a warning toast and leaves mapView null.
 */
package code43w.planificador;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapaDinamicoActivityTest {

    /**
     * Grants the given permissions before the activity is built, so its onCreate sees them; with
     * none granted it has to ask.
     */
    private MapaDinamicoActivity open(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.setupActivity(MapaDinamicoActivity.class);
    }

    @Test
    public void longPressReturnsThePressedPoint() throws Exception {
        MapaDinamicoActivity activity = open(ACCESS_FINE_LOCATION);
        // The activity has copied the map into osmdroid/cuba.map under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "osmdroid/cuba.map").exists());
        MapView map = activity.findViewById(R.id.map);
        // The map's first layer renders tiles from the copied file.
        assertTrue(map.getLayerManager().getLayers().get(0) instanceof TileRendererLayer);
        assertEquals(6, map.getModel().mapViewPosition.getZoomLevel());

        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        // Rendering is asynchronous, so it draws and waits 50 ms up to 100 times, about five
        // seconds in all, until the frame buffer holds a map position that a touch can be mapped
        // to.
        for (int i = 0; i < 100 && map.getModel().frameBufferModel.getMapPosition() == null; i++) {
            map.draw(canvas);
            Thread.sleep(50);
        }
        long now = SystemClock.uptimeMillis();
        // A press in the view's centre with no ACTION_UP; the long-press timeout turns it into a
        // long press.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        // Running the main looper for one second lets the long-press callback fire, which sets the
        // result and finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The returned strings parse as degrees near the view's centre, within 0.05.
        assertEquals(21.574135, Double.parseDouble(result.getStringExtra("latitude")), 0.05);
        assertEquals(-79.595947, Double.parseDouble(result.getStringExtra("longitude")), 0.05);
    }

    @Test
    public void upWithoutAPointReturnsEmptyStrings() {
        // The coarse permission alone is enough to open the picker.
        MapaDinamicoActivity activity = open(ACCESS_COARSE_LOCATION);
        activity.onSupportNavigateUp();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Empty strings are the "no point picked" reply that MainActivity ignores.
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("latitude"));
        assertEquals("", shadowOf(activity).getResultIntent().getStringExtra("longitude"));
    }

    @Test
    public void refusalWarnsAndRendersNoMap() {
        MapaDinamicoActivity activity = open();
        // With nothing granted, the activity asks for location permission under request code 5000.
        assertEquals(5000, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(5000, new String[]{ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Lo sentimos, se han denegado los permisos para mostrar el mapa.", ShadowToast.getTextOfLatestToast());
        // After the refusal no map view is ever built.
        assertNull(activity.mapView);
    }

    @Test
    public void failedCopyWarns() throws Exception {
        // A plain file named osmdroid blocks creating that directory, so copying the map fails.
        new File(Environment.getExternalStorageDirectory(), "osmdroid").createNewFile();
        MapaDinamicoActivity activity = open(ACCESS_FINE_LOCATION);
        assertEquals("No se pudo crear una copia local del mapa de cuba.", ShadowToast.getTextOfLatestToast());
        assertNull(activity.mapView);
    }
}
