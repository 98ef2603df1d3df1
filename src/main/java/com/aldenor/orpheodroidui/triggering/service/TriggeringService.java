/*
 * On creation it connects its InfraredTriggeringManager to the infrared receiver. With
 * fine-location permission, it also registers its GPSTriggeringManager for GPS updates on the main
 * looper; onDestroy undoes both. The two managers share one observers list, which clients fill
 * through the binder from onBind. The binder also hands out the managers by type.
 */
package com.aldenor.orpheodroidui.triggering.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.aldenor.orpheodroidui.triggering.manager.GPSTriggeringManager;
import com.aldenor.orpheodroidui.triggering.manager.InfraredTriggeringManager;
import com.aldenor.orpheodroidui.triggering.observers.ITriggeringServiceObserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import device.infrared.InfraredReceiver;

/**
 * Watches what triggers stops, the location (GPS) and the infrared receiver, and tells the
 * observers registered through its {@link TriggeringBinder}.
 */
public class TriggeringService extends Service {

    public static final String MANAGER_TYPE_INFRARED = "MANAGER_TYPE_INFRARED";
    public static final String MANAGER_TYPE_GPS = "MANAGER_TYPE_GPS";

    /**
     * Copy-on-write, so a client can register or unregister while a manager iterates over the
     * observers, without a ConcurrentModificationException.
     */
    private final List<ITriggeringServiceObserver> observers = new CopyOnWriteArrayList<>();
    private final InfraredTriggeringManager infraredManager = new InfraredTriggeringManager(observers);
    private final GPSTriggeringManager gpsManager = new GPSTriggeringManager(observers);

    @Override
    public void onCreate() {
        super.onCreate();
        InfraredReceiver.getInstance().setListener(infraredManager::onCode);
        // Without the permission no GPS updates are requested and only infrared triggers stops.
        // With it, an update needs at least 1000 ms and a 1 m move since the last one.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 1000, 1, gpsManager, Looper.getMainLooper());
        }
    }

    @Override
    public void onDestroy() {
        InfraredReceiver.getInstance().setListener(null);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(gpsManager);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every one acts on this service's single list and
        // managers.
        return new TriggeringBinder();
    }

    public class TriggeringBinder extends Binder {

        public void registerObserver(ITriggeringServiceObserver observer) {
            // A duplicate is ignored so an observer is told once per trigger.
            if (!observers.contains(observer)) observers.add(observer);
        }

        public void unRegisterObserver(ITriggeringServiceObserver observer) {
            observers.remove(observer);
        }

        /**
         * @return the manager of that type ({@link #MANAGER_TYPE_INFRARED}, {@link #MANAGER_TYPE_GPS}), or null
         */
        public Object getTriggeringManager(String type) {
            if (MANAGER_TYPE_INFRARED.equals(type)) return infraredManager;
            if (MANAGER_TYPE_GPS.equals(type)) return gpsManager;
            return null;
        }
    }
}
