/*
 * Runs shell commands and scans their text output line by line. readInformationFromLinuxCommands
 * returns each trimmed, non-blank line that begins with one of the given prefixes.
 * getRunningProcesses runs top once, writes the system and user CPU totals into the caller's
 * array, and turns each app or media process row into an IconText. Both methods log failures and
 * return whatever they had collected, so an error gives a partial or empty list rather than an
 * exception.
 */
package com.obrofen.taskManagerFree.taskManager2.util;

import android.content.Context;
import android.util.Log;

import com.obrofen.taskManagerFree.IconText;
import com.obrofen.taskManagerFree.util.ProcessCollectorUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ActivitiesUtil {

	private static final String USER = "User";
	private static final String PERCENT = "%";
	private static final String PID = "PID";
	private static final String APP = "app";
	private static final String MEDIA = "media";

	public static ArrayList<String> readInformationFromLinuxCommands( String command, String[] dataToRead ) {
		
		ArrayList<String> results = new ArrayList<String>();
		try {
			Process process = Runtime.getRuntime().exec( command );
			BufferedReader br = new BufferedReader( new InputStreamReader(process.getInputStream()) );
			
			while( true ) {
				String oneLine = br.readLine();
				if( oneLine == null ) {
					break;
				}
				
				oneLine = oneLine.trim();
				
				if(  oneLine.length() == 0 ) {
					continue;
				}
				
				// A line that begins with several of the prefixes is added once for each matching
				// prefix.
				for( String oneData : dataToRead ) {
					if( oneLine.startsWith( oneData ) ) {
						results.add( oneLine );
					}
				}
			}

			br.close();
			process.destroy();
		} catch( Exception e ) {
			Log.e( "AdvancedTaskManager", "Error executing linux command", e );
		}
		
		return results;
	}
	
	/**
	 * cpuPercentage must have at least two slots: index 0 gets the system percentage and index 1
	 * the user percentage, each followed by %.
	 */
	public static ArrayList<IconText> getRunningProcesses( Context context, String[] cpuPercentage ) throws Exception {
		
		ArrayList<IconText> displays = new ArrayList<IconText>();
		BufferedReader br = null;
		Process process = null;
		
		try {
			process  = Runtime.getRuntime().exec( "top -n 1" );
			br = new BufferedReader( new InputStreamReader( process.getInputStream() ));
			String oneProcess;
			
			while( true ) {
				
				oneProcess = br.readLine();
				if( oneProcess == null ) {
					break;
				}
				
				oneProcess = oneProcess.trim();
				
				if( oneProcess.length() == 0 ) {
					continue;
				} 
				if( oneProcess.startsWith( USER ) && oneProcess.contains( PERCENT ) ) {
					// Trace for "User 12%, System 3%, ...": dropping five characters leaves "12%,
					// System 3%, ...", which gives user 12; dropping eleven more leaves " 3%,
					// ...", which gives system 3.
					oneProcess = oneProcess.substring(5, oneProcess.length() );
					int percentIndex = oneProcess.indexOf( PERCENT );
					int userPercent = Integer.parseInt( oneProcess.substring( 0, percentIndex ).trim() );
					
					oneProcess = oneProcess.substring(11, oneProcess.length() );
					percentIndex = oneProcess.indexOf( PERCENT );
					int systemPercent = Integer.parseInt( oneProcess.substring( 0, percentIndex ).trim() );
					
					cpuPercentage[ 0 ] = systemPercent  + PERCENT;
					cpuPercentage[ 1 ] = userPercent + PERCENT;
				} else if( !oneProcess.startsWith( USER ) && !oneProcess.startsWith( PID ) ) {
					String[] processInfo = oneProcess.split( "\\s+" ); //split based on at least one whitespace
					
					// index: 1 = cpu%
					//      : 5 = mem
					//      : 6 = type
					//      : 7 = package name

					// it's only an app if there are exactly 8 elements, the type starts with app or media, and it is not in the exclude pack list
					if( processInfo.length == 8 && (processInfo[ 6 ].startsWith( APP ) || processInfo[ 6 ].startsWith( MEDIA )) 
							&& !ProcessCollectorUtil.isInExcludePackList( processInfo[7] ) ) {
						
						IconText iconText = new IconText();
						iconText.setType( 0 );
						// Drops the last character of the memory column, so "2048K" is stored as
						// "2048".
						iconText.mem = processInfo[ 5 ].substring(0, processInfo[ 5 ].length()-1 );
						iconText.cpu = processInfo[ 1 ];
						iconText.packageName = processInfo[ 7 ];
						displays.add( iconText );
					}
				}
			}
			
		} catch( Exception e ) {
			// Any parse or I/O failure ends the scan, and rows added before it are still returned.
			Log.e( "AdvancedTaskManager", "Error executing linux command", e );
		} finally {
			// Cleanup runs on every path; an exception from close here is what the throws clause
			// lets escape.
			if( br!= null ) {
				br.close();
			}
			
			if( process != null ) {
				process.destroy();
			}
		}
		
		return displays;
	}
}
