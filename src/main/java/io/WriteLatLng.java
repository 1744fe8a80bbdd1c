/*
 * Writes plain-text records to files under the device's external storage root through UTF-8
 * writers. Each writing method first resolves that root into the static mSDFile and makes sure a
 * 派車王2 folder exists beneath it. printLatLng repeats that setup inline, while cleanTxt and pref
 * call getSD. printLatLng and pref append to their files, whereas cleanTxt reopens GetOnValue.txt
 * without append and so empties it.
 */
package io;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WriteLatLng extends Activity {
	/**
	 * Static, so all instances share the last resolved root; it stays null until getSD or
	 * printLatLng assigns it, so the path building depends on one of them running first.
	 */
	public static File mSDFile;

	public void printLatLng(double lat,double lng,String date1,String datename) {
		// 如果没有SD卡的话，默认为机身内存
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			mSDFile = Environment.getExternalStorageDirectory();// 获得根目录 即 机身内存目录   
		} else {
			mSDFile = Environment.getExternalStorageDirectory();// 获得根目录 即 SD卡目录
		}
		//建立目录
		File file = new File(mSDFile.getParent() + "/" + mSDFile.getName()+ "/派車王2/");
		if(!file.exists()){
		  file.mkdirs();
		}//不存在就建立目录
		OutputStreamWriter outputStreamWriter;
		try {
			// The target is the root path joined directly to datename, with no separator and not
			// inside 派車王2, so datename must supply its own leading separator; true opens in append
			// mode, which keeps earlier lines.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mSDFile.getParent() + "/" + mSDFile.getName()+datename, true),"UTF-8");
			String strHour = new SimpleDateFormat("yyyyMMdd-HH:mm:ss")
	          .format(new Date());
			String lat1= Double.toString(lat);
			String lng1= String.valueOf(lng);
			try {
				  // Each record is timestamp,lat,lng, date1, plus a newline; for example, lat
				  // 25.5, lng 121.5 and date1 X give <yyyyMMdd-HH:mm:ss>,25.5,121.5, X, with a
				  // trailing comma.
				  outputStreamWriter.write(strHour);  
				  outputStreamWriter.write(",");  
				  outputStreamWriter.write(lat1);  
				  outputStreamWriter.write(",");  
				  outputStreamWriter.write(lng1);
				  outputStreamWriter.write(",");  
				  outputStreamWriter.write(" "+date1);
				  outputStreamWriter.write(",");
				  outputStreamWriter.write("\n");//换行
				  outputStreamWriter.flush();
			} catch (Exception e) {
				e.printStackTrace();
			    } finally {
				  // Closing in finally releases the file even when a write fails; an IOException
				  // from close is caught by the outer catch.
				  outputStreamWriter.close();//务必关闭FileOutStream
			    }
				
	      }
		   catch (IOException e) {
			    e.printStackTrace();
		   }
		
	}
	
	/**
	 * Sets mSDFile and creates the 派車王2 folder; cleanTxt and pref call it before building their
	 * paths.
	 */
	public void getSD(){
		// 如果没有SD卡的话，默认为机身内存
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED)) {
			mSDFile = Environment.getExternalStorageDirectory();// 获得根目录 即 机身内存目录   
		} else {
			mSDFile = Environment.getExternalStorageDirectory();// 获得根目录 即 SD卡目录
		}
		//建立目录
		File file = new File(mSDFile.getParent() + "/" + mSDFile.getName()+ "/派車王2/");
		if(!file.exists()){
		  file.mkdirs();
		}//不存在就建立目录
	}
	
	public void cleanTxt(){
		getSD();
		OutputStreamWriter outputStreamWriter;
		try {
			// Opening without append truncates GetOnValue.txt to zero length, and writing the
			// empty string adds nothing to it.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mSDFile.getParent() + "/" + mSDFile.getName()+"/派車王2/GetOnValue.txt", false),"UTF-8");
			outputStreamWriter.write("");
			outputStreamWriter.flush();
			outputStreamWriter.close();//务必关闭FileOutStream
	      }catch (FileNotFoundException e) {
			    e.printStackTrace();
		   }catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void pref(String title,int val){
		getSD();
		OutputStreamWriter outputStreamWriter;
		try {
			// Appends title--val with no separator or newline, so pref("a",1) then pref("b",2)
			// leaves a--1b--2 in pref.txt.
			outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mSDFile.getParent() + "/" + mSDFile.getName()+"/派車王2/pref.txt", true),"UTF-8");
			outputStreamWriter.write(title+"--"+val);
			outputStreamWriter.flush();
			outputStreamWriter.close();//务必关闭FileOutStream
	      }catch (FileNotFoundException e) {
			    e.printStackTrace();
		   }catch (IOException e) {
			e.printStackTrace();
		}
	}
}
