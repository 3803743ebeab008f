/*
 * Reads and deletes a serialized record kept in the app's internal files directory. The record can
 * sit under a per-appkey subfolder or directly at the directory root. Reading prefers the
 * per-appkey copy, deserializes it through DecompressibleInputStream and returns its JSON text.
 * Both methods find the directory through UnityPlayer.currentActivity, so they need a live Unity
 * activity.
 */
package com.eltenix.nativedata;

import com.eltenix.core.logic.f;
import com.eltenix.core.utils.DecompressibleInputStream;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class NativeDataLoader {
	private static final String FILE_NAME = "UsersStorages1";
	
	/**
	 * Deletes the root-level copy and the per-appkey copy independently, so either may be absent.
	 * Any failure is swallowed and the method returns normally, including a missing activity. The
	 * appkey folder itself is left in place.
	 */
	public static void RemoveNativeData(String appkey){
		try{
			File file = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator + FILE_NAME);
			if(file.exists()){
				file.delete();
			}
			
			File withKey = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+ File.separator + appkey + File.separator+FILE_NAME);
			if(withKey.exists()){
				withKey.delete();
			}
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * Returns null in several cases: neither file exists, the file is empty, reading or closing
	 * throws, or the object read is not an f. Otherwise it returns the text of that object's
	 * GetJson() result.
	 */
	public static String GetNativeData(String appkey){
		boolean failed = false;
		
		@SuppressWarnings("resource")
		FileInputStream fis = null;
        DecompressibleInputStream oin = null;
        Object result = null;

        try {
            // prefer the per-appkey storage, fall back to the shared file
            File withKey = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+ File.separator+appkey + File.separator+FILE_NAME);
            if(withKey.exists()){
            	fis = new FileInputStream(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator +appkey + File.separator + FILE_NAME);
            }else{
                File fileLoad = new File(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator +FILE_NAME);
            	if(fileLoad.exists()) fis = new FileInputStream(UnityPlayer.currentActivity.getFilesDir().getAbsolutePath()+File.separator +FILE_NAME);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }catch(Exception ex){
        	ex.printStackTrace();
        	return null;
        }
        try {
                // A zero-length file skips deserialization and leaves result null, so the method
                // returns null.
                if(fis != null && fis.available()>0){
                	 oin = new DecompressibleInputStream(fis);
                	 result = oin.readObject();
                }
            
        } catch (Exception e) {
           e.printStackTrace();
           failed = true;
        }finally{
        	try{
        		if(oin != null) oin.close();
        		if(fis != null) fis.close();
        	}catch(IOException ex){
        		ex.printStackTrace();
        		return null;
        	}
        }
        	
		if(!failed && result instanceof f){
				return ((f) result).GetJson().toString();
		}
		
		return null;
	}
}
