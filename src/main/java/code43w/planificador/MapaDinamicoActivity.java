/*
 * Shows an offline map read from a map asset that is copied to external storage, and returns the
 * point the user long-presses to the calling activity as latitude and longitude strings. onCreate
 * asks for permissions when none is held and renders at once when one is held; otherwise
 * onRequestPermissionsResult renders after the user answers. renderMap copies the asset, then
 * builds a tile layer whose long-press handler fills the two fields and calls finish. The
 * overridden finish always attaches both extras with RESULT_OK, so a caller that gets no
 * long-press receives two empty strings.
 */
package code43w.planificador;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.MapPosition;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.rendertheme.AssetsRenderTheme;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.datastore.MapDataStore;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.reader.MapFile;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class MapaDinamicoActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the request
     * made in onCreate.
     */
    private final int REQUEST_PERMISSION_DYNAMICMAP = 5000;

    /**
     * Stays null until renderMap succeeds, which is why onDestroy checks it before releasing.
     */
    MapView mapView = null;
    /**
     * Filled only by the long-press handler; until then finish returns these empty strings.
     */
    String latitude = "";
    String longitude = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request is asynchronous, so on a first launch the check further down still fails and
        // rendering waits for the permission callback.
        if (!hasMapPermission())
            ActivityCompat.requestPermissions(this, new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_DYNAMICMAP);

        // Created before renderMap runs, because the tile renderer layer is built with
        // AndroidGraphicFactory.INSTANCE.
        AndroidGraphicFactory.createInstance(this.getApplication());

        setContentView(R.layout.activity_mapa_dinamico);

        if (hasMapPermission()) renderMap();
    }

    @Override
    public void finish(){
        // Every path that closes the activity through finish, including up navigation and the long
        // press, reports RESULT_OK with both extras.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("latitude", this.latitude);
        returnIntent.putExtra("longitude", this.longitude);
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        this.finish();
        return true;
    }

    /**
     * Returns true as soon as any one of the three permissions is granted, checking fine location,
     * then coarse location, then storage write.
     */
    private boolean hasMapPermission() {
        if (ActivityCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return true;
        else if (ActivityCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            return true;
        else if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            return true;
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_DYNAMICMAP) {
            // As in onCreate, any one of the three granted permissions is enough.
            if (hasMapPermission())
                renderMap();
            else
                IoC.getMessageService(this).showWarning("Lo sentimos, se han denegado los permisos para mostrar el mapa.");
        }
    }

    private String getMapFileName() {
        // The same path serves as the copy target and as the file that MapFile opens in renderMap.
        return Environment.getExternalStorageDirectory().getPath() + "/osmdroid/cuba.map";
    }

    /**
     * Copies the bundled map asset to external storage once. A file already at that path is reused
     * as it is, without comparing content. Returns false only on an IOException, after removing the
     * partial copy so that the next launch copies again.
     */
    private boolean copyMapToSDK() {
        boolean copied = true;
        String outFileName = this.getMapFileName();
        File mapFile = new File(outFileName);
        if (mapFile.exists()) return copied;
        else {
            // The result of mkdirs is not checked; if the folder is missing, opening the output
            // stream throws an IOException, which the catch below handles.
            mapFile.getParentFile().mkdirs();
            try (InputStream mInput = this.getAssets().open("cuba.map");
                 OutputStream mOutput = new FileOutputStream(outFileName, true)) {
                byte[] mBuffer = new byte[1024];
                int mLength;
                while ((mLength = mInput.read(mBuffer)) > 0) mOutput.write(mBuffer, 0, mLength);
                mOutput.flush();
            }
            catch (IOException e) {
                copied = false;
                mapFile.delete();
            }
        }
        return copied;
    }

    @Override
    protected void onDestroy() {
        // Releases the map file, the tile cache and the view that renderMap set up.
        if (this.mapView != null) this.mapView.destroyAll();
        super.onDestroy();
    }

    private void renderMap() {

        // On a failed copy only a warning is shown, and mapView stays null.
        if (!this.copyMapToSDK()) IoC.getMessageService(this).showWarning("No se pudo crear una copia local del mapa de cuba.");

        else {

            this.mapView = findViewById(R.id.map);

            this.mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            this.mapView.setClickable(true);
            this.mapView.getModel().displayModel.setBackgroundColor(getResources().getColor(R.color.ocean));

            // Tile cache named "mapcache", sized from the view's tile size and overdraw factor,
            // with a screen ratio of 1.
            TileCache tileCache = AndroidUtil.createTileCache(this, "mapcache",
                    this.mapView.getModel().displayModel.getTileSize(), 1f,
                    this.mapView.getModel().frameBufferModel.getOverdrawFactor());

            // Opens at zoom 6, and the zoom controls keep the user between levels 5 and 20.
            this.mapView.getModel().mapViewPosition.setZoomLevel((byte) 6);
            this.mapView.getMapZoomControls().setZoomLevelMin((byte) 5);
            this.mapView.getMapZoomControls().setZoomLevelMax((byte) 20);

            // Captured so the anonymous layer can write the coordinate fields and close this
            // activity.
            final MapaDinamicoActivity activity = this;

            MapDataStore mapFile = new MapFile(new File(this.getMapFileName()));
            TileRendererLayer tileRendererLayer = new TileRendererLayer(tileCache, mapFile,
                        this.mapView.getModel().mapViewPosition, AndroidGraphicFactory.INSTANCE) {
                            @Override
                            public boolean onLongPress(LatLong tapLatLong, Point thisXY, Point tapXY) {
                                activity.latitude = String.valueOf(tapLatLong.latitude);
                                activity.longitude = String.valueOf(tapLatLong.longitude);
                                activity.finish();
                                return true;
                            }
                        };

            // Uses the render theme asset at "renderthemes/osmarender.xml"; if it cannot be read,
            // the layer falls back to the library's built-in Osmarender theme.
            try { tileRendererLayer.setXmlRenderTheme(new AssetsRenderTheme(getApplicationContext(), "renderthemes/", "osmarender.xml")); }
            catch (IOException e) { tileRendererLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER); }

            this.mapView.getLayerManager().getLayers().add(tileRendererLayer);
            this.mapView.setBuiltInZoomControls(true);
            this.mapView.getMapScaleBar().setVisible(false);

            // The position is first set at (0, 0) with zoom 6, and the next line moves only the
            // centre, so zoom 6 is kept at the new centre.
            this.mapView.getModel().mapViewPosition.setMapPosition(new MapPosition(new LatLong(0, 0), (byte) 6));
            this.mapView.getModel().mapViewPosition.setCenter(new LatLong(21.574135, -79.595947));

        }

    }

}
