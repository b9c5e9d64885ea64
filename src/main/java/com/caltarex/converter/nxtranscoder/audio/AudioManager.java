/*
 * Holds the registry of audio converters shared by every caller. loadConverters must run first: it
 * reads the audio plugins file as Properties, instantiates the class named by each value through
 * reflection, and stores the instance under its key. getConverter then tries the key
 * "<source>_to_<target>" and, failing that, the bare target name as a default.
 */
package com.caltarex.converter.nxtranscoder.audio;

import com.caltarex.converter.nxtranscoder.NXTranscoderProperties;
import com.caltarex.converter.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class AudioManager {

	/* Internal Fields */
	private static final Hashtable CONVERTERS = new Hashtable();

	private static final AudioManager THIS_OBJECT = new AudioManager();
	
	public static void loadConverters() {
		File audioPluginsFile = NXTranscoderProperties.getAudioPluginsFile();
		if (audioPluginsFile.exists()) {
			try {
				FileInputStream fis = new FileInputStream(audioPluginsFile);
				Properties props= new Properties();
				props.load(fis);
				fis.close();
				Enumeration e=props.propertyNames();
				while (e.hasMoreElements()) {
					String key= (String)e.nextElement();
					String value= props.getProperty(key);
					ExternalAudioConverterItf converter= (ExternalAudioConverterItf)Class.forName(value).newInstance();
					CONVERTERS.put(key, converter);
					if (Debug.isDebugEnabled()) {
						Debug.println(Debug.DEBUG, THIS_OBJECT, "load:"+key+"=>"+value+" sucessfully loaded !");
					}
				}
			} catch (Exception ex) {
				// An exception ends the loop, so entries later in the enumeration are not loaded,
				// while those already put stay in the table.
				if (Debug.isErrorEnabled()) {
					Debug.println(Debug.ERROR, THIS_OBJECT, ex.toString());
				}
			}
		}
	}

	
	public static ExternalAudioConverterItf getConverter(String sourceName, String targetName) {
		ExternalAudioConverterItf converter = null;
		String key = sourceName + NXTranscoderProperties.TO + targetName;
		// For source "amr" and target "wav" the specific key is "amr_to_wav"; without it, a
		// converter registered under "wav" alone serves any source.
		if (CONVERTERS.containsKey(key)) {
			converter = (ExternalAudioConverterItf) CONVERTERS.get(key);
			if (Debug.isInfoEnabled()) {
				Debug.println(Debug.INFO, THIS_OBJECT, "Using Specfic Converter " + converter.getClass().getName());
			}
		} else if (CONVERTERS.containsKey(targetName)) {
			converter = (ExternalAudioConverterItf) CONVERTERS.get(targetName);
			if (Debug.isInfoEnabled()) {
				Debug.println(Debug.INFO, THIS_OBJECT, "Using Default Converter " + converter.getClass().getName());
			}
		}
		// Null when neither key is present.
		return converter;
	}
}
