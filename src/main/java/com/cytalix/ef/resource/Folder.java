package com.cytalix.ef.resource;

/**
 * Class for folder object in EasyFolder. This object represents folder in filesystem.
 */
public class Folder extends Resource {
	/**
	 * Every Folder starts typed as Resource.FOLDER.
	 */
	public Folder() {
		super.setType(Resource.FOLDER);
	}
}
