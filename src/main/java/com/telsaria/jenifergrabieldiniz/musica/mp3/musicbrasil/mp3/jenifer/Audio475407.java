/*
 * Runs an audio playlist screen: it builds or loads a playlist from resource arrays, lists it, and
 * controls playback through a bound AudioService while a bound AudioCacheService tracks downloads.
 * onStart binds both services and registers local receivers for player, tone and playlist manager
 * broadcasts, and onStop undoes this, so broadcast updates reach the screen only while it is
 * started. The playlist field is the shared state: manager broadcasts replace it,
 * syncServicePlaylist and playTrack hand it to the service, and isServicePlaylist gates most UI
 * updates on it matching the service's playlist. Shuffle and repeat modes persist in shared
 * preferences.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the transport and mode buttons, and as the list adapter's
 * selection and context menu callback; refreshAdapter hands this activity to the AudioListAdapter
 * constructor for these roles.
 */
public class Audio475407 extends AndromoActivity
  implements View.OnClickListener, AudioListAdapter.TrackSelectionListener, AudioListAdapter.ContextMenuProvider
{
  private static boolean defaultEnabled = true;
  /**
   * Static, so one checker is shared by every instance; isParentReachable asks it with the key
   * material.
   */
  private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
  /**
   * Background colour for the music controls bar, taken from onToolbarSwatchReady only when that
   * call passes a value other than -1.
   */
  private int toolbarColor;
  /**
   * Last text given to setTrackTitle, kept even when the title view is missing. It is saved as
   * StatusText, restored in onCreate, and compared with the no_track string to decide whether
   * updatePlaybackUi may overwrite the title and whether a stop blanks it.
   */
  private String statusText;
  /**
   * Set from the binder in playerConnection and cleared in onDestroy; it stays null until the bind
   * completes, so nearly every method tests it before use. onServiceDisconnected clears only
   * serviceBound and leaves this reference in place.
   */
  private AudioService audioService;
  private Audio475407.AudioServiceReceiver broadcastReceiver;
  /**
   * True between cacheConnection's connect and disconnect callbacks and cleared in onStop after
   * unbinding; onStop unbinds the cache only when it is set.
   */
  private boolean cacheBound;
  private AudioCacheService audioCacheService;
  private Audio475407.SetRingtoneReceiver setRingtoneReceiver;
  private Audio475407.PlaylistManagerReceiver playlistManagerReceiver;
  private LocalBroadcastManager localBroadcastManager;
  /**
   * Background pass started on each cache connection; onStop cancels it and drops the reference.
   */
  private Audio475407.CacheSyncTask cacheTask;
  private View trackInfoView;
  /**
   * Vertical scroll offset of the track info dialog: read from the live scroll view in
   * onSaveInstanceState, restored in onCreate, reset to 0 when new info is shown, and applied in
   * onPrepareDialog.
   */
  int trackInfoScrollY;
  /**
   * These trackInfo strings are what dialog 2 displays; fillTrackInfo writes them,
   * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog hides each
   * row whose string is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched, non-null while a request is in flight. It is saved as
   * GettingTrackInfo, and onCreate treats a restored value as track info being restored.
   */
  AudioItem trackInfoItem;
  /**
   * Running fetch for trackInfoItem; cancelled when the progress dialog is cancelled and in
   * onDestroy.
   */
  MetadataTask trackInfoTask;
  /**
   * Compared by differsFromLastBad with a stream's uri to decide whether dialog 3 fetches metadata
   * or shows empty info at once. Declared volatile, so a write from another thread is visible to
   * the UI thread.
   */
  volatile String lastBadHtml;
  /**
   * Whether the track resources need the playlist manager to expand them; set by
   * Playlist.isExpandable or restored from saved state, it decides whether onRestart reconciles
   * and onStop saves the playlist.
   */
  private boolean playlistExpandable;
  /**
   * When set and no explicit autoPlayTrack is pending, track 0 is played once both the service and
   * the playlist are ready; onServiceConnected and refreshAdapter clear it after acting, and
   * onCreate starts it false.
   */
  private boolean pendingAutoPlay;
  /**
   * Set in onRetainCustomNonConfigurationInstance and cleared in onPause.
   */
  private boolean configRetained;
  protected RecyclerView recyclerView;
  protected LinearLayoutManager layoutManager;
  private MenuItem refreshMenuItem;
  /**
   * Set when startRefreshAnimation runs before the refresh menu item exists; onCreateOptionsMenu
   * then starts the spinner. The flag is saved across recreation.
   */
  private boolean progressWhenReady;
  /**
   * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
   * playlists, and it is saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * True while dialog 2 is meant to be visible; its OK and cancel handlers clear it, and onCreate
   * uses a restored true value to load the playlist with a max age of 0.
   */
  boolean showingTrackInfo;
  private Playlist playlist;
  private AudioCacheApi cacheHelper;
  private SeekBar seekBar;
  private TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * Id passed to AppInfo.getName for the share fallback text; onCreate replaces -1 with
   * AppInfo.getDefaultId.
   */
  int stationId = -1;
  /**
   * Pending tone request: 1 ringtone, 2 notification, 3 alarm, or -1 for none. It doubles as the
   * runtime permission request code, so onRequestPermissionsResult can tell which tone type a
   * grant was for.
   */
  private int permissionRequestCode = -1;
  /**
   * The track's list position for the pending request; -1 means nothing pending.
   */
  private int pendingTrackPosition = -1;
  /**
   * Refreshed from PodcastPreferences in each onStart.
   */
  private StreamMode playerType = StreamMode.STREAM;
  /**
   * One Toast, created on first use and reused, so each showToast call sets new text on the same
   * instance instead of creating another toast.
   */
  private Toast toast = null;
  /**
   * primaryColor tints the main controls and active mode indicators, secondaryColor the inactive
   * indicators; both are replaced by applyToolbarColors, which onCreate calls with -1 and
   * onToolbarSwatchReady calls again.
   */
  private int primaryColor = -536870913;
  private int secondaryColor = -536870913;
  /**
   * serviceBound is true once the player connection reports connected; bindRequested is true from
   * the moment bindService is called. onStart binds only when both are false, which avoids a
   * second bind while one is pending, and onStop clears both.
   */
  private boolean serviceBound = false;
  private boolean bindRequested = false;
  /**
   * Each of these four flags gates both a context menu entry and the matching branch in
   * onContextItemSelected; the ringtone entry also needs telephony to appear.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  /**
   * Decides whether onCreateOptionsMenu keeps the share action or removes it.
   */
  private boolean shareMenuShown = true;
  /**
   * Phase of the blink cycle: true means the next blinker tick shows the elapsed time text.
   */
  private boolean blinkVisible = false;
  /**
   * Created with the activity on the main thread, so runnables posted through it from other
   * threads, such as by showTrackInfo, run on the UI thread.
   */
  private final Handler handler = new Handler();
  /**
   * Rotation of the default display, recorded once in onCreate.
   */
  private int screenRotation = -1;
  /**
   * Track index from the launching intent's AutoPlayTrack extra, -1 when absent.
   * onServiceConnected or refreshAdapter, whichever first finds both service and playlist, acts on
   * it and resets it to -1; refreshAdapter resets it even when it chooses not to play.
   */
  private int autoPlayTrack = -1;
  private ServiceConnection playerConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      // The binder is a LocalBinder holding a reference to the service; the null checks below
      // treat an empty reference as no service.
      Audio475407.this.audioService = (AudioService)((LocalBinder)paramIBinder).serviceRef.get();
      Audio475407.this.serviceBound = true;
      // The seek bar, times and buttons are refreshed from the service's current state before any
      // playlist reconciliation.
      Audio475407.this.updatePlaybackUi();
      // A paused service that plays this playlist starts the blinking time right after connecting.
      if ((Audio475407.this.audioService != null) && (Audio475407.this.isServicePlaylist()) && (Audio475407.this.audioService.getState() == AudioService.State.Paused))
        Audio475407.this.startBlinking();
      if ((Audio475407.this.playlist != null) && (Audio475407.this.audioService != null))
      {
        Playlist localPlaylist = Audio475407.this.audioService.getPlaylist();
        // A service that already holds a non-empty playlist keeps it: if it matches ours, this
        // screen adopts the service's instance so its current index and state show here; if it
        // does not match, neither side changes. An empty or missing service playlist is replaced
        // with ours.
        if ((localPlaylist != null) && (localPlaylist.size() != 0))
        {
          if (Audio475407.this.playlist.matches(localPlaylist))
          {
            Audio475407.this.playlist = localPlaylist;
            // 0 is the same player type value the play intents put in PLAYER_TYPE; handing the
            // playlist over does not start playback.
            Audio475407.this.audioService.activePlayerType = 0;
            Audio475407.this.audioService.setPlayWhenReady(false);
            AudioListAdapter localAdapter = (AudioListAdapter)Audio475407.this.recyclerView.getAdapter();
            if (localAdapter != null)
              localAdapter.setPlaylist(localPlaylist);
          }
        }
        else
        {
          Audio475407.this.audioService.setPlaylist(Audio475407.this.playlist);
          Audio475407.this.audioService.activePlayerType = 0;
          Audio475407.this.audioService.setPlayWhenReady(false);
        }
        // An explicit track from the launch intent wins over pendingAutoPlay; for example
        // AutoPlayTrack 3 plays index 3, and both are then reset so a later rebind does not start
        // it again.
        if (Audio475407.this.autoPlayTrack >= 0)
        {
          Audio475407.this.playTrack(Audio475407.this.autoPlayTrack);
          Audio475407.this.autoPlayTrack = -1;
          Audio475407.this.pendingAutoPlay = false;
        }
        else if (Audio475407.this.pendingAutoPlay)
        {
          Audio475407.this.playTrack(0);
          Audio475407.this.pendingAutoPlay = false;
        }
      }
      // Shuffle and repeat icons are redrawn last, from the stored preferences.
      Audio475407.this.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      // Only the flag is cleared; audioService keeps its last value until onDestroy.
      Audio475407.this.serviceBound = false;
    }
  };
  private ServiceConnection cacheConnection = new ServiceConnection()
  {
    @Override
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
    {
      Audio475407.this.audioCacheService = (AudioCacheService)((LocalBinder)paramIBinder).serviceRef.get();
      Audio475407.this.cacheBound = true;
      // The cache file is selected before the per-screen load is requested, and the sync task
      // starts after both calls; every connection starts a new task.
      Audio475407.this.audioCacheService.selectCache("audio_cache.dat");
      Audio475407.this.audioCacheService.requestLoad("Audio475407_cache.dat");
      Audio475407.this.cacheTask = new Audio475407.CacheSyncTask();
      // The task reads the playlist and both services through this field instead of an outer
      // instance reference.
      Audio475407.this.cacheTask.activity = Audio475407.this;
      Audio475407.this.cacheTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName paramComponentName)
    {
      Audio475407.this.cacheBound = false;
      // audioCacheService keeps its reference here; only cacheHelper is dropped.
      Audio475407.this.cacheHelper = null;
    }
  };
  // Blinks the elapsed-time text while playback is paused.
  private Blinker blinkHelper = new Blinker(new Runnable()
  {
    @Override
    public final void run()
    {
      // Ticks before the time view has been found do nothing.
      if (Audio475407.this.currentTimeView != null)
      {
        TextView localTextView;
        int i;
        if (Audio475407.this.blinkVisible)
        {
          // Blinking toggles between VISIBLE and INVISIBLE. INVISIBLE keeps the view's
          // space so neighbouring controls do not shift.
          localTextView = Audio475407.this.currentTimeView;
          i = View.VISIBLE;
        }
        else
        {
          localTextView = Audio475407.this.currentTimeView;
          i = View.INVISIBLE;
        }
        localTextView.setVisibility(i);
        // Flipping after each tick makes consecutive ticks alternate, so the time shows on one
        // tick and hides on the next.
        Audio475407.this.blinkVisible = !Audio475407.this.blinkVisible;
      }
    }
  });
  // Updates the seek bar and elapsed time once per second while playing.
  private Runnable progressRunnable = new Runnable()
  {
    @Override
    public final void run()
    {
      // Both the service and the seek bar are required; onStop nulls seekBar, which ends the loop
      // at its next tick.
      if ((Audio475407.this.audioService != null) && (Audio475407.this.seekBar != null))
      {
        // -1 means the service has no position, and the time text then shows 0:00.
        int i = Audio475407.this.audioService.getCurrentPosition();
        if (i != -1)
        {
          Audio475407.this.seekBar.setProgress(i);
          Audio475407.this.setCurrentTimeText(Audio475407.formatTime(i));
        }
        else
        {
          Audio475407.this.seekBar.setProgress(i);
          Audio475407.this.setCurrentTimeText("0:00");
        }
        // The runnable posts itself again one second later only while playing, so pausing or
        // stopping ends the loop; updatePlaybackUi posts it again when playback resumes.
        if (Audio475407.this.audioService.isPlaying())
          Audio475407.this.seekBar.postDelayed(Audio475407.this.progressRunnable, 1000L);
      }
    }
  };

  /**
   * Builds share text for a track: the title with artist, album and year in parentheses, then the
   * uri for a remote item, all wrapped in listening_to. For example title Song, artist A, no album
   * and year 2001 give Song (A, 2001); title Song with only album B gives Song (B).
   */
  private String buildTrackDescription(AudioItem item)
  {
    String description = "";
    if (item != null)
    {
      String title = item.title;
      if ((title != null) && (title.length() > 0))
      {
        String artist = item.artist;
        String album = item.album;
        String year = item.year;
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Parentheses are added only when at least one detail is present, so a bare title stays as
        // it is.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = title + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (!hasAlbum)
          {
            if (hasYear)
              details = details + year;
          }
          else
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          title = details + ")";
        }
        // A remote uri is appended after a space; the title is non-empty in this branch, so the
        // space is always added.
        description = item.hasRemoteUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
      }
      else
      {
        // Without a title, artist, album and year are ignored and the uri alone is used; if that
        // is empty too, the description stays empty.
        String uri = item.uri;
        if ((uri != null) && (uri.length() > 0))
          description = item.uri;
      }
    }
    // The result is wrapped in the listening_to format string; it stays empty when no track text
    // was found, so callers fall back to the app name.
    return description.length() == 0 ? description : getString(R.string.listening_to, description);
  }

  private void checkStoragePermissionAndSet(int requestCode, int position)
  {
    // The request is stored before any check, because the rationale dialog and the permission
    // result arrive later and read the pending code and position from these fields.
    this.permissionRequestCode = requestCode;
    this.pendingTrackPosition = position;
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      // When the system says a rationale should be shown, the user is asked first and the request
      // is made only after OK; otherwise the request is made at once.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE"))
      {
        showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
        {
          @Override
          public final void onClick(DialogInterface paramDialogInterface, int paramInt)
          {
            switch (paramInt)
            {
            // Any other button than BUTTON_POSITIVE, or cancelling, drops the pending request.
            case DialogInterface.BUTTON_POSITIVE:
              ActivityCompat.requestPermissions(Audio475407.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, Audio475407.this.permissionRequestCode);
              return;
            default:
              Audio475407.this.permissionRequestCode = -1;
              Audio475407.this.pendingTrackPosition = -1;
              return;
            }
          }
        }, new DialogInterface.OnCancelListener()
        {
          @Override
          public final void onCancel(DialogInterface paramDialogInterface)
          {
            Audio475407.this.permissionRequestCode = -1;
            Audio475407.this.pendingTrackPosition = -1;
          }
        });
        return;
      }
      // The grant or denial arrives in onRequestPermissionsResult with requestCode as its request
      // code, which maps it back to the tone type.
      ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
      return;
    }
    // Request codes map to RingtoneManager types: 1 to ringtone, 2 to notification, 3 to alarm.
    switch (requestCode)
    {
    // With storage already granted, the tone is set now; for example requestCode 2 and position 5
    // set track 5 as the notification sound.
    case 1:
      setRingtone(position, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      setRingtone(position, RingtoneManager.TYPE_ALARM);
      break;
    default:
      break;
    }
    // The request finished here, so nothing stays pending.
    this.permissionRequestCode = -1;
    this.pendingTrackPosition = -1;
  }

  /**
   * Asks the playlist manager service to load the saved playlist file, passing paramLong as its
   * maximum age. The outcome comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and
   * PlaylistManagerReceiver expands from resources on the latter.
   */
  private void loadPlaylist(long paramLong)
  {
    Intent localIntent = new Intent("com.example.audioapp.Audio475407.PlaylistManager.action.LOAD", null, this, Audio475407_PlaylistManager.class);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio475407_playlist.json");
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Fills the trackInfo fields that dialog 2 shows. Artist, album and year are always blanked, so
   * those rows are hidden; only the title, the stats block and the description can appear.
   */
  private void fillTrackInfo(AudioItem paramAudioItem, StreamMetadata paramStreamMetadata)
  {
    String str;
    // The empty metadata is tested by reference against StreamMetadata.empty(), the value
    // onPrepareDialog passes when it skips the fetch.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      String property = System.getProperty("line.separator");
      // A non-empty now playing text goes under the title after a blank line: title Radio and now
      // playing X give Radio, an empty line, then X.
      this.trackInfoTitle = paramStreamMetadata.getNowPlaying().length() > 0 ? paramAudioItem.title + property + property + paramStreamMetadata.getNowPlaying() : paramAudioItem.title;
      // Five lines joined by the platform line separator: online or offline status, current and
      // unique listeners, peak, maximum, and bitrate. A non-zero online value selects the online
      // string.
      str = new StringBuilder()
        .append(getString(paramStreamMetadata.online != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline))
        .append(property)
        .append(getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamMetadata.currentListeners), Integer.valueOf(paramStreamMetadata.uniqueListeners)))
        .append(property)
        .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamMetadata.peakListeners)))
        .append(property)
        .append(getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamMetadata.maxListeners)))
        .append(property)
        .append(getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamMetadata.bitrate)))
        .toString();
    }
    else
    {
      this.trackInfoTitle = paramAudioItem.title;
      str = "";
    }
    this.trackInfoShoutcast = str;
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = paramAudioItem.description;
  }

  static void showStreamTrackInfo(Audio475407 activity, AudioItem audioItem, StreamMetadata metadata)
  {
    // Package-level static bridge, so helper classes in this package can reach the private
    // showTrackInfo with the activity passed in.
    activity.showTrackInfo(audioItem, metadata);
  }

  static void clearTrackInfoRequest(Audio475407 activity)
  {
    // Clears the pending request without cancelling the task; the progress dialog's cancel handler
    // and onDestroy do the cancelling.
    activity.trackInfoTask = null;
    activity.trackInfoItem = null;
  }

  static void resetTrackInfoScroll(Audio475407 activity)
  {
    // Makes the next showing of dialog 2 start at the top.
    activity.trackInfoScrollY = 0;
  }

  static void removeTrackInfoDialog(Audio475407 activity)
  {
    // Removes dialog 2, the track info dialog, so the next showDialog(2) builds it again through
    // onCreateDialog.
    activity.removeDialog(2);
  }

  private void showTrackInfo(final AudioItem paramAudioItem, final StreamMetadata paramStreamMetadata)
  {
    // The request fields are cleared right away and the dialog work goes through the handler, so a
    // fetch callback on any thread can call this.
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null)
      this.handler.post(new Runnable()
      {
        @Override
        public final void run()
        {
          // Progress dialog 3 is removed before dialog 2 is shown, and fillTrackInfo must run
          // before showDialog because onPrepareDialog reads the fields it sets.
          Audio475407.this.removeDialog(3);
          Audio475407.this.fillTrackInfo(paramAudioItem, paramStreamMetadata);
          // New info always starts scrolled to the top, and showingTrackInfo lets onPrepareDialog
          // fill the views.
          Audio475407.this.trackInfoScrollY = 0;
          Audio475407.this.showingTrackInfo = true;
          Audio475407.this.showDialog(2);
          Audio475407.this.differsFromLastBad(paramAudioItem.uri);
        }
      });
  }

  private void updateShuffleIndicator(Playlist.ShuffleMode paramShuffleMode)
  {
    // Tints the shuffle button: primary colour when shuffling, secondary otherwise; SEQUENTIAL and
    // any other value also reset the icon to the plain shuffle drawable.
    ImageButton localImageButton = findViewById(R.id.indicator_shuffle);
    if (localImageButton != null)
    {
      int i;
      switch (paramShuffleMode)
      {
      case SEQUENTIAL:
        localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        i = this.secondaryColor;
        break;
      case SHUFFLE:
        i = this.primaryColor;
        break;
      default:
        localImageButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        localImageButton.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      localImageButton.setColorFilter(i, PorterDuff.Mode.SRC_IN);
    }
  }

  private void setShuffleMode(Playlist.ShuffleMode paramShuffleMode, String paramString)
  {
    // Applies the mode to this screen's playlist and to the service's, stores it, and shows
    // paramString as a toast when non-empty; getShuffleMode later reads the stored name.
    if (this.playlist != null)
    {
      this.playlist.shuffleMode = paramShuffleMode;
      if (paramShuffleMode == Playlist.ShuffleMode.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist localPlaylist;
    if (this.audioService != null)
      localPlaylist = this.audioService.getPlaylist();
    else
      localPlaylist = null;
    if (localPlaylist != null)
    {
      localPlaylist.shuffleMode = paramShuffleMode;
      // The service's playlist is shuffled too, unless hasSameOrder reports that it already has
      // this screen's newly shuffled order; with no local playlist it is always shuffled.
      if ((paramShuffleMode == Playlist.ShuffleMode.SHUFFLE) && (this.playlist != null ? !localPlaylist.hasSameOrder(this.playlist) : true))
        localPlaylist.shuffle();
    }
    updateShuffleIndicator(paramShuffleMode);
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        // The enum name is stored and read back with valueOf, so renaming a ShuffleMode constant
        // makes older stored values throw on read.
        localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        // commit writes synchronously, so the value is stored before this method returns.
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  private void updateRepeatIndicator(Playlist.RepeatMode paramRepeatMode)
  {
    // Repeat icon: secondary colour for OFF, the repeat-one drawable in primary for ONE_TRACK, and
    // the repeat drawable in primary for ALL_TRACKS.
    ImageView localImageView = findViewById(R.id.indicator_repeat);
    if (localImageView != null)
    {
      int i;
      switch (paramRepeatMode)
      {
      case OFF:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        i = this.secondaryColor;
        break;
      case ONE_TRACK:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        i = this.primaryColor;
        break;
      case ALL_TRACKS:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        localImageView.setColorFilter(ThemeUtils.getColor(this, R.attr.colorPrimary));
        i = this.primaryColor;
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        localImageView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
        return;
      }
      localImageView.setColorFilter(i, PorterDuff.Mode.SRC_IN);
    }
  }

  private void setRepeatMode(Playlist.RepeatMode paramRepeatMode, String paramString)
  {
    // Same pattern as setShuffleMode: the service receives the mode through setRepeatMode, this
    // screen's playlist through its field, and the name is stored under REPEAT_MODE.
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.repeatMode = paramRepeatMode;
    updateRepeatIndicator(paramRepeatMode);
    SharedPreferences localSharedPreferences = getAudioPreferences();
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  private void showPermissionDialog(String paramString, DialogInterface.OnClickListener paramOnClickListener, DialogInterface.OnCancelListener paramOnCancelListener)
  {
    // Both buttons share one click listener, so each listener passed here must test for
    // BUTTON_POSITIVE; back or touching outside goes to the cancel listener instead.
    new AlertDialog.Builder(this).setMessage(paramString).setPositiveButton(android.R.string.ok, paramOnClickListener).setNegativeButton(android.R.string.cancel, paramOnClickListener).setOnCancelListener(paramOnCancelListener).create().show();
  }

  private void updatePlayPauseButtons(boolean paramBoolean)
  {
    // The pause button appears only when paramBoolean is true and the service plays this screen's
    // playlist; for another playlist the play button shows even during playback. Both buttons are
    // looked up lazily and cached.
    boolean showPause = (paramBoolean) && (isServicePlaylist());
    if (this.playButton == null)
      this.playButton = findViewById(R.id.play);
    if (this.playButton != null)
    {
      // The hidden button is GONE, so only one of the two takes the slot.
      if (showPause)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = findViewById(R.id.pause);
    if (this.pauseButton != null)
    {
      if (showPause)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
        return;
      }
      this.pauseButton.setVisibility(View.GONE);
    }
  }

  private boolean isCachedFileExisting(String paramString)
  {
    // False for a null or empty uri, or when the cache service is not bound.
    return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getFilePath(paramString)).exists());
  }

  private boolean differsFromLastBad(String paramString)
  {
    // True when the uri is non-null and not equal to lastBadHtml; with lastBadHtml null, any
    // non-null uri counts as different.
    return (paramString != null) && (!paramString.equals(this.lastBadHtml));
  }

  private static String formatTime(int paramInt)
  {
    return DurationFormatter.format(paramInt);
  }

  private void requestWriteSettingsPermission(int requestCode, int position)
  {
    // Opens the system screen for allowing this package to modify settings; on return,
    // onActivityResult with request code 50 continues to the storage check with the code and
    // position stored here.
    this.permissionRequestCode = requestCode;
    this.pendingTrackPosition = position;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      @Override
      public final void onClick(DialogInterface paramDialogInterface, int paramInt)
      {
        switch (paramInt)
        {
        case DialogInterface.BUTTON_POSITIVE:
          Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          // The package: scheme plus the package name points the settings screen at this app.
          localIntent.setData(Uri.parse("package:" + Audio475407.this.getPackageName()));
          Audio475407.this.startActivityForResult(localIntent, 50);
          return;
        default:
          Audio475407.this.permissionRequestCode = -1;
          Audio475407.this.pendingTrackPosition = -1;
          return;
        }
      }
    }, new DialogInterface.OnCancelListener()
    {
      @Override
      public final void onCancel(DialogInterface paramDialogInterface)
      {
        Audio475407.this.permissionRequestCode = -1;
        Audio475407.this.pendingTrackPosition = -1;
      }
    });
  }

  // Hands the given playlist to the player, keeping the current track selected.
  private void syncServicePlaylist(Playlist paramPlaylist)
  {
    // Needs both the service and a playlist. A service without a playlist just receives this one;
    // when the service's playlist is neither the same as this screen's nor matching paramPlaylist,
    // nothing is handed over.
    if ((this.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = this.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        if (!localPlaylist.sameAs(this.playlist))
        {
          if (!localPlaylist.matches(paramPlaylist))
            return;
          // The service playlist's index is trusted only if it points at the item the service is
          // playing; otherwise that item is searched in paramPlaylist, first as an item and then
          // by uri. For example, an item at index 4 on the service that sits at index 6 in the new
          // list selects 6.
          int i = localPlaylist.getCurrentIndex();
          if ((i == -1) || (!AudioItem.same(localPlaylist.getItem(i), this.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = this.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = paramPlaylist.indexOfUri(localAudioItem.uri);
            }
            else
            {
              i = -1;
            }
          }
          // An index of -1 or out of range leaves paramPlaylist's own current index.
          if (paramPlaylist.isValidIndex(i))
            paramPlaylist.setCurrentIndex(i);
        }
        // The player state is copied, so savePlaybackState stores the service's state along with
        // the new playlist.
        paramPlaylist.playerState = this.audioService.getState();
      }
      this.audioService.setPlaylist(paramPlaylist);
      this.audioService.activePlayerType = 0;
    }
  }

  private void showToast(String paramString)
  {
    // Empty messages are skipped.
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  private void applyToolbarColors(int paramInt)
  {
    // -1 means no palette colour: the toolbar theme's text colour becomes primary, and if the
    // theme attribute is missing, primaryColor keeps its previous value.
    if (paramInt == -1)
    {
      int i = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
      if (i != 0)
      {
        paramInt = ThemeUtils.getTextColor(ThemeUtils.createThemedContext(this, i));
        this.primaryColor = paramInt;
      }
    }
    else
    {
      this.primaryColor = paramInt;
    }
    // The secondary colour starts equal to primary and is replaced by the theme's secondary text
    // colour, with primary passed in as the base.
    this.secondaryColor = this.primaryColor;
    int j = ThemeUtils.getResourceId(this, R.attr.toolbar_theme);
    if (j != 0)
      this.secondaryColor = ThemeUtils.getSecondaryTextColor(ThemeUtils.createThemedContext(this, j), this.primaryColor);
    // Transport buttons, title and times take primary; shuffle and repeat take secondary, which
    // the indicator updates later raise to primary for active modes.
    ImageView playView = findViewById(R.id.play);
    if (playView != null)
      playView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView pauseView = findViewById(R.id.pause);
    if (pauseView != null)
      pauseView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    TextView titleLabel = findViewById(R.id.track_title);
    if (titleLabel != null)
      titleLabel.setTextColor(this.primaryColor);
    TextView currentTimeLabel = findViewById(R.id.time_current);
    if (currentTimeLabel != null)
      currentTimeLabel.setTextColor(this.primaryColor);
    ImageView prevView = findViewById(R.id.prev);
    if (prevView != null)
      prevView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView nextView = findViewById(R.id.next);
    if (nextView != null)
      nextView.setColorFilter(this.primaryColor, PorterDuff.Mode.SRC_IN);
    ImageView shuffleView = findViewById(R.id.indicator_shuffle);
    if (shuffleView != null)
      shuffleView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    ImageView repeatView = findViewById(R.id.indicator_repeat);
    if (repeatView != null)
      repeatView.setColorFilter(this.secondaryColor, PorterDuff.Mode.SRC_IN);
    TextView totalTimeLabel = findViewById(R.id.time_total);
    if (totalTimeLabel != null)
      totalTimeLabel.setTextColor(this.primaryColor);
  }

  /**
   * position is the track's list position; ringtoneType is a RingtoneManager type: TYPE_RINGTONE,
   * TYPE_NOTIFICATION or TYPE_ALARM.
   */
  private void setRingtone(int position, int ringtoneType)
  {
    // Checks run in order: external storage mounted, playlist present, valid index, not a live
    // stream, and telephony for TYPE_RINGTONE only.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      // Each failed check ends with a long toast naming the reason; the tone type in those
      // messages comes from getRingtoneTypeName.
      if (this.playlist != null)
      {
        AudioItem localAudioItem;
        if (this.playlist.isValidIndex(position))
          localAudioItem = this.playlist.getItem(position);
        else
          localAudioItem = null;
        if (localAudioItem != null)
        {
          if (localAudioItem.trackType.isStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
          }
          // Notification and alarm sounds are still allowed on a device without a phone radio.
          if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
          }
          // SetRingtoneService does the work, given the item, the playlist's asset folder and the
          // type; its RINGTONE_SET or ERROR broadcast goes to SetRingtoneReceiver.
          Intent localIntent = new Intent(this, SetRingtoneService.class);
          localIntent.putExtra("com.example.audioapp.SetRingtoneService.AUDIO_ITEM", localAudioItem);
          localIntent.putExtra("com.example.audioapp.SetRingtoneService.AUDIO_FOLDER", this.playlist.assetFolder);
          localIntent.putExtra("com.example.audioapp.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
          startService(localIntent);
          return;
        }
        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        return;
      }
      Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      return;
    }
    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
  }

  private void setTotalTimeText(String paramString)
  {
    if (this.totalTimeView == null)
      this.totalTimeView = findViewById(R.id.time_total);
    if (this.totalTimeView != null)
      this.totalTimeView.setText(paramString);
  }

  private void playTrack(int paramInt)
  {
    // The index is set on the local playlist first, even if nothing plays because the adapter has
    // no such row or no service is bound. recyclerView must already be set.
    if (this.playlist != null)
      this.playlist.setCurrentIndex(paramInt);
    AudioListAdapter localAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
    if (((localAdapter != null ? localAdapter.getItem(paramInt) : null) != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.activePlayerType = 0;
      this.audioService.setPlayWhenReady(false);
      // The play intent carries TRACK_INDEX through startService, and the same intent binds when
      // no connection exists yet, so onServiceConnected refreshes the UI; when already bound the
      // UI is refreshed here.
      Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      localIntent.putExtra("com.example.audioapp.extra.TRACK_INDEX", paramInt);
      startService(localIntent);
      // Dropping the cached title view makes updatePlaybackUi treat the title as stale and reload
      // it from the service's now playing text.
      this.trackTitleView = null;
      if (!this.serviceBound)
      {
        this.bindRequested = true;
        bindService(localIntent, this.playerConnection, BIND_AUTO_CREATE);
        return;
      }
      updatePlaybackUi();
    }
  }

  private void setCurrentTimeText(String paramString)
  {
    if (this.currentTimeView == null)
      this.currentTimeView = findViewById(R.id.time_current);
    if (this.currentTimeView != null)
      this.currentTimeView.setText(paramString);
  }

  private static String getAnalyticsEventCategory()
  {
    // Always returns audio_event.
    return "Audio".toLowerCase() + "_event";
  }

  /**
   * Only RingtoneManager types TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; any
   * other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int paramInt)
  {
    int i;
    if (paramInt != RingtoneManager.TYPE_ALARM)
    {
      switch (paramInt)
      {
      case RingtoneManager.TYPE_RINGTONE:
        i = R.string.ringtone;
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        i = R.string.notification_sound;
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + paramInt);
      }
    }
    else
    {
      i = R.string.alarm_sound;
    }
    return getString(i);
  }

  private void setTrackTitle(String paramString)
  {
    // statusText is updated even when no title view exists, so saved state keeps the latest text.
    this.statusText = paramString;
    if (this.trackTitleView == null)
      this.trackTitleView = findViewById(R.id.track_title);
    if (this.trackTitleView != null)
      this.trackTitleView.setText(paramString);
  }

  private void expandPlaylist()
  {
    // An empty expander shell carrying the stored modes and this class's name is registered as the
    // manager's current playlist, then EXPAND is sent with the four resource array ids. The
    // refresh spinner runs until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast stops it.
    Intent localIntent = new Intent("com.example.audioapp.Audio475407.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio475407_PlaylistManager.class);
    Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
    localPlaylistExpander.name = "Audio475407/playlist_905626_702461_475407";
    localPlaylistExpander.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
    localPlaylistExpander.shuffleMode = getShuffleMode();
    localPlaylistExpander.repeatMode = getRepeatMode();
    localPlaylistExpander.ownerClassName = getClass().getName();
    Audio475407_PlaylistManager.setCurrentPlaylist(localPlaylistExpander.build());
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.FILES_RES_ID", R.array.Audio475407_track_files);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio475407_track_titles);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio475407_track_descriptions);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio475407_track_types);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio475407_playlist.json");
    // The manager is asked to save the expanded result, under the same file name loadPlaylist
    // uses.
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent);
    startRefreshAnimation();
  }

  private void refreshAdapter()
  {
    // The adapter is created once; later calls only swap its playlist.
    if (this.recyclerView == null)
      return;
    if (this.recyclerView.getAdapter() == null)
    {
      this.recyclerView.setAdapter(new AudioListAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audio475407));
    }
    else
    {
      AudioListAdapter localAdapter = (AudioListAdapter)this.recyclerView.getAdapter();
      if (localAdapter != null)
        localAdapter.setPlaylist(this.playlist);
    }
    // getPreferences is this activity's private file, separate from the shared audio preferences;
    // listIndex is the first fully visible row saved by savePlaybackState.
    SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
    if (localSharedPreferences != null)
    {
      int i = localSharedPreferences.getInt("listIndex", 0);
      if (this.layoutManager != null)
        this.layoutManager.scrollToPosition(i);
    }
    // Autoplay starts only when the service is stopped, or paused on a different playlist, so
    // returning to a screen whose playlist is playing or paused does not restart it. autoPlayTrack
    // is reset even when nothing is played.
    if ((this.playlist != null) && (this.audioService != null))
    {
      if (this.autoPlayTrack >= 0)
      {
        boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist)))
          playTrack(this.autoPlayTrack);
        this.autoPlayTrack = -1;
      }
      else
      {
        if (!this.pendingAutoPlay)
          return;
        boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist)))
          playTrack(0);
      }
      this.pendingAutoPlay = false;
    }
  }

  private SharedPreferences getAudioPreferences()
  {
    // Shared file for the shuffle and repeat modes, separate from the per-activity preferences
    // used for the list position.
    return getSharedPreferences("com.example.audioapp.AudioActivity", MODE_PRIVATE);
  }

  private Playlist.RepeatMode getRepeatMode()
  {
    // Reads REPEAT_MODE, defaulting to OFF. valueOf never returns null, so the fallback to the
    // playlist, then the service, then OFF applies only when getSharedPreferences returns null; an
    // unknown stored name makes valueOf throw IllegalArgumentException.
    SharedPreferences localSharedPreferences = getAudioPreferences();
    Playlist.RepeatMode localRepeatMode;
    if (localSharedPreferences != null)
      localRepeatMode = Playlist.RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
    else
      localRepeatMode = null;
    if (localRepeatMode == null)
    {
      if (this.playlist != null)
        return this.playlist.repeatMode;
      if (this.audioService != null)
        return this.audioService.getRepeatMode();
      localRepeatMode = Playlist.RepeatMode.OFF;
    }
    return localRepeatMode;
  }

  private Playlist.ShuffleMode getShuffleMode()
  {
    // Same lookup as getRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
    SharedPreferences localSharedPreferences = getAudioPreferences();
    Playlist.ShuffleMode localShuffleMode;
    if (localSharedPreferences != null)
      localShuffleMode = Playlist.ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
    else
      localShuffleMode = null;
    if (localShuffleMode == null)
    {
      if (this.playlist != null)
        return this.playlist.shuffleMode;
      if (this.audioService != null)
        return this.audioService.getShuffleMode();
      localShuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
    }
    return localShuffleMode;
  }

  private void savePlaybackState()
  {
    // Needs a layout manager. When no row is fully visible, -1 becomes 0 so refreshAdapter scrolls
    // to the top. The player state and current track are written only when a playlist exists.
    if (this.layoutManager != null)
    {
      int i = this.layoutManager.findFirstCompletelyVisibleItemPosition();
      if (i == -1)
        i = 0;
      SharedPreferences localSharedPreferences = getPreferences(MODE_PRIVATE);
      if (localSharedPreferences != null)
      {
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        if (localEditor != null)
        {
          localEditor.putInt("listIndex", i);
          if (this.playlist != null)
          {
            localEditor.putString("playerState", this.playlist.playerState.name());
            localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
          }
          localEditor.commit();
        }
      }
    }
  }

  private boolean isServicePlaylist()
  {
    // Gate for most UI updates: true only when the service exists, this screen has a playlist, and
    // it matches the service's playlist.
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  private boolean canWriteSettings()
  {
    // Before API 23 (M) WRITE_SETTINGS is granted at install time, so no runtime check is needed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return Settings.System.canWrite(this);
    return true;
  }

  private boolean hasTelephony()
  {
    // phone is the name behind Context.TELEPHONY_SERVICE.
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    // A missing TelephonyManager counts as having telephony. PHONE_TYPE_NONE is a device without a
    // phone radio.
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  private void startRefreshAnimation()
  {
    boolean bool;
    if (this.refreshMenuItem != null)
    {
      // The refresh item's action view is replaced with a ProgressBar, so the spinner takes the
      // icon's place.
      MenuItemCompat.setActionView(this.refreshMenuItem, new ProgressBar(this));
      bool = false;
    }
    else
    {
      // The menu item is not ready yet; start once the options menu is created.
      bool = true;
    }
    this.progressWhenReady = bool;
  }

  private void resetProgress()
  {
    // Finds the seek bar again if onStop dropped it, then resets progress to 0 and the elapsed
    // time to 0:00.
    if (this.seekBar == null)
      this.seekBar = findViewById(R.id.seekbar);
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setCurrentTimeText("0:00");
  }

  private void stopRefreshAnimation()
  {
    // A null action view puts the normal refresh icon back; the deferred start flag is cleared
    // too, so onCreateOptionsMenu does not restart the spinner.
    if (this.refreshMenuItem != null)
      MenuItemCompat.setActionView(this.refreshMenuItem, null);
    this.progressWhenReady = false;
  }

  private void updatePlaybackUi()
  {
    // The seek bar is looked up on every call, and nothing at all is updated when it is missing.
    // If the service plays this playlist, the bar is enabled and filled from the service;
    // otherwise bar, buttons, times and title go to the idle state.
    this.seekBar = findViewById(R.id.seekbar);
    if (this.seekBar != null)
    {
      if ((this.audioService != null) && (isServicePlaylist()))
      {
        this.seekBar.setEnabled(true);
        // Before the service is prepared, only the progress is zeroed; the maximum, title and
        // times keep what they showed.
        if (this.audioService.isPrepared())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          // The title is reloaded from the service only when the cached view is gone, no status
          // text exists, or it shows no_track, so text set by a NOW_PLAYING_TEXT_CHANGED broadcast
          // is kept.
          if ((this.trackTitleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track))))
            setTrackTitle(this.audioService.getNowPlayingText());
          int i = this.audioService.getCurrentPosition();
          String str;
          if (i != -1)
          {
            this.seekBar.setProgress(i);
            str = DurationFormatter.format(i);
          }
          else
          {
            this.seekBar.setProgress(0);
            str = "0:00";
          }
          setCurrentTimeText(str);
          int j = this.audioService.getDuration();
          setTotalTimeText(j != -1 ? DurationFormatter.format(j) : "0:00");
          // The progress loop is started only while playing; progressRunnable stops itself when
          // playback stops.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.progressRunnable, 1000L);
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        // A new listener replaces the earlier one on each call.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          @Override
          public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
          {
            // Only drags by the user act; the service seeks only if it still plays this playlist,
            // but the time text follows the thumb in both cases.
            if ((paramBoolean) && (Audio475407.this.audioService != null))
            {
              if (Audio475407.this.isServicePlaylist())
                Audio475407.this.audioService.seekTo(paramInt);
              Audio475407.this.setCurrentTimeText(Audio475407.formatTime(paramInt));
            }
          }

          @Override
          public final void onStartTrackingTouch(SeekBar paramSeekBar)
          {
          }

          @Override
          public final void onStopTrackingTouch(SeekBar paramSeekBar)
          {
          }
        });
        updatePlayPauseButtons(this.audioService.isPlaying());
        return;
      }
      this.seekBar.setEnabled(false);
      this.seekBar.setProgress(0);
      updatePlayPauseButtons(false);
      setCurrentTimeText("0:00");
      setTotalTimeText("0:00");
      setTrackTitle(getString(R.string.no_track));
      stopBlinking();
      // The list is redrawn as well, which needs recyclerView, set in onCreate.
      RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
      if (localAdapter != null)
        localAdapter.notifyDataSetChanged();
    }
  }

  private void savePlaylist()
  {
    // this.playlist is published as the manager's current playlist before SAVE is sent, under the
    // same file name loadPlaylist uses; the PLAYLIST_SAVED reply needs no action.
    Intent localIntent = new Intent("com.example.audioapp.Audio475407.PlaylistManager.action.SAVE", null, this, Audio475407_PlaylistManager.class);
    localIntent.putExtra("com.example.audioapp.PlaylistManager.extra.FILENAME", "Audio475407_playlist.json");
    Audio475407_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  private void startBlinking()
  {
    if (this.blinkHelper != null)
      this.blinkHelper.start();
  }

  private void stopBlinking()
  {
    // Needs the time view; the text is forced VISIBLE because the blinker could have stopped
    // during a hidden phase.
    if ((this.blinkHelper != null) && (this.currentTimeView != null))
    {
      this.blinkHelper.stop();
      this.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  private void updateModeIndicators()
  {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  @Override
  public final void onTrackSelected(int paramInt)
  {
    // Negative positions are ignored; any other position starts that track through playTrack.
    if (paramInt < 0)
      return;
    playTrack(paramInt);
    getAnalyticsEventCategory();
    getActivityTitleForAnalytics();
  }

  @Override
  public final void populateContextMenu(ContextMenu paramContextMenu, int paramInt)
  {
    // Each entry's item id is the row position and its group id picks the action, which
    // onContextItemSelected reads back. Nothing is added for an invalid position.
    if ((this.playlist != null) && (this.playlist.isValidIndex(paramInt)))
    {
      AudioItem localAudioItem = this.playlist.getItem(paramInt);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.title);
        // Track info, group 6, is offered only when the row has an item.
        paramContextMenu.add(6, paramInt, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs telephony, the same test setRingtone makes for
      // TYPE_RINGTONE.
      if ((this.ringtoneEnabled) && (hasTelephony()))
        paramContextMenu.add(1, paramInt, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationSoundEnabled)
        paramContextMenu.add(2, paramInt, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmSoundEnabled)
        paramContextMenu.add(3, paramInt, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareEnabled)
        paramContextMenu.add(4, paramInt, 0, R.string.audio_context_menu_share);
      // Groups 11 to 19 are offered under the conditions onContextItemSelected checks; 15 does what
      // 14 does. The download entries also follow the bound cache service: download without a
      // downloaded copy, cancel while pending, delete with a copy.
      boolean isDownloaded = (localAudioItem != null) && (this.audioCacheService != null) && (this.audioCacheService.isCached(localAudioItem.uri));
      if ((localAudioItem != null) && (localAudioItem.isDownloadable()) && (!localAudioItem.trackType.isStream()) && (!isDownloaded))
      {
        paramContextMenu.add(11, paramInt, 0, R.string.audio_context_menu_download_and_play);
        paramContextMenu.add(12, paramInt, 0, R.string.audio_context_menu_download);
      }
      if ((localAudioItem != null) && (this.audioCacheService != null) && (this.audioCacheService.isPending(localAudioItem.uri)))
        paramContextMenu.add(13, paramInt, 0, R.string.audio_context_menu_cancel_download);
      paramContextMenu.add(14, paramInt, 0, R.string.audio_context_menu_play);
      // Pause and stop appear only for the row that is the current track of the service's
      // playlist, the same test the handlers for groups 16 and 17 make.
      boolean isServiceCurrent = (this.audioService != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrent(paramInt));
      if (isServiceCurrent)
      {
        paramContextMenu.add(16, paramInt, 0, R.string.audio_context_menu_pause);
        paramContextMenu.add(17, paramInt, 0, R.string.audio_context_menu_stop);
      }
      // Restart needs a service and is offered for the current row, or for any row while the cache
      // service is bound, where it resets stored progress.
      if ((this.audioService != null) && ((isServiceCurrent) || (this.audioCacheService != null)))
        paramContextMenu.add(18, paramInt, 0, R.string.audio_context_menu_restart);
      if (isDownloaded)
        paramContextMenu.add(19, paramInt, 0, R.string.audio_context_menu_delete);
    }
  }

  @Override
  protected String getActivityTitleForAnalytics()
  {
    return getString(R.string.Audio475407_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics()
  {
    return "Audio";
  }

  @Override
  protected boolean getHandleCustomWindowColor()
  {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray()
  {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity()
  {
    return false;
  }

  @Override
  protected boolean isParentReachable()
  {
    return parentChecker.isReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled()
  {
    return true;
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    // Request code 50 is the one requestWriteSettingsPermission uses for the settings screen. If
    // writing is now allowed and a request is pending, the storage step runs with the saved code
    // and position; otherwise the pending request is dropped.
    if (paramInt1 == 50)
    {
      if (canWriteSettings())
      {
        if ((this.permissionRequestCode != -1) && (this.pendingTrackPosition != -1))
          checkStoragePermissionAndSet(this.permissionRequestCode, this.pendingTrackPosition);
      }
      else
      {
        this.permissionRequestCode = -1;
        this.pendingTrackPosition = -1;
      }
    }
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
  }

  @Override
  public void onClick(View paramView)
  {
    if (paramView != null)
    {
      int i = paramView.getId();
      // Play hands this playlist to the service and starts its current track, or index 0 without a
      // playlist; without a bound service the tap does nothing.
      if (i == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.activePlayerType = 0;
          Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          localIntent.putExtra("com.example.audioapp.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          localIntent.putExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
          startService(localIntent);
          getAnalyticsEventCategory();
          getActivityTitleForAnalytics();
        }
      }
      else if (i == R.id.pause)
      {
        if (this.audioService != null)
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
      }
      else if (i == R.id.stop)
      {
        if (this.audioService != null)
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      else if (i == R.id.prev)
      {
        // When the service plays this playlist it moves to the previous track; otherwise only the
        // local cursor moves and the list is redrawn, without starting playback. Next below
        // follows the same rule.
        if (isServicePlaylist())
        {
          startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
          return;
        }
        if (this.playlist != null)
        {
          this.playlist.previous();
          RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
          if (localAdapter != null)
            localAdapter.notifyDataSetChanged();
          return;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (i == R.id.next)
      {
        if (isServicePlaylist())
        {
          startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
          return;
        }
        if (this.playlist != null)
        {
          this.playlist.next(Playlist.Trigger.MANUAL);
          RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
          if (localAdapter != null)
            localAdapter.notifyDataSetChanged();
          return;
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
      else if (i == R.id.indicator_shuffle)
      {
        // Shuffle toggles between the two modes, with a toast naming the new state.
        if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
        {
          setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          return;
        }
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (i == R.id.indicator_repeat)
      {
        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; for example a tap while
        // ONE_TRACK is stored selects ALL_TRACKS and shows repeating_all_songs.
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        switch (localRepeatMode)
        {
        case OFF:
          setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem paramMenuItem)
  {
    // The item id is the row position set by populateContextMenu; -1 goes to the superclass.
    int i = paramMenuItem.getItemId();
    if (i != -1)
    {
      int j = paramMenuItem.getGroupId();
      if (j != 6)
      {
        Intent localIntent = null;
        switch (j)
        {
        // Tone entries need the write-settings permission first, then storage; each step keeps the
        // code and position so the next step and the permission callbacks can pick them up. A
        // disabled entry falls out of the switch and still returns true.
        case 1:
          if (this.ringtoneEnabled)
          {
            if (canWriteSettings())
            {
              checkStoragePermissionAndSet(1, i);
              return true;
            }
            requestWriteSettingsPermission(1, i);
            return true;
          }
          break;
        case 2:
          if (this.notificationSoundEnabled)
          {
            if (canWriteSettings())
            {
              checkStoragePermissionAndSet(2, i);
              return true;
            }
            requestWriteSettingsPermission(2, i);
            return true;
          }
          break;
        case 3:
          if (this.alarmSoundEnabled)
          {
            if (canWriteSettings())
            {
              checkStoragePermissionAndSet(3, i);
              return true;
            }
            requestWriteSettingsPermission(3, i);
            return true;
          }
          break;
        case 4:
          if (this.shareEnabled)
          {
            if (this.playlist != null)
            {
              AudioItem localAudioItem = this.playlist.getItem(i);
              if (localAudioItem != null)
              {
                String str1 = buildTrackDescription(localAudioItem);
                // An empty description falls back to listening_to with the app name for stationId.
                String str2 = str1.length() == 0 ? getString(R.string.listening_to, AppInfo.getName(this, this.stationId)) : str1;
                localIntent = new Intent("android.intent.action.SEND");
                localIntent.setType("text/plain");
                localIntent.putExtra("android.intent.extra.TEXT", str2);
              }
              else
              {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else
            {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (localIntent != null)
            {
              startActivity(localIntent);
              return true;
            }
          }
          break;
        default:
          switch (j)
          {
          case 11:
            if (this.playlist != null)
            {
              AudioItem localAudioItem = this.playlist.getItem(i);
              if ((localAudioItem != null) && (localAudioItem.isDownloadable()) && (!localAudioItem.trackType.isStream()))
              {
                // A fresh id from UniqueIds for each PendingIntent keeps it from being matched
                // with an earlier one, since the system reuses a PendingIntent when the intent and
                // request code match, without comparing extras.
                int k = UniqueIds.next();
                Playlist localPlaylist = this.playlist;
                String str3 = localAudioItem.title;
                // The play intent targets AudioService with the track index, player type 0,
                // playlist id, the manager's prefix, the title when non-empty, and a PendingIntent
                // for a load of the saved playlist file; wrapped as a PendingIntent, it becomes
                // the cache service's autoplay intent.
                Intent localPlayIntent = new Intent("com.example.audioapp.audio.action.PLAY", null, this, AudioService.class);
                localPlayIntent.putExtra("com.example.audioapp.extra.TRACK_INDEX", i);
                localPlayIntent.putExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
                if (localPlaylist != null)
                  localPlayIntent.putExtra("com.example.audioapp.extra.PLAYLIST_ID", localPlaylist.id);
                localPlayIntent.putExtra("com.example.audioapp.extra.PLAYLIST_MANAGER_PREFIX", Audio475407_PlaylistManager.getPrefix());
                if ((str3 != null) && (!str3.isEmpty()))
                  localPlayIntent.putExtra("com.example.audioapp.extra.TITLE", str3);
                Intent localLoadIntent = Audio475407_PlaylistManager.createLoadIntent(this, "Audio475407_playlist.json");
                localPlayIntent.putExtra("com.example.audioapp.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, UniqueIds.next(), localLoadIntent, 0));
                PendingIntent localPendingIntent = PendingIntent.getService(this, k, localPlayIntent, 0);
                if (localPendingIntent != null)
                {
                  // Download the track and start playing it once it is cached.
                  if (this.audioCacheService != null)
                  {
                    this.audioCacheService.startDownload(localAudioItem.uri, false, true, localPendingIntent);
                    break;
                  }
                  // Without a bound cache service, the download is started by intent, with
                  // AUTOPLAY and the same PendingIntent as extras.
                  Intent localDownloadIntent = new Intent("com.example.audioapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  localDownloadIntent.putExtra("com.example.audioapp.extra.FROM_URI", localAudioItem.uri);
                  localDownloadIntent.putExtra("com.example.audioapp.extra.AUTOPLAY", true);
                  localDownloadIntent.putExtra("com.example.audioapp.extra.AUTOPLAY_INTENT", localPendingIntent);
                  startService(localDownloadIntent);
                  break;
                }
                // With no PendingIntent, no download is started and the user sees a toast.
                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                return true;
              }
            }
            return true;
          case 12:
            if (this.playlist != null)
            {
              AudioItem localAudioItem = this.playlist.getItem(i);
              if ((localAudioItem != null) && (localAudioItem.isDownloadable()) && (!localAudioItem.trackType.isStream()))
              {
                // Download only: through the bound service when available, otherwise by a DOWNLOAD
                // intent with AUTOPLAY false.
                if (this.audioCacheService != null)
                {
                  this.audioCacheService.download(localAudioItem.uri);
                  return true;
                }
                Intent localDownloadIntent = new Intent("com.example.audioapp.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                localDownloadIntent.putExtra("com.example.audioapp.extra.FROM_URI", localAudioItem.uri);
                localDownloadIntent.putExtra("com.example.audioapp.extra.AUTOPLAY", false);
                startService(localDownloadIntent);
                return true;
              }
            }
            return true;
          case 13:
            // Cancelling needs the bound cache service; there is no intent fallback.
            if ((this.playlist != null) && (this.audioCacheService != null))
            {
              AudioItem localAudioItem = this.playlist.getItem(i);
              if (localAudioItem != null)
              {
                this.audioCacheService.cancelDownload(localAudioItem.uri);
                return true;
              }
            }
            return true;
          case 14:
          case 15:
            // Play, for groups 14 and 15, and a started download-and-play are the paths that reach
            // the analytics calls below.
            playTrack(i);
            break;
          case 16:
            // Pause and stop repeat populateContextMenu's checks, so the action applies only if
            // that row is still the service's current track; otherwise nothing happens.
            if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrent(i)))
            {
              this.audioService.activePlayerType = 0;
              this.audioService.setPlayWhenReady(false);
              startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
              return true;
            }
            return true;
          case 17:
            if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrent(i)))
            {
              this.audioService.activePlayerType = 0;
              this.audioService.setPlayWhenReady(false);
              startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
              return true;
            }
            return true;
          case 18:
            if ((this.audioService != null) && (this.playlist != null))
            {
              boolean changed = false;
              // On the current row, restart rewinds the player to 0 and also zeroes the stored
              // progress when the cache service is bound; on any other row only the stored
              // progress is zeroed, which needs the cache service. The list is redrawn only when
              // something changed.
              if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrent(i)))
              {
                this.audioService.activePlayerType = 0;
                this.audioService.setPlayWhenReady(false);
                this.audioService.seekTo(0);
                if (this.audioCacheService != null)
                  this.audioCacheService.setItemProgress(this.playlist.getTrackUri(i), 0);
                changed = true;
              }
              else if (this.audioCacheService != null)
              {
                this.audioCacheService.setItemProgress(this.playlist.getTrackUri(i), 0);
                changed = true;
              }
              if (changed)
              {
                RecyclerView.Adapter localAdapter = this.recyclerView.getAdapter();
                if (localAdapter != null)
                {
                  localAdapter.notifyDataSetChanged();
                  return true;
                }
              }
            }
            return true;
          case 19:
            if (this.playlist != null)
            {
              AudioItem localAudioItem = this.playlist.getItem(i);
              if (localAudioItem != null)
              {
                // Delete through the bound service, or by a DELETE intent when it is not bound.
                if (this.audioCacheService != null)
                {
                  this.audioCacheService.deleteCache(localAudioItem.uri);
                  return true;
                }
                Intent localDeleteIntent = new Intent("com.example.audioapp.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                localDeleteIntent.putExtra("com.example.audioapp.extra.FROM_URI", localAudioItem.uri);
                startService(localDeleteIntent);
                return true;
              }
            }
            return true;
          default:
            return super.onContextItemSelected(paramMenuItem);
          }
          // Reached only after a break from the inner switch.
          getAnalyticsEventCategory();
          getActivityTitleForAnalytics();
          return true;
        }
      }
      else if (this.playlist != null)
      {
        // Group 6, track info: the item is stored and progress dialog 3 is shown, and
        // onPrepareDialog then starts the fetch.
        AudioItem localAudioItem = this.playlist.getItem(i);
        if (localAudioItem != null)
        {
          localAudioItem.trackType.isStream();
          this.trackInfoItem = localAudioItem;
          showDialog(3);
        }
      }
      return true;
    }
    return super.onContextItemSelected(paramMenuItem);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The playlist ends up from one of three sources: built at once from resource arrays, loaded
    // from the saved file by the playlist manager, or delivered later by a manager already busy
    // loading or expanding.
    super.onCreate(paramBundle);
    this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    setToolbarTitle(R.string.Audio475407_activity_title);
    // The music controls are inflated from a stub; if inflation returns null, the stub is hidden.
    ViewStub localViewStub = findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated layout keeps its own root id.
      localViewStub.setInflatedId(View.NO_ID);
      if (localViewStub.inflate() == null)
        localViewStub.setVisibility(View.GONE);
    }
    // Click listeners are attached to each control that the layout contains.
    if (this.playButton == null)
      this.playButton = findViewById(R.id.play);
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = findViewById(R.id.pause);
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton prevButton = findViewById(R.id.prev);
    if (prevButton != null)
      prevButton.setOnClickListener(this);
    ImageButton nextButton = findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    ImageButton shuffleButton = findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
      shuffleButton.setOnClickListener(this);
    ImageButton repeatButton = findViewById(R.id.indicator_repeat);
    if (repeatButton != null)
      repeatButton.setOnClickListener(this);
    // recyclerView must exist in the layout; it is used without a null test here and in several
    // later methods.
    this.recyclerView = findViewById(R.id.recycler);
    this.recyclerView.setHasFixedSize(true);
    this.layoutManager = new LinearLayoutManager(this);
    this.recyclerView.setLayoutManager(this.layoutManager);
    if (this.stationId == -1)
      this.stationId = AppInfo.getDefaultId(this);
    boolean restoringTrackInfo;
    if (paramBundle != null)
    {
      restoringTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.showingTrackInfo = restoringTrackInfo;
      this.lastBadHtml = paramBundle.getString("LastBad7Html");
      this.trackInfoItem = paramBundle.getParcelable("GettingTrackInfo");
      // A pending track info item counts as restoring track info, even if the dialog was not
      // showing.
      if (this.trackInfoItem != null)
        restoringTrackInfo = true;
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.progressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    Intent localIntent = getIntent();
    if (localIntent != null)
    {
      // AutoPlayTrack is read on every creation, including recreation, and is -1 when absent.
      this.autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
      localIntent.getBooleanExtra("fromNotification", false);
    }
    this.pendingAutoPlay = false;
    // When the manager is idle, an expandable playlist is loaded from its saved file, and any
    // other is built from the resource arrays now.
    if (!Audio475407_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio475407_track_types, R.array.Audio475407_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // Max age passed to the loader is DAY_IN_MILLIS (86400000 ms) on a normal
        // start, and 0 when track info is showing or being restored.
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
      }
      else
      {
        Playlist.PlaylistExpander localPlaylistExpander = new Playlist.PlaylistExpander(this);
        localPlaylistExpander.name = "Audio475407/playlist_905626_702461_475407";
        // Non-expandable tracks are built synchronously from the four resource arrays with the
        // stored modes, then shown at once.
        Playlist.PlaylistExpander localPlaylistExpander2 = localPlaylistExpander.addTracks(this, R.array.Audio475407_track_files, R.array.Audio475407_track_titles, R.array.Audio475407_track_descriptions, R.array.Audio475407_track_types);
        localPlaylistExpander2.advanceMode = Playlist.AdvanceMode.AUTOMATIC;
        localPlaylistExpander2.shuffleMode = getShuffleMode();
        localPlaylistExpander2.repeatMode = getRepeatMode();
        localPlaylistExpander2.ownerClassName = getClass().getName();
        this.playlist = localPlaylistExpander2.build();
        refreshAdapter();
      }
    }
    else
    {
      // When the manager is busy, a restored instance keeps its saved flags, a fresh start
      // computes them, and the spinner resumes if an expansion is running; the playlist arrives
      // later by broadcast.
      if (paramBundle == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio475407_track_types, R.array.Audio475407_track_files);
      if (Audio475407_PlaylistManager.isExpanding(this))
        startRefreshAnimation();
    }
    // The volume keys control music volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null)
      this.screenRotation = localDisplay.getRotation();
    // Theme colours are applied now; onToolbarSwatchReady may replace them later.
    applyToolbarColors(-1);
  }

  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    // Dialog 2 shows track info, and dialog 3 is the progress shown while that info is fetched.
    switch (paramInt)
    {
    case 2:
      // A new view is inflated for each built dialog and kept in trackInfoView, where
      // onPrepareDialog and onSaveInstanceState look up its rows and scroll position.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      return new AlertDialog.Builder(this).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        @Override
        public final void onClick(DialogInterface paramDialogInterface, int paramInt)
        {
          Audio475407.this.showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface paramDialogInterface)
        {
          Audio475407.this.showingTrackInfo = false;
        }
      }).create();
    case 3:
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      // Cancelling the progress dialog cancels the fetch with interruption and removes the dialog,
      // so it is built again next time.
      localProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public final void onCancel(DialogInterface paramDialogInterface)
        {
          if (Audio475407.this.trackInfoTask != null)
          {
            Audio475407.this.trackInfoTask.cancel(true);
            Audio475407.this.trackInfoTask = null;
            Audio475407.this.trackInfoItem = null;
            Audio475407.this.removeDialog(3);
          }
        }
      });
      return localProgressDialog;
    default:
      return super.onCreateDialog(paramInt);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    // The share action is kept or removed by shareMenuShown, the refresh action by
    // needRefreshAction.
    if (this.shareMenuShown)
    {
      MenuItem localMenuItem = paramMenu.findItem(R.id.share);
      if (localMenuItem != null)
      {
        // Always shown as an action, so share stays in the action bar.
        localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (localMenuItem != null)
        {
          localMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          localMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    if (this.needRefreshAction)
    {
      // The refresh item is kept so the spinner can be attached to it; a spinner requested before
      // this point starts now.
      this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
      if (this.progressWhenReady)
        startRefreshAnimation();
    }
    else
    {
      this.refreshMenuItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(localMenuInflater, paramMenu, false);
  }

  @Override
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdManager.loadContentAd(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  protected void onDestroy()
  {
    // A running fetch is cancelled and the service reference dropped; unbinding happens in onStop.
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean handled;
    switch (paramMenuItem.getItemId())
    {
    case R.id.goto_current_track:
      // Always answers with the no_current_track toast.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    case R.id.refresh:
      // Refresh saves the list position and state first, then rebuilds the playlist through the
      // manager.
      savePlaybackState();
      expandPlaylist();
      getAnalyticsEventCategory();
      getActivityTitleForAnalytics();
      handled = true;
      break;
    case R.id.repeat_mode_all:
      // Repeat menu items need a playlist; without one they go to the superclass.
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.share:
      // Share text: a prepared service gives listening_to of its now playing text, unless that is
      // no_track, plus a remote item's uri after a space; otherwise buildTrackDescription
      // describes this screen's current item; with nothing found, listening_to uses the app name.
      String str = "";
      if ((this.audioService != null) && (this.audioService.isPrepared()))
      {
        String str1 = this.audioService.getNowPlayingText();
        if ((str1 != null) && (str1.length() > 0) && (!str1.equals(getString(R.string.no_track))))
          str = getString(R.string.listening_to, str1);
        AudioItem localAudioItem = this.audioService.getCurrentItem();
        if ((localAudioItem != null) && (localAudioItem.hasRemoteUri()))
        {
          if (str.length() > 0)
            str = str + " ";
          str = str + localAudioItem.uri;
        }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
        str = buildTrackDescription(this.playlist.getCurrentItem());
      }
      String str2 = str.length() == 0 ? getString(R.string.listening_to, AppInfo.getName(this, this.stationId)) : str;
      Intent localIntent = new Intent("android.intent.action.SEND");
      localIntent.setType("text/plain");
      localIntent.putExtra("android.intent.extra.TEXT", str2);
      startActivity(localIntent);
      handled = true;
      break;
    case R.id.shuffle_mode_off:
      // Shuffle menu items apply the mode without a toast and then also go to the superclass,
      // since handled stays false.
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.shuffle_mode_on:
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.stop:
      // Stop sends the service's stop action when a service is bound.
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    if (!handled)
      return super.onOptionsItemSelected(paramMenuItem);
    return true;
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // The list position is saved on every pause so refreshAdapter can scroll back to it.
    savePlaybackState();
    this.configRetained = false;
  }

  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    if (paramInt == 2)
    {
      // Dialog 2 is filled from the trackInfo fields; nothing changes unless showingTrackInfo is
      // set and the view exists.
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
          localTextView1.setText((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0) ? this.trackInfoTitle : getString(R.string.track_has_no_title));
        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView2 = this.trackInfoView.findViewById(R.id.artist_text);
        // Each field drives three views: heading, divider line and text. They are VISIBLE when the
        // text is non-empty and GONE otherwise, so empty fields take no space.
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localTextView2 != null)
          {
            localTextView2.setText(this.trackInfoArtist);
            localTextView2.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView1 != null)
            localView1.setVisibility(View.GONE);
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localTextView2 != null)
            localTextView2.setVisibility(View.GONE);
        }
        View localView3 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView4 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView3 = this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView3 != null)
            localView3.setVisibility(View.VISIBLE);
          if (localView4 != null)
            localView4.setVisibility(View.VISIBLE);
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoAlbum);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView3 != null)
            localView3.setVisibility(View.GONE);
          if (localView4 != null)
            localView4.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        }
        View localView5 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView4 = this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localTextView4 != null)
          {
            localTextView4.setText(this.trackInfoYear);
            localTextView4.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localTextView4 != null)
            localTextView4.setVisibility(View.GONE);
        }
        View localView7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView5 = this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView7 != null)
            localView7.setVisibility(View.VISIBLE);
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localTextView5 != null)
          {
            localTextView5.setText(this.trackInfoShoutcast);
            localTextView5.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView7 != null)
            localView7.setVisibility(View.GONE);
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localTextView5 != null)
            localTextView5.setVisibility(View.GONE);
        }
        View localView9 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView10 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView6 = this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localView10 != null)
            localView10.setVisibility(View.VISIBLE);
          if (localTextView6 != null)
          {
            localTextView6.setText(this.trackInfoDescription);
            localTextView6.setVisibility(View.VISIBLE);
            // The scroll position is restored only when the description row is shown, since the
            // scroll view is looked up inside that branch.
            final ScrollView localScrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (localScrollView != null)
            {
              // Restore the scroll position saved with the instance state.
              localScrollView.post(new Runnable()
              {
                @Override
                public final void run()
                {
                  localScrollView.scrollTo(0, Audio475407.this.trackInfoScrollY);
                }
              });
            }
          }
        }
        else
        {
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localView10 != null)
            localView10.setVisibility(View.GONE);
          if (localTextView6 != null)
            localTextView6.setVisibility(View.GONE);
        }
      }
    }
    else if (paramInt == 3)
    {
      // Dialog 3 starts the fetch for trackInfoItem. Streams query their metadata unless the uri
      // equals lastBadHtml, when empty info is shown at once; assets are read from the app's
      // assets; anything else is fetched by uri.
      AudioItem localAudioItem = this.trackInfoItem;
      if (localAudioItem != null)
      {
        if (localAudioItem.trackType.isStream())
        {
          if (differsFromLastBad(localAudioItem.uri))
          {
            this.trackInfoItem = localAudioItem;
            Audio475407_StreamInfoListener localCallback = new Audio475407_StreamInfoListener(this, localAudioItem);
            ShoutcastMetadataTask localShoutcastTask = new ShoutcastMetadataTask(localCallback);
            this.trackInfoTask = localShoutcastTask;
            // Audio475407_StreamInfoListener is given this activity and the item to deliver the
            // result.
            localShoutcastTask.execute(new String[] { localAudioItem.uri });
            return;
          }
          showTrackInfo(localAudioItem, StreamMetadata.empty());
          return;
        }
        this.trackInfoItem = localAudioItem;
        Audio475407_TrackInfoCallback localCallback = new Audio475407_TrackInfoCallback(this, localAudioItem);
        if (localAudioItem.isAsset())
        {
          AssetMetadataTask localAssetTask = new AssetMetadataTask(localCallback);
          this.trackInfoTask = localAssetTask;
          try
          {
            String str1 = localAudioItem.uri;
            String str2 = this.playlist.assetFolder;
            // An asset folder prefixes the uri: folder tracks and uri a.mp3 open tracks/a.mp3; a
            // null or empty folder opens the uri as it is.
            String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
            localAssetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            return;
          }
          catch (IOException localIOException)
          {
            // If the asset cannot be opened, the request is cleared and
            // Audio475407_TrackInfoFallback is posted with the item instead.
            localIOException.printStackTrace();
            this.trackInfoTask = null;
            this.trackInfoItem = null;
            if (this.handler != null)
              this.handler.post(new Audio475407_TrackInfoFallback(this, localAudioItem));
            return;
          }
        }
        RemoteMetadataTask localRemoteTask = new RemoteMetadataTask(localCallback);
        this.trackInfoTask = localRemoteTask;
        localRemoteTask.execute(new String[] { localAudioItem.uri });
        return;
      }
      // With no item to fetch, Audio475407_TrackInfoFailure is posted on the handler.
      if (this.handler != null)
        this.handler.post(new Audio475407_TrackInfoFailure(this));
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // Checks the submenu entries that match the stored modes; any repeat mode other than ONE_TRACK
    // and ALL_TRACKS checks repeat_mode_off.
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu1 = localMenuItem1.getSubMenu();
      if (localSubMenu1 != null)
      {
        MenuItem localMenuItem2 = localSubMenu1.findItem(getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem2 != null)
          localMenuItem2.setChecked(true);
      }
    }
    MenuItem localMenuItem3 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem3 != null)
    {
      SubMenu localSubMenu2 = localMenuItem3.getSubMenu();
      if (localSubMenu2 != null)
      {
        Playlist.RepeatMode localRepeatMode = getRepeatMode();
        int i = R.id.repeat_mode_off;
        switch (localRepeatMode)
        {
        case ONE_TRACK:
          i = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          i = R.id.repeat_mode_all;
          break;
        default:
          break;
        }
        MenuItem localMenuItem4 = localSubMenu2.findItem(i);
        if (localMenuItem4 != null)
          localMenuItem4.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  @Override
  public void onRequestPermissionsResult(int paramInt, String[] paramArrayOfString, int[] paramArrayOfInt)
  {
    // Codes 1 to 3 are this screen's tone requests; the tone is set only on an explicit grant,
    // using the stored position. Both pending fields are cleared for every code, granted or not.
    switch (paramInt)
    {
    case 1:
      // An empty grantResults array means the request was interrupted; only an explicit grant
      // continues.
      if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(this.pendingTrackPosition, RingtoneManager.TYPE_RINGTONE);
      break;
    case 2:
      if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(this.pendingTrackPosition, RingtoneManager.TYPE_NOTIFICATION);
      break;
    case 3:
      if ((paramArrayOfInt.length > 0) && (paramArrayOfInt[0] == PackageManager.PERMISSION_GRANTED))
        setRingtone(this.pendingTrackPosition, RingtoneManager.TYPE_ALARM);
      break;
    default:
      super.onRequestPermissionsResult(paramInt, paramArrayOfString, paramArrayOfInt);
      break;
    }
    this.permissionRequestCode = -1;
    this.pendingTrackPosition = -1;
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Only expandable playlists are reconciled: an EXPANDED status expands again, a SAVED status
    // reloads with a one day max age, and any other status does nothing.
    if (this.playlistExpandable)
    {
      AdManager.resume();
      PlaylistStatus localPlaylistStatus = Audio475407_PlaylistManager.getStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
        return;
      }
      if (localPlaylistStatus == PlaylistStatus.SAVED)
        loadPlaylist(DateUtils.DAY_IN_MILLIS);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  @Override
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks that the instance is being retained across a configuration change; onPause clears the
    // mark.
    this.configRetained = true;
    return super.onRetainCustomNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    // Everything onCreate restores is written here. The scroll offset is read from the live dialog
    // only while it is showing; otherwise no TrackInfoScrollY is written and onCreate restores 0.
    if (this.trackInfoItem != null)
      paramBundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
    paramBundle.putString("LastBad7Html", this.lastBadHtml);
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }

  @Override
  protected void onStart()
  {
    // Binds the player unless bound or a bind is pending, binds the cache service, registers the
    // three local receivers if they are not registered, and redraws the player area.
    super.onStart();
    this.playerType = PodcastPreferences.getStreamMode(this);
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      // The START action and player type 0 go only to bindService; BIND_AUTO_CREATE creates the
      // service if it is not running.
      Intent localIntent = new Intent("com.example.audioapp.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
      bindService(localIntent, this.playerConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start, and cacheConnection's callback then starts a new
    // CacheSyncTask.
    bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    if (this.broadcastReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.example.audioapp.broadcast.STATE_CHANGED");
      localIntentFilter1.addAction("com.example.audioapp.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter1.addAction("com.example.audioapp.broadcast.POSITION_CHANGED");
      localIntentFilter1.addAction("com.example.audioapp.broadcast.TRACK_CHANGED");
      localIntentFilter1.addAction("com.example.audioapp.broadcast.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      // Receivers are registered with LocalBroadcastManager, so only broadcasts sent through it
      // within this process arrive.
      this.broadcastReceiver = new Audio475407.AudioServiceReceiver();
      if (this.broadcastReceiver != null)
        this.localBroadcastManager.registerReceiver(this.broadcastReceiver, localIntentFilter1);
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.example.audioapp.SetRingtoneService.RINGTONE_SET");
      localIntentFilter2.addAction("com.example.audioapp.SetRingtoneService.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Audio475407.SetRingtoneReceiver();
      if (this.setRingtoneReceiver != null)
        this.localBroadcastManager.registerReceiver(this.setRingtoneReceiver, localIntentFilter2);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter localIntentFilter3 = new IntentFilter("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter3.addAction("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter3.addAction("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter3.addAction("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter3.addAction("com.example.audioapp.Audio475407.PlaylistManager.broadcast.ERROR");
      localIntentFilter3.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Audio475407.PlaylistManagerReceiver();
      if (this.playlistManagerReceiver != null)
        this.localBroadcastManager.registerReceiver(this.playlistManagerReceiver, localIntentFilter3);
    }
    updatePlaybackUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding.
    if ((this.playlistExpandable) && (!Audio475407_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.cacheTask != null)
    {
      // Cancelling lets the sync loop stop at its next isCancelled check and skips the redraw in
      // onPostExecute.
      this.cacheTask.cancel(true);
      this.cacheTask = null;
    }
    // Unbind only while bound or a bind is pending, since unbindService throws
    // IllegalArgumentException for a connection that is not bound. Both flags are cleared so the
    // next onStart binds again.
    if ((this.serviceBound) || (this.bindRequested))
    {
      unbindService(this.playerConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.cacheBound)
    {
      unbindService(this.cacheConnection);
      this.cacheBound = false;
    }
    if (this.broadcastReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.broadcastReceiver);
      this.broadcastReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      this.localBroadcastManager.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // Cached views are dropped so they are looked up again after the next onStart; a null seekBar
    // also ends progressRunnable.
    this.trackTitleView = null;
    this.seekBar = null;
    stopRefreshAnimation();
  }

  @Override
  protected void onToolbarSwatchReady(int paramInt1, int paramInt2)
  {
    // paramInt1 is the controls background and paramInt2 the control tint; -1 for the background
    // keeps the current one, and -1 for the tint makes applyToolbarColors use the theme.
    if (paramInt1 != -1)
    {
      this.toolbarColor = paramInt1;
      LinearLayout localLinearLayout = findViewById(R.id.music_controls);
      if (localLinearLayout != null)
        localLinearLayout.setBackgroundColor(this.toolbarColor);
    }
    applyToolbarColors(paramInt2);
  }

  @Override
  protected void onUserLeaveHint()
  {
  }

  @Override
  protected void setContentView()
  {
    setContentView(R.layout.audio_main);
  }

  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      String str = paramIntent.getAction();
      if (!"com.example.audioapp.SetRingtoneService.RINGTONE_SET".equals(str))
        "com.example.audioapp.SetRingtoneService.ERROR".equals(str);
    }
  }

  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // A loaded or expanded playlist replaces this screen's, a missing saved playlist triggers
      // expansion, and an expansion error stops the spinner; PLAYLIST_SAVED needs no action.
      String str1 = paramIntent.getAction();
      boolean attachToService = true;
      if ("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str1))
      {
        // attachToService is decided before the playlist is replaced, so it compares against the
        // previous playlist: attach when a service exists and has either no playlist or one
        // matching the old one.
        if ((Audio475407.this.audioService == null) || ((Audio475407.this.audioService.getPlaylist() != null) && (!Audio475407.this.audioService.getPlaylist().matches(Audio475407.this.playlist))))
          attachToService = false;
        Playlist.RepeatMode localRepeatMode = Audio475407.this.getRepeatMode();
        Playlist.ShuffleMode localShuffleMode = Audio475407.this.getShuffleMode();
        Playlist localPlaylist = Audio475407_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist != null)
        {
          // The manager's playlist replaces this one but keeps the stored modes;
          // syncServicePlaylist, the list, the indicators and a save follow in that order.
          Audio475407.this.playlist = localPlaylist;
          Audio475407.this.playlist.repeatMode = localRepeatMode;
          Audio475407.this.playlist.shuffleMode = localShuffleMode;
          Audio475407.this.syncServicePlaylist(Audio475407.this.playlist);
          Audio475407.this.refreshAdapter();
          Audio475407.this.updateModeIndicators();
          Audio475407.this.savePlaylist();
          if (attachToService)
          {
            Audio475407.this.audioService.setPlaylist(Audio475407.this.playlist);
            Audio475407.this.audioService.activePlayerType = 0;
          }
          Audio475407.this.updatePlaybackUi();
          // After loading, a paused service playing this playlist resumes the blinking time.
          if ((Audio475407.this.audioService != null) && (Audio475407.this.isServicePlaylist()) && (Audio475407.this.audioService.getState() == AudioService.State.Paused))
            Audio475407.this.startBlinking();
        }
        return;
      }
      if ("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str1))
      {
        // No saved playlist: it is rebuilt from the resource arrays.
        Audio475407.this.expandPlaylist();
        return;
      }
      if ("com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str1))
      {
        if ((Audio475407.this.audioService == null) || ((Audio475407.this.audioService.getPlaylist() != null) && (!Audio475407.this.audioService.getPlaylist().matches(Audio475407.this.playlist))))
          attachToService = false;
        Playlist.RepeatMode localRepeatMode = Audio475407.this.getRepeatMode();
        Playlist.ShuffleMode localShuffleMode = Audio475407.this.getShuffleMode();
        Playlist localPlaylist = Audio475407_PlaylistManager.getCurrentPlaylist();
        if (localPlaylist != null)
        {
          Audio475407.this.playlist = localPlaylist;
          Audio475407.this.playlist.repeatMode = localRepeatMode;
          Audio475407.this.playlist.shuffleMode = localShuffleMode;
          Audio475407.this.syncServicePlaylist(Audio475407.this.playlist);
          Audio475407.this.refreshAdapter();
          Audio475407.this.updateModeIndicators();
          if (attachToService)
          {
            Audio475407.this.audioService.setPlaylist(Audio475407.this.playlist);
            Audio475407.this.audioService.activePlayerType = 0;
          }
        }
        // The spinner stops whether or not a playlist was delivered; no save is sent here because
        // expandPlaylist asked the manager to save after expanding.
        Audio475407.this.stopRefreshAnimation();
        return;
      }
      if ((!"com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str1)) && ("com.example.audioapp.Audio475407.PlaylistManager.broadcast.ERROR".equals(str1)))
      {
        // STATUS names a PlaylistStatus, and valueOf throws on an unknown name; only
        // ERROR_EXPANDING acts, by stopping the spinner.
        String str2 = paramIntent.getStringExtra("com.example.audioapp.PlaylistManager.extra.STATUS");
        if (str2 != null)
        {
          PlaylistStatus localPlaylistStatus = PlaylistStatus.valueOf(str2);
          switch (localPlaylistStatus)
          {
          case ERROR_SAVING:
          case ERROR_LOADING:
            break;
          case ERROR_EXPANDING:
            Audio475407.this.stopRefreshAnimation();
            return;
          default:
            return;
          }
        }
      }
    }
  }

  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
    }
  }

  public class AudioServiceReceiver extends BroadcastReceiver
  {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent)
    {
      // Player broadcasts are ignored unless the service plays this screen's playlist.
      String str1 = paramIntent.getAction();
      if (!Audio475407.this.isServicePlaylist())
        return;
      if ("com.example.audioapp.broadcast.STATE_CHANGED".equals(str1))
      {
        String str2 = paramIntent.getStringExtra("com.example.audioapp.extra.STATE");
        paramIntent.getIntExtra("com.example.audioapp.extra.PLAYER_TYPE", 0);
        // The STATE name goes through valueOf, which throws if it is missing or unknown; after any
        // known state the list is redrawn.
        switch (AudioService.State.valueOf(str2))
        {
        // Preparing already shows the pause button and zeroes the time, so the controls react
        // before playback begins.
        case Preparing:
          if (Audio475407.this.audioService != null)
            Audio475407.this.setTrackTitle(Audio475407.this.audioService.getNowPlayingText());
          Audio475407.this.updatePlayPauseButtons(true);
          Audio475407.this.stopBlinking();
          if (Audio475407.this.seekBar != null)
            Audio475407.this.seekBar.setProgress(0);
          Audio475407.this.setCurrentTimeText("0:00");
          break;
        // Stopped resets progress and blanks a real track title, leaving no_track in place.
        case Stopped:
          Audio475407.this.resetProgress();
          Audio475407.this.updatePlayPauseButtons(false);
          Audio475407.this.stopBlinking();
          if ((Audio475407.this.statusText != null) && (!Audio475407.this.statusText.equals(Audio475407.this.getString(R.string.no_track))))
            Audio475407.this.setTrackTitle("");
          break;
        // Playing redraws the whole player area, which also restarts the progress loop.
        case Playing:
          Audio475407.this.updatePlaybackUi();
          Audio475407.this.updatePlayPauseButtons(true);
          Audio475407.this.stopBlinking();
          break;
        // Paused shows the play button and starts blinking the elapsed time.
        case Paused:
          Audio475407.this.updatePlayPauseButtons(false);
          Audio475407.this.startBlinking();
          break;
        default:
          break;
        }
        RecyclerView.Adapter localAdapter = Audio475407.this.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
        return;
      }
      if ("com.example.audioapp.broadcast.POSITION_CHANGED".equals(str1))
      {
        if (Audio475407.this.seekBar != null)
        {
          // Seek positions are applied only while the seek bar is cached; a missing extra counts
          // as 0.
          int i = paramIntent.getIntExtra("com.example.audioapp.extra.SEEK_POSITION", 0);
          Audio475407.this.seekBar.setProgress(i);
          Audio475407.this.setCurrentTimeText(Audio475407.formatTime(i));
        }
        return;
      }
      if ("com.example.audioapp.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
        // Empty text shows no_track. Non-empty text is blanked while the service is stopped and
        // the title is not no_track, so a late update after stopping leaves the title empty.
        String str3 = paramIntent.getStringExtra("com.example.audioapp.extra.NOW_PLAYING_TEXT");
        if ((str3 != null) && (str3.length() != 0))
        {
          if ((Audio475407.this.audioService != null) && (Audio475407.this.audioService.getState() == AudioService.State.Stopped) && (Audio475407.this.statusText != null) && (!Audio475407.this.statusText.equals(Audio475407.this.getString(R.string.no_track))))
            str3 = "";
        }
        else
        {
          str3 = Audio475407.this.getString(R.string.no_track);
        }
        Audio475407.this.setTrackTitle(str3);
        return;
      }
      if ((!"com.example.audioapp.broadcast.TRACK_CHANGED".equals(str1)) && ("com.example.audioapp.broadcast.ERROR".equals(str1)))
      {
        // An ERROR broadcast's message replaces the title; TRACK_CHANGED takes no action here.
        String str4 = paramIntent.getStringExtra("com.example.audioapp.extra.ERROR_MESSAGE");
        if (str4 != null)
          Audio475407.this.setTrackTitle(str4);
      }
    }
  }

  // Synchronizes the cache states of the playlist's tracks with the files on disk and the player.
  final class CacheSyncTask extends AsyncTask
  {
    /**
     * doInBackground runs on a background thread and reads the activity's fields and services
     * directly. Each playlist item's cache record is checked against the file on disk; with a
     * player bound, queued items are downloaded and play states updated too. The result tells
     * onPostExecute whether to redraw the list.
     */
    Audio475407 activity;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
      Playlist localPlaylist = this.activity.playlist;
      boolean changed = false;
      if ((localPlaylist != null) && (this.activity.audioCacheService != null))
      {
        // File access and download permission are checked once for the whole pass.
        boolean filesAccessible = NetworkUtil.canAccessFiles();
        boolean downloadAllowed = NetworkUtil.canDownload();
        if (this.activity.audioService != null)
        {
          boolean isActive = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
          // isCurrent is used only together with isActive, so for an inactive playlist the empty
          // item just keeps the comparison defined.
          AudioItem localCurrentItem = isActive ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
          int count = this.activity.playlist.size();
          changed = false;
          // The loop ends early once the task is cancelled, as onStop does.
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem localAudioItem = this.activity.playlist.getItem(i);
            if (localAudioItem != null)
            {
              String str = localAudioItem.uri;
              boolean isCurrent = localAudioItem.matches(localCurrentItem);
              if (this.activity.audioCacheService.containsItem(str))
              {
                CacheItem localCacheItem = this.activity.audioCacheService.getItem(str);
                // A record flagged cached loses the flag when files cannot be accessed or the file
                // is gone.
                if (localCacheItem.cached)
                {
                  if (!((filesAccessible) && (this.activity.isCachedFileExisting(str))))
                  {
                    this.activity.audioCacheService.setItemFlag(str, false);
                    changed = true;
                  }
                }
                else if (localCacheItem.state == CacheItem.Status.DOWNLOADED)
                {
                  // A DOWNLOADED record without the flag gets it when the file exists; otherwise
                  // it is reset to NONE.
                  if ((filesAccessible) && (this.activity.isCachedFileExisting(str)))
                    this.activity.audioCacheService.setItemFlag(str, true);
                  else
                    this.activity.audioCacheService.setItemState(str, CacheItem.Status.NONE);
                  changed = true;
                }
                CacheItem.Status localState = localCacheItem.state;
                // Queued items are downloaded when downloading is allowed, if they are
                // downloadable and not streams; a PLAYING or STREAMING record that is not the
                // service's current item is marked STOPPED.
                if ((downloadAllowed) && (localState == CacheItem.Status.QUEUED))
                {
                  if ((localAudioItem.isDownloadable()) && (!localAudioItem.trackType.isStream()))
                    this.activity.audioCacheService.download(localAudioItem.uri);
                }
                else if (((localState == CacheItem.Status.PLAYING) || (localState == CacheItem.Status.STREAMING)) && ((!isActive) || (!isCurrent)))
                {
                  this.activity.audioCacheService.setItemState(str, CacheItem.Status.STOPPED);
                  changed = true;
                }
              }
              // The service's current item gets STREAMING or PLAYING while playing and PAUSED
              // while paused; in any other state it is left unchanged.
              if ((isActive) && (isCurrent))
              {
                AudioCacheService localAudioCacheService;
                CacheItem.Status localNewState;
                if (this.activity.audioService.isPlaying())
                {
                  if (this.activity.audioService.isStreaming())
                  {
                    localAudioCacheService = this.activity.audioCacheService;
                    localNewState = CacheItem.Status.STREAMING;
                  }
                  else
                  {
                    localAudioCacheService = this.activity.audioCacheService;
                    localNewState = CacheItem.Status.PLAYING;
                  }
                }
                else
                {
                  if (!this.activity.audioService.isPaused())
                    continue;
                  localAudioCacheService = this.activity.audioCacheService;
                  localNewState = CacheItem.Status.PAUSED;
                }
                localAudioCacheService.setItemState(str, localNewState);
                changed = true;
              }
            }
          }
        }
        else
        {
          // Without a player, only the cached flags are reconciled with disk; play states and
          // queued downloads are left alone.
          int count = this.activity.playlist.size();
          changed = false;
          for (int i = 0; (i < count) && (!isCancelled()); i++)
          {
            AudioItem localAudioItem = this.activity.playlist.getItem(i);
            if (localAudioItem != null)
            {
              String str = localAudioItem.uri;
              if (this.activity.audioCacheService.containsItem(str))
              {
                CacheItem localCacheItem = this.activity.audioCacheService.getItem(str);
                if (localCacheItem.cached)
                {
                  if ((filesAccessible) && (this.activity.isCachedFileExisting(str)))
                    continue;
                  this.activity.audioCacheService.setItemFlag(str, false);
                }
                else
                {
                  if (localCacheItem.state != CacheItem.Status.DOWNLOADED)
                    continue;
                  if ((filesAccessible) && (this.activity.isCachedFileExisting(str)))
                    this.activity.audioCacheService.setItemFlag(str, true);
                  else
                    this.activity.audioCacheService.setItemState(str, CacheItem.Status.NONE);
                }
                changed = true;
              }
            }
          }
        }
      }
      else if (this.activity.playlist != null)
      {
        AudioCacheService localAudioCacheService = this.activity.audioCacheService;
      }
      // The flag is boxed as the task's Object result.
      return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object paramObject)
    {
      Boolean localBoolean = (Boolean)paramObject;
      // The list is redrawn only when the pass changed a record and the task was not cancelled.
      if ((!isCancelled()) && (localBoolean.booleanValue()) && (this.activity.recyclerView != null))
      {
        RecyclerView.Adapter localAdapter = this.activity.recyclerView.getAdapter();
        if (localAdapter != null)
          localAdapter.notifyDataSetChanged();
      }
    }
  }
}
