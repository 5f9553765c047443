/*
 * Declares reads and writes of the stored settings: save and chosen directories, photo and cache
 * dimensions, file prefix, photo format, installation alert flag and network id, each taking a
 * Context to reach the database.
 */
package it.fc.cr2downloaddemo.db;

import android.content.Context;

public interface SettingsStore {
	
	void setPhotoDim(Context ctx, int dim);
	
	void setDirChoose(Context ctx, String dirChoose);

	void insertSettings(Context ctx, String dirChoose, String dirSave);
	
	String getDirChoose(Context ctx);
	
	String getDirSave(Context ctx);
	
	void setPrefixFile(Context ctx, int prefix);

	void setDirSave(Context ctx, String dirSave);
	
	int getCount(Context ctx);
	
	void setCacheDim(Context ctx, int dim);
	
	Integer getPhotoDim(Context ctx);
	
	void setIdNet(Context ctx, int id);
	
	Integer getPhotoFormat(Context ctx);

	Integer getPrefixFile(Context ctx);
	
	Integer getAlertInstallation(Context ctx);
	
	void disableInstallationAlert(Context ctx);
	
	Integer getCacheDim(Context ctx);
	
	Integer getIdNet(Context ctx);

}
