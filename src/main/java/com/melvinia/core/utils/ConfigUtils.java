/*
 * Reads the first line of an asset file as a scene setting and turns it into a SettingItem for the
 * native wrapper. The line needs at least three space-separated tokens: archive type, archive name
 * and scene file. For type "Zip", a name of "." means the app's own installed APK; for
 * "FileSystem", the name is resolved under the external storage root. Any other type, a short or
 * missing line, or any exception gives null.
 */
package com.melvinia.core.utils;

import android.content.Context;
import android.os.Environment;

import com.melvinia.core.JellyFishNativeWrapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConfigUtils {

    public static final String SCENE_CONFIG = "scene_config";

    public static String getSceneZipDir(Context context)
    {
        // sourceDir is the installed APK file, itself a zip archive, used when a Zip setting names
        // ".".
        return context.getApplicationInfo().sourceDir;
    }
    
    public static JellyFishNativeWrapper.SettingItem getTopSettingFromAssets(Context context, String fileName)
    {
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        JellyFishNativeWrapper.SettingItem settingItem;
        try
        {
            inputStreamReader = new InputStreamReader(context.getResources().getAssets().open(fileName));
            bufferedReader = new BufferedReader(inputStreamReader);
            // Only the first line is read; later lines are ignored.
            String line = bufferedReader.readLine();
            if (line == null) {
                return null;   
            }
            // For example, "Zip . scene.xml" splits into ["Zip", ".", "scene.xml"]. Tokens past
            // the third are ignored, and two adjacent spaces produce an empty token.
            String[] parts = line.split(" ");
            if ((parts == null) || (parts.length < 3)) {
                return null;   
            }
            settingItem = new JellyFishNativeWrapper.SettingItem();
            settingItem.mArchiveType = parts[0];
            if (parts[0].equals("Zip"))
            {
                if (parts[1].equalsIgnoreCase(".")) {
                    settingItem.mArchiveName = getSceneZipDir(context);   
                } else {
                    settingItem.mArchiveName = parts[1];   
                }
                settingItem.mSceneFile = parts[2];   
            } else if (parts[0].equals("FileSystem")) {
                // The archive path below is only usable when external storage is mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    return null;
                }
                // For example, "FileSystem scenes/a.zip main.xml" gives an archive path of the
                // external storage root followed by "/scenes/a.zip".
                settingItem.mArchiveName = (Environment.getExternalStorageDirectory().toString() + "/" + parts[1]);   
                settingItem.mSceneFile = parts[2];   
            } else {
                return null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            // This runs on every return path, including the early nulls inside try. Closing the
            // BufferedReader already closes the wrapped reader, and closing it a second time has
            // no effect.
            try
            {
                if (bufferedReader != null) {
                    bufferedReader.close();   
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();   
                }
            }
            catch (IOException ioException)
            {
                ioException.printStackTrace();
            }
        }
        // Reached only when one of the two recognised archive types filled in the item.
        return settingItem;
    }
    
}
