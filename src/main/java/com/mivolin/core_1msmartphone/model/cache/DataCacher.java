/*
 * Saves, restores and deletes copies of the app's three SQLite databases (controllers, voicetags,
 * config), each together with its "-journal" file. There are two independent cache sets, one named
 * "without identifiers" and one named "without uids", and each set has an exists, cache, restore
 * and clear method. Cache copies live files to renamed files in the same databases folder. Restore
 * copies them back and deletes the set only when every copy succeeded. All copy steps run one
 * after another with no rollback, so files copied before a failure stay in place.
 */
package com.mivolin.core_1msmartphone.model.cache;

import com.mivolin.core_1msmartphone.AppCore;
import com.mivolin.core_1msmartphone.utils.FileHelper;
import com.mivolin.core_1msmartphone.utils.log.MivoLinLogWriter;

public class DataCacher {
	private static final String TAG_LOG = "cDataCacher ";
	
	/**
	 * Suffix SQLite adds to a database's rollback journal file name. Each database is copied with
	 * its journal so that the two move together.
	 */
	private static final String FILE_NAME_DB_JOURNAL = "-journal";
	
	/**
	 * File names of the first cache set. Only the controllers name is ever checked for existence.
	 */
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS = "controllers_without_identifiers.db";
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS = "voicetags_without_identifiers.db";
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG = "config_without_identifiers.db";
	
	/**
	 * File names of the second cache set. They differ from the first set's names, so both sets can
	 * sit side by side in one folder.
	 */
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS = "controllers_without_uids.db";
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS = "voicetags_without_uids.db";
	private static final String FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG = "config_without_uids.db";
	
	/**
	 * Treats the whole first set as present when its controllers copy exists; the voice tag and
	 * config copies are not checked. Any exception is logged and returns false.
	 */
	public static boolean isExistCachedDataWithoutControllersIdentifiers() {
		try {
			return FileHelper.isFileExist(getPathOfFolderForMigrate(), FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "isExistCachedDataWithoutControllersIdentifiers() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
		}
		
		return false;
	}

	/**
	 * Copies live files to the first set in the order controllers, voicetags, config. Because
	 * controllers comes first, a throw on a later copy still leaves the file that the exists check
	 * looks for. The exception is logged and then rethrown.
	 */
	public static void cacheDataWithoutIdentifiers() throws Exception {
		try {
			String path_inner_folder_of_databases = getPathOfInnerFolderOfDatabases();
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.copyFile(path_inner_folder_of_databases, "controllers.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS);
		    FileHelper.copyFile(path_inner_folder_of_databases, "controllers.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_inner_folder_of_databases, "voicetags.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS);
		    FileHelper.copyFile(path_inner_folder_of_databases, "voicetags.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_inner_folder_of_databases, "config.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG);
		    FileHelper.copyFile(path_inner_folder_of_databases, "config.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "cacheDataWithoutIdentifiers() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
			throw e;
		}
	}

	/**
	 * Copies the first set back over the live databases in the same order it was written. An
	 * exception is logged but not rethrown, and any live files already overwritten stay
	 * overwritten.
	 */
	public static void restoreCachedDataWithoutControllersIdentifiers() {
		try {
			String path_inner_folder_of_databases = getPathOfInnerFolderOfDatabases();
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS, path_inner_folder_of_databases, "controllers.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "controllers.db" + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS, path_inner_folder_of_databases, "voicetags.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "voicetags.db" + FILE_NAME_DB_JOURNAL);
		    
		    
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG, path_inner_folder_of_databases, "config.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "config.db" + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "cacheDataWithoutIdentifiers() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
			return;
		}		
		
		// This runs only when every copy above succeeded, so a failed restore keeps the cache.
		clearCachedDataWithoutControllersIdentifiers();
	}
	
	/**
	 * Builds each path by plain concatenation, which depends on the folder path ending in "/". An
	 * exception stops the remaining deletions and is only logged.
	 */
	public static void clearCachedDataWithoutControllersIdentifiers() {
		try {
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_IDENTIFIERS_DB_CONFIG + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "clearCachedDataWithoutControllersIdentifiers() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
		}
	}
	
    /**
     * Derives the databases folder from the files folder. For example, "/data/user/0/app/files"
     * becomes "/data/user/0/app" and then "/data/user/0/app/databases/". String.replace removes
     * every "/files" occurrence, not only the last one.
     */
    private static String getPathOfInnerFolderOfDatabases() {
    	return (AppCore.getContext().getFilesDir().getAbsolutePath().replace("/files", "") + "/databases/");
    }
     
    /**
     * Because this is the live databases folder, cache files differ from live files only by name.
     */
    private static String getPathOfFolderForMigrate() {
    	// Cached copies are kept in the databases folder itself
    	return getPathOfInnerFolderOfDatabases();    	
    }

	/**
	 * Same check as for the first set, applied to the uids controllers copy, with the same false
	 * result on exception.
	 */
	public static boolean isExistCachedDataWithoutControllersUids() {
		try {
			return FileHelper.isFileExist(getPathOfFolderForMigrate(), FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "isExistCachedDataWithoutControllersUids() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
		}
		
		return false;
	}
	
	/**
	 * Mirrors cacheDataWithoutIdentifiers but writes the uids file names, with the same order and
	 * the same log-and-rethrow handling.
	 */
	public static void cacheDataWithoutUids() throws Exception {
		try {
			String path_inner_folder_of_databases = getPathOfInnerFolderOfDatabases();
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.copyFile(path_inner_folder_of_databases, "controllers.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS);
		    FileHelper.copyFile(path_inner_folder_of_databases, "controllers.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_inner_folder_of_databases, "voicetags.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS);
		    FileHelper.copyFile(path_inner_folder_of_databases, "voicetags.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_inner_folder_of_databases, "config.db", path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG);
		    FileHelper.copyFile(path_inner_folder_of_databases, "config.db" + FILE_NAME_DB_JOURNAL, path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "cacheDataWithoutUids() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
			throw e;
		}
	}	
	
	/**
	 * A failed copy is logged, and the rest are skipped. The clear call below then does not run,
	 * so the uids cache is kept.
	 */
	public static void restoreCachedDataWithoutControllersUids() {
		try {
			String path_inner_folder_of_databases = getPathOfInnerFolderOfDatabases();
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS, path_inner_folder_of_databases, "controllers.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "controllers.db" + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS, path_inner_folder_of_databases, "voicetags.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "voicetags.db" + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG, path_inner_folder_of_databases, "config.db");
		    FileHelper.copyFile(path_folder_for_migrate, FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG + FILE_NAME_DB_JOURNAL, path_inner_folder_of_databases, "config.db" + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "cacheDataWithoutUids) Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
			return;
		}
		
		clearCachedDataWithoutControllersUids();
	}
	
	/**
	 * Deletes the six uids files, with the same concatenated paths and the same log-only exception
	 * handling as the first set's clear.
	 */
	public static void clearCachedDataWithoutControllersUids() {
		try {
			String path_folder_for_migrate = getPathOfFolderForMigrate();
			
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONTROLLERS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_VOICE_TAGS + FILE_NAME_DB_JOURNAL);
		    
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG);
		    FileHelper.removeFile(path_folder_for_migrate + FILE_NAME_CACHE_WITHOUT_CONTROLLERS_UIDS_DB_CONFIG + FILE_NAME_DB_JOURNAL);
		}
		catch (Exception e) {
			String log_message = TAG_LOG + "clearCachedDataWithoutControllersUids() Exception = " + e;
			MivoLinLogWriter.getInstance().addLog(log_message);
		}
	}
}
