/*
 * Builds a list of device capabilities, each a localized name with an on or off flag, for display.
 * Multi-touch support comes from the package manager's feature flags. Sensor presence comes from a
 * map keyed by localized sensor name: every name starts out false and is set true when a sensor of
 * that type is reported.
 */
package com.melnovio.clean.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.melnovio.clean.model.FlaggedName;
import com.dravotor.xianxia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceFeatureUtils {

	/**
	 * Checks the system feature flag for multi-touch support on the touchscreen.
	 */
	public static boolean hasMultiTouch(Context context){
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
	
	public static ArrayList<FlaggedName> getSensorFeatures(Context context){
		SensorManager sm = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Keys are localized strings, so two resources that resolve to the same text would share a
		// single entry.
		HashMap<String,Boolean> sensorFeatures = new HashMap<String,Boolean>();
		sensorFeatures.put(context.getString(R.string.accelerometer), false);
		sensorFeatures.put(context.getString(R.string.linear_acceleration), false);
		sensorFeatures.put(context.getString(R.string.gravity_sensor), false);
		sensorFeatures.put(context.getString(R.string.rotation_vector), false);
		sensorFeatures.put(context.getString(R.string.gyroscope), false);
		sensorFeatures.put(context.getString(R.string.light_sensor), false);
		sensorFeatures.put(context.getString(R.string.magnetic_field), false);
		sensorFeatures.put(context.getString(R.string.orientation_sensor), false);
		sensorFeatures.put(context.getString(R.string.pressure_sensor), false);
		sensorFeatures.put(context.getString(R.string.proximity_sensor), false);
		sensorFeatures.put(context.getString(R.string.temperature), false);
		sensorFeatures.put(context.getString(R.string.humidity), false);

		// TYPE_ALL returns every sensor. Several sensors of one type simply set the same key to
		// true again.
		List<Sensor> sensors = sm.getSensorList(Sensor.TYPE_ALL);
		for (int i = 0; i < sensors.size(); i++) {
			switch (sensors.get(i).getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				sensorFeatures.put(context.getString(R.string.accelerometer), true);
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				sensorFeatures.put(context.getString(R.string.magnetic_field), true);
				break;
			case Sensor.TYPE_ORIENTATION:
				sensorFeatures.put(context.getString(R.string.orientation_sensor), true);
				break;
			case Sensor.TYPE_GYROSCOPE:
				sensorFeatures.put(context.getString(R.string.gyroscope), true);
				break;
			case Sensor.TYPE_LIGHT:
				sensorFeatures.put(context.getString(R.string.light_sensor), true);
				break;
			case Sensor.TYPE_PROXIMITY:
				sensorFeatures.put(context.getString(R.string.proximity_sensor), true);
				break;
            case Sensor.TYPE_PRESSURE:
                    sensorFeatures.put(context.getString(R.string.pressure_sensor), true);
                    break;
			case Sensor.TYPE_TEMPERATURE:
				sensorFeatures.put(context.getString(R.string.temperature), true);
				break;
			case Sensor.TYPE_GRAVITY:
				sensorFeatures.put(context.getString(R.string.gravity_sensor), true);
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				sensorFeatures.put(context.getString(R.string.rotation_vector), true);
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				sensorFeatures.put(context.getString(R.string.linear_acceleration), true);
				break;
			}
		}
		// Multi-touch always comes first. The sensor entries follow in HashMap iteration order,
		// which is not the insertion order.
		ArrayList<FlaggedName> nameList = new ArrayList<FlaggedName>();
		
		FlaggedName fName0 = new FlaggedName();
		fName0.name = context.getString(R.string.multi_touch);
		fName0.enabled = hasMultiTouch(context);
		nameList.add(fName0);
		
		if(sensorFeatures!=null&&sensorFeatures.size()>0){
		    Set<Map.Entry<String,Boolean>> entrySet = sensorFeatures.entrySet();
		    // One FlaggedName is added per map entry, so each sensor name appears once, including
		    // those left false.
		    for (Map.Entry<String, Boolean> entry:entrySet) {
			    FlaggedName fName = new FlaggedName();
			    fName.name = entry.getKey();
			    fName.enabled = entry.getValue();
			    nameList.add(fName);
		    }
		}
		
		return nameList;
	}

}
