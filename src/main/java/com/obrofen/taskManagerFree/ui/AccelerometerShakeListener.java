/*
 * Watches the first accelerometer and, when a computed shake force passes a threshold set by the
 * user, calls endAllClick on the owning activity if it is an ApplicationListView. The constructor
 * reads the threshold and picks the sensor. start registers at game rate and stop unregisters, so
 * callers pair them with their own lifecycle. Readings are sampled at most every 100 ms, and the
 * previous axis values are kept in fields to measure the change.
 */
package com.obrofen.taskManagerFree.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obrofen.taskManagerFree.ui.application.ApplicationListView;

import java.util.List;

public class AccelerometerShakeListener implements SensorEventListener{
	
	private SensorManager sensorManager;
	private List<Sensor> sensors;
	private Sensor sensor;
	
	/**
	 * Starting at -1 makes sure the first event is sampled; with the last axes at zero and a gap
	 * equal to the whole clock value, its force comes out near zero.
	 */
	private long lastUpdate = -1;
	private long currentTime = -1;
	
	private float last_x;
	private float last_y;
	private float last_z;
	
	private final int DATA_X = SensorManager.DATA_X;
	private final int DATA_Y = SensorManager.DATA_Y;
	private final int DATA_Z = SensorManager.DATA_Z;
	
	private float force_threshold;
	
	private Activity parentActivity;
	
	private float current_x;
	private float current_y;
	private float current_z;
	
	private float currenForce; 

	@SuppressWarnings("deprecation")
	public AccelerometerShakeListener( Activity parent ) {
		SharedPreferences prefs = parent.getSharedPreferences( 
				"com.obrofen.taskManagerFree_preferences", Activity.MODE_PRIVATE );
		
		try {
			if( prefs != null ) {
				// The preference is stored as text; a missing key gives 900, and a non-numeric
				// value falls back to 900 through the catch.
				force_threshold = Float.parseFloat( prefs.getString( "key_shakeThreshold", "900" ) );
			} else {
				force_threshold = 900f; 
			}
		} catch( NumberFormatException nfe ) { 
			force_threshold = 900f; 
		}
		
		sensorManager = (SensorManager) parent.getSystemService( Context.SENSOR_SERVICE );
		
		parentActivity = parent;
		
		sensors =  sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER );
		
		// With no accelerometer, sensor stays null and start registers nothing.
		if( sensors.size() > 0 ) { 
			sensor = sensors.get(0);
		}
	}
	
	public void start() {
		
		if( sensor != null ) {
			sensorManager.registerListener( this, sensor, SensorManager.SENSOR_DELAY_GAME );
		}
	}
	
	public void stop() {
		sensorManager.unregisterListener( this );
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if( sensorEvent.sensor.getType() != Sensor.TYPE_ACCELEROMETER ) {
			return; 
		} else if ( sensorEvent.values.length < 3 ) {
			return;
		}
		
		currentTime = System.currentTimeMillis();
		
		// only sample when more than 100 ms have passed since the last update
		if( currentTime - lastUpdate > 100 ) {
			
			long timeDifference = currentTime - lastUpdate;
			lastUpdate = currentTime;

			current_x = sensorEvent.values[ DATA_X ];
			current_y = sensorEvent.values[ DATA_Y ];
			current_z = sensorEvent.values[ DATA_Z ];
			
			// Force is the change in the summed axes per millisecond, scaled by 10000; a sum
			// change of 2.0 over 200 ms gives 2 / 200 * 10000 = 100.
			currenForce = Math.abs( current_x + current_y + current_z - last_x - last_y - last_z ) / timeDifference * 10000;
			
			if( currenForce > force_threshold && parentActivity instanceof ApplicationListView ) {
				((ApplicationListView)parentActivity).endAllClick();
			}
			
			last_x = current_x;
			last_y = current_y;
			last_z = current_z;
		} 
	}
}
