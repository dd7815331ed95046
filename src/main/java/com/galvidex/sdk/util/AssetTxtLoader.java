/*
 * Loads key=value settings from the qzgame.properties asset into a static map, then passes the
 * logLevel entry to GameLog and logs a summary of everything loaded. readAssetsTxt returns the
 * asset as UTF-8 text, and loadProperties splits it into lines and skips any that start with '#'.
 * Read and parse failures are printed and forwarded to Unity through UnityCallback.onException.
 */
package com.galvidex.sdk.util;

import android.content.Context;

import com.qz.sdk.log.GameLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AssetTxtLoader {
    /**
     * Null until the first loadProperties call; later calls clear and refill it, so a reload drops
     * keys that are no longer in the file.
     */
    private static HashMap<String,String> s_properties;

    public static void loadProperties(Context context) {
        try {
            if (s_properties  == null) {
                s_properties = new HashMap<String, String>();
            } else {
                s_properties.clear();
            }

            String content =  readAssetsTxt(context,"qzgame.properties");
            String[] contents = content.split("\n");
            for(String s:contents){
                String trimedProperty =  s.trim();
                if(trimedProperty.startsWith("#")==false){
                    int pos = trimedProperty.indexOf("=");
                    // Splits at the first '=', so 'k=a=b' gives key k and value 'a=b'; 'a=' (pos
                    // 1, length 2) and '=x' (pos 0) are skipped, and a later duplicate key
                    // overwrites the earlier one.
                    if(pos>0 && pos<trimedProperty.length()-1){
                        String name = trimedProperty.substring(0,pos).trim();
                        String value =  trimedProperty.substring(pos+1).trim();
                        s_properties.put(name,value);
                    }
                }
            }

            if(s_properties.containsKey("logLevel")){
                String level = s_properties.get("logLevel");
                level = level.toUpperCase();
                GameLog.setLogLevel(level);
            }

            GameLog.w(propertiesToString());

        } catch (Exception e) {
            e.printStackTrace();
            UnityCallback.onException(e.toString());
        }
    }


    /**
     * Gives 'Properties Count:N' then one 'key:K  value:V' line per entry in HashMap order, or a
     * fixed notice if nothing was loaded yet.
     */
    private static String propertiesToString(){
       if(s_properties == null){
           return "Properties don't loaded.";
       }



        StringBuffer sb = new StringBuffer();
        sb.append("Properties Count:");
        sb.append(s_properties.size());
        sb.append("\n");
        Set<Map.Entry<String, String>> entries =  s_properties.entrySet();

        for(Map.Entry<String, String> entry:entries){

            sb.append("key:");
            sb.append(entry.getKey().toString());
            sb.append("  value:");
            sb.append(entry.getValue().toString());
            sb.append("\n");
        }
        return  sb.toString();
    }

    // 读取assets文件夹下的文件
    public static String readAssetsTxt(Context context, String fileName) {
        try {
            GameLog.d("readAssetsTxt:" + fileName);
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            String text = new String(buffer, "utf-8");
            return text;
        } catch (IOException e) {
            e.printStackTrace();
            UnityCallback.onException(e.toString());
        }
        // On IOException this fixed message is returned in place of file content; it holds no '=',
        // so loadProperties keeps no entries from it.
        return "读取错误，请检查文件名";
    }
}
