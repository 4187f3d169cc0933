/*
 * An IntentService that loads, expands and saves Playlist objects on its worker thread and reports
 * each outcome through local broadcasts. Each request sets a PlaylistStatus that is kept in a
 * field and also committed to private SharedPreferences. That lets the static status helpers query
 * it from any ContextWrapper, whether or not the service is running. The working playlist lives in
 * a static field: a successful load or expand replaces it, and expand and save read it, so a load,
 * expand or setCurrentPlaylist must come first. Cancel intents are acted on in onStartCommand on
 * the main thread, which flags the current loader and expander and stops the service.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio475407_PlaylistManager extends IntentService {
	private static final String PREFIX = 
			"com.example.audioapp.Audio475407.PlaylistManager.";
	private static final String PREFERENCES_NAME =
			"com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer.Audio475407.PlaylistManager";
	private static final String EXTRA_PREFIX =
			"com.example.audioapp.PlaylistManager.";
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	private static final String ACTION_LOAD = PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PREFIX + "action.CANCEL";
	private static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	/**
	 * 1000*60*60*24 = 86,400,000 ms, computed in int arithmetic, which fits. It applies when a
	 * load intent lacks the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000*60*60*24;
	/**
	 * Static, so the playlist outlives each service instance; an IntentService instance is
	 * destroyed once its queue empties.
	 */
	private static Playlist currentPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * These fields are written on the worker thread but read and changed by onStartCommand and
	 * onDestroy on the main thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelRequested;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	public Audio475407_PlaylistManager() {
		super("Audio475407_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a load started this way accepts
	 * the stored playlist however old it is.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent result = new Intent(
				ACTION_LOAD,
				null,
				context, 
				Audio475407_PlaylistManager.class);
			result.putExtra(EXTRA_FILENAME, filename);
			result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeInMillisecs) {
		Playlist result = null;
		// A new loader for each call, kept in the field so a cancel arriving on the main thread
		// can flag it mid-load.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long startTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load returns null and leaves the status as LOADING, set by the caller;
				// a failed one sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.isFailed()) {
					// Age is the start of this load minus loader.timestamp. Example: with a max
					// age of 86,400,000, a diff of 90,000,000 gives STALE. A negative diff,
					// meaning a timestamp after the start, is also treated as stale.
					long diff = startTime - loader.timestamp;
					if (maxAgeInMillisecs > 0 && (diff < 0 || diff > maxAgeInMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						result = null;
					} else {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told only about fresh loads, before onHandleIntent sends
						// the loaded broadcast.
						AudioService.onPlaylistLoaded(result);
					}
				} else {
					result = null;
					if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = 
			contextWrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		// With nothing stored the result is UNKNOWN. A stored name that matches no constant makes
		// valueOf throw IllegalArgumentException.
		if (preferences != null && preferences.contains(STATUS_PREFERENCE_KEY)) {
			result = 
				PlaylistStatus.valueOf(
					preferences.getString(
							STATUS_PREFERENCE_KEY,
							PlaylistStatus.UNKNOWN.name())
					);
		}
		return result;
	}
	
	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audio475407_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist currentPlaylist, String filename) {
		// A missing playlist or an empty or null filename is reported as ERROR_SAVING through a
		// broadcast instead of an exception.
		if (currentPlaylist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// The saving loader is stored in the same field as the loading one. A cancel from
			// onStartCommand still flags it, while onDestroy leaves it alone because the status is
			// SAVING.
			loader = new Playlist.PlaylistLoader(currentPlaylist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The field is set first and then committed synchronously, so a getStatus call from another
	 * component right afterwards reads the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = 
				getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(STATUS_PREFERENCE_KEY, status.name());
				editor.commit();
			}
		}		
	}

	/**
	 * The broadcast always carries the current status name, so receivers can tell which stage
	 * failed. Filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * @return the currentPlaylist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);	
	}

	@Override
	public void onDestroy() {
		// Loads are cancelled on destroy, but a save in progress is allowed to finish.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null) {
				if (loader.isLoading() || loader.isSaving()) {
					loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isStarted() || expander.isExpanding()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        // LOADING is persisted before any work, so isLoadingOrExpanding reports it while the
	        // load runs.
	        if (ACTION_LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	            final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
	            if (filename == null || "".equals(filename)) {
	            	setStatus(PlaylistStatus.ERROR_LOADING);
	            	broadcastError(filename, null);
	            } else {
	            	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
	            	// Cancellation is checked after the load returns, so a cancel that arrived
	            	// during the load wins even if a playlist came back.
	            	boolean cancelled = (cancelRequested || (loader != null && loader.isCancelled()) ||
	            			(expander != null && expander.isCancelled()));
		            if (cancelled) {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
		            } else if (loadedPlaylist != null) {
		    				if (loadedPlaylist != null) {
		    					Intent broadcastIntent = new Intent();
		    					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    					// currentPlaylist is replaced only on a successful, uncancelled
		    					// load.
		    					currentPlaylist = loadedPlaylist;
		    					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		    					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loadedPlaylist.id);
		    					broadcastManager.sendBroadcast(broadcastIntent);
		    				}
		    		} else {
		            		Intent broadcastIntent = new Intent();
		            		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		            		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		            		// The status here tells why nothing loaded: STALE, NOT_FOUND,
		            		// or ERROR_LOADING.
		            		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		            		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		            		broadcastManager.sendBroadcast(broadcastIntent);
		            }
	            }
	        } else if (ACTION_EXPAND.equals(action)) {
	        	// All four array resource ids must be supplied. They default to 0, which is not a
	        	// valid resource, and getStringArray throws for it.
	        	setStatus(PlaylistStatus.EXPANDING);
	        	Playlist playlist = currentPlaylist;
	        	if (playlist != null) {
	        		String playlistId = playlist.id;
		            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0); 
		            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		            int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		            String filename = intent.getStringExtra(EXTRA_FILENAME);
		            // A null filename passes the "" check, so save follows the flag alone;
		            // savePlaylist then reports ERROR_SAVING. An empty filename skips the save.
		            boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		            Playlist expanded = null;
		            if (cancelRequested) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlist.id);
		            } else if (playlist != null) {
		            	Resources resources = getResources();
		            	if (resources != null) {
		            		// The expander copies the current playlist's metadata and builds a new
		            		// playlist with the tracks from the four resource arrays.
		            		expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
		            		if (expander != null) {
		            			String[] fileUris = resources.getStringArray(filesResId);
		            			String[] titles = resources.getStringArray(titlesResId);
		            			String[] descriptions = resources.getStringArray(descriptionsResId);
		            			String[] trackTypes = resources.getStringArray(trackTypeResId);
		            			expander.author = playlist.author;
		            			expander.date = playlist.date;
		            			expander.description = playlist.description;
		            			expander.image = playlist.image;
		            			expander.shuffleMode = playlist.shuffleMode;
		            			expander.repeatMode = playlist.repeatMode;
		            			expanded = expander.addTracks(fileUris, titles, descriptions, trackTypes).build();
		            		}
		            	}
		            }
		            // A cancel that arrived during addTracks or build ends as CANCELLED_EXPANDING,
		            // even when a playlist was built.
		            if (expander != null && expander.isCancelled()) {
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistId);
		            } else if (expanded != null) {
			            	setStatus(PlaylistStatus.EXPANDED);
			            	// AudioService is notified before the broadcast and before the
			            	// optional save. The status then moves on from EXPANDED to SAVING and
			            	// then SAVED or ERROR_SAVING.
			            	AudioService.onPlaylistExpanded(expanded);
		    				if (expanded != null) {
		    					Intent broadcastIntent = new Intent();
		    					broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    					currentPlaylist = expanded;
		    					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
		    					broadcastManager.sendBroadcast(broadcastIntent);
		    				}
			            	if (save) {
			            		savePlaylist(expanded, filename);
			            	}
		            } else {
		            		setStatus(PlaylistStatus.ERROR_EXPANDING);
		            		broadcastError(null, playlistId);
		            }
	        	} else {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        	}
	        } else if (ACTION_SAVE.equals(action)) {
	        	// SAVING is set here so isSavingOrExpanding reports it at once; savePlaylist sets
	        	// it again or replaces it with ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);
	        	Playlist playlist = currentPlaylist;
	        	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	savePlaylist(playlist, filename);
	        } else if (ACTION_CANCEL.equals(action)) {
	        	// Cancellation is handled in onStartCommand
	        }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel
            // takes effect immediately instead of waiting behind queued work. cancelRequested is
            // never cleared, so later load or expand intents handled by this instance also end as
            // cancelled.
            if (ACTION_CANCEL.equals(action)) {
            	cancelRequested = true;
            	if (loader != null) {
            			loader.state = Playlist.PlaylistLoader.LoadState.CANCELLED;
            	}
            	if (expander != null) {
            		expander.cancel();
            	}
    			// Stopping leads to onDestroy, which repeats the cancellation checks.
    			stopSelf();
            }
		}
		// The cancel intent is still queued by the superclass and then ignored in onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
