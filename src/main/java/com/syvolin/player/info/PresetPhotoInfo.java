/*
 * Holds a preset number, a delete flag and a file path, and orders instances by ascending preset,
 * with any instance ranked above null.
 */
package com.syvolin.player.info;

public class PresetPhotoInfo implements Comparable<PresetPhotoInfo>{
	
	public int preset;
	public boolean isDelete;
	public String filePath;

	public PresetPhotoInfo(){
		
	}

	@Override
	public int compareTo(PresetPhotoInfo another) {
		if(another == null)
			return 1; 
		if(another.preset > preset)
			return -1;
		else if(another.preset < preset)
			return 1;
		return 0;
	}
	
	public String toString(){
		return "preset:"+preset + ", isDelete:"+isDelete+", filePath:"+filePath;
	}


}
