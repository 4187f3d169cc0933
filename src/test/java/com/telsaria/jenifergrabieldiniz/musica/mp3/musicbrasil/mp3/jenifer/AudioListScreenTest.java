/*
 * Runs the Audio475407 activity inside AppHost, which provides its services and waits on
 * conditions for the tests. Each test starts only once the list shows four rows and AudioService
 * holds a playlist. The tests check that rows match the track resource arrays and share their item
 * objects with the player, that taps, buttons, the seek bar and the menu drive AudioService state
 * and track index, that shuffle and repeat modes survive a recreate, that refresh expands the list
 * again, and that the repeat button cycles with a toast and icon each time. tearDown waits for the
 * playlist manager to report SAVED before destroying anything.
 */
package com.telsaria.jenifergrabieldiniz.musica.mp3.musicbrasil.mp3.jenifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The audio list screen as the app joins it: the activity, its services and its playlist manager. */
@RunWith(RobolectricTestRunner.class)
public class AudioListScreenTest {
    private AppHost host;
    private ActivityController<Audio475407> controller;
    private Audio475407 activity;
    private AudioService service;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
        // setup() takes the activity through create, start and resume, so its views and menu
        // exist.
        controller = Robolectric.buildActivity(Audio475407.class).setup();
        activity = controller.get();
        service = host.service(AudioService.class);
        // The list fills in asynchronously, so tests wait for all four rows and the player's
        // playlist.
        host.settleUntil(this::listShown);
    }

    /** Lets the manager finish its save, then ends the activity so its receivers go. */
    @After
    public void tearDown() throws Exception {
        // Destroying before the manager reaches SAVED could cut its save short and leave state for
        // the next test.
        host.settleUntil(() -> Audio475407_PlaylistManager.getStatus(activity) == PlaylistStatus.SAVED);
        controller.pause().stop().destroy();
        host.destroy();
    }

    private boolean listShown() {
        // The adapter can still be null early on, hence the null check before counting; 4 is the
        // number of tracks in the resource arrays.
        return adapter() != null && adapter().getItemCount() == 4 && service.getPlaylist() != null;
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private AudioListAdapter adapter() {
        return (AudioListAdapter) list().getAdapter();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        // The condition is already true, so this only lets the work posted by the click run.
        host.settleUntil(() -> true);
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        host.settleUntil(() -> true);
    }

    /** Lays the list out with room for every row, so its rows are bound. */
    private RecyclerView layOutRows() {
        RecyclerView list = list();
        // 480x2000 exact leaves room for all four rows, so each one is laid out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    @Test
    public void listShowsThePlaylist() {
        String[] titles = activity.getResources().getStringArray(R.array.Audio475407_track_titles);
        String[] descriptions = activity.getResources().getStringArray(R.array.Audio475407_track_descriptions);
        RecyclerView list = layOutRows();
        assertEquals(titles.length, list.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.row_title)).getText().toString());
            assertEquals(descriptions[i], ((TextView) row.findViewById(R.id.row_description)).getText().toString());
        }
        // the player holds the list the screen shows
        assertSame(adapter().getItem(0), service.getPlaylist().getItem(0));
    }

    /**
     * The play and pause buttons swap: only one of them is visible at a time, depending on whether
     * playback is running.
     */
    private void assertPlayer(AudioService.State state, int index, String title) {
        assertEquals(state, service.getState());
        assertEquals(index, service.getPlaylist().getCurrentIndex());
        assertEquals(title, text(R.id.track_title));
        boolean playing = state == AudioService.State.Playing;
        assertEquals(playing ? View.GONE : View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(playing ? View.VISIBLE : View.GONE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void tappingARowPlaysItAndTheControlsFollow() throws Exception {
        // Gives each track 10000 ms of media, so preparing succeeds and the seek bar maximum is
        // 10000.
        host.registerMedia(service.getPlaylist(), 10000);
        // Row 1 is track index 1, titled "Tone E".
        list().getChildAt(1).performClick();
        host.settleUntil(() -> true);
        assertPlayer(AudioService.State.Playing, 1, "Tone E");

        click(R.id.pause);
        assertPlayer(AudioService.State.Paused, 1, "Tone E");
        click(R.id.play);
        assertPlayer(AudioService.State.Playing, 1, "Tone E");
        click(R.id.next);
        assertPlayer(AudioService.State.Playing, 2, "Sample track");
        click(R.id.prev);
        assertPlayer(AudioService.State.Playing, 1, "Tone E");

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertEquals(10000, seekBar.getMax());
        // Calls the listener directly with fromUser true; 4000 ms shows as "0:04".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        host.settleUntil(() -> true);
        assertEquals(4000, service.getCurrentPosition());
        assertEquals("0:04", text(R.id.time_current));

        menu(R.id.stop);
        // Stop keeps the index at 1 but clears the title, and the position reads -1.
        assertPlayer(AudioService.State.Stopped, 1, "");
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void nextWhileStoppedMovesTheRowIndicator() throws Exception {
        layOutRows();
        // Next while stopped moves the index without starting playback.
        click(R.id.next);
        assertEquals(1, service.getPlaylist().getCurrentIndex());
        // Lays out again so the rows are rebound and pick up the moved indicator.
        RecyclerView list = layOutRows();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.row_indicator).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.row_indicator).getVisibility());
    }

    private void assertModes(Playlist.ShuffleMode shuffle, Playlist.RepeatMode repeat) {
        assertEquals(shuffle, service.getShuffleMode());
        assertEquals(repeat, service.getRepeatMode());
        // Mode changes must not replace items: the adapter and the player still share the same
        // objects.
        assertSame(adapter().getItem(0), service.getPlaylist().getItem(0));
    }

    @Test
    public void shuffleAndRepeatChangeTheModeAndKeepItWhenRecreated() throws Exception {
        // The shuffle indicator turns shuffle on and shows a toast saying so.
        click(R.id.indicator_shuffle);
        assertModes(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.OFF);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        menu(R.id.shuffle_mode_off);
        assertModes(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_single);
        assertModes(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ONE_TRACK);
        menu(R.id.repeat_mode_off);
        assertModes(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.OFF);
        menu(R.id.repeat_mode_all);
        assertModes(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ALL_TRACKS);

        AudioItem before = adapter().getItem(0);
        // Recreating gives new item objects, yet the modes held by the service remain and the menu
        // shows them as checked.
        controller.recreate();
        activity = controller.get();
        host.settleUntil(() -> listShown() && adapter().getItem(0) != before);
        assertNotSame(before, adapter().getItem(0));
        assertModes(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.ALL_TRACKS);
        Menu menu = shadowOf(activity).getOptionsMenu();
        // Called directly so the checked states are refreshed from the current modes before they
        // are read.
        activity.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void refreshExpandsTheListAgain() throws Exception {
        // Records PLAYLIST_EXPANDED broadcasts; take() returns the action suffixes received so
        // far.
        Broadcasts manager = new Broadcasts(activity, null,
                "com.example.audioapp.Audio475407.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        AudioItem before = adapter().getItem(0);
        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // While the refresh runs the menu item carries an action view, which is removed once the
        // list has expanded.
        assertNotNull(MenuItemCompat.getActionView(refresh));
        host.settleUntil(() -> adapter().getItem(0) != before);
        assertNotSame(before, adapter().getItem(0));
        assertEquals(Collections.singletonList("PLAYLIST_EXPANDED"), manager.take());
        assertNull(MenuItemCompat.getActionView(refresh));
        assertEquals(4, adapter().getItemCount());
        // The rebuilt items are new objects with the same titles.
        assertEquals(before.title, adapter().getItem(0).title);
        assertSame(adapter().getItem(0), service.getPlaylist().getItem(0));
    }

    @Test
    public void repeatButtonCyclesOffOneAllOffWithAToastEach() throws Exception {
        // Starting from OFF, taps go ONE_TRACK, ALL_TRACKS, then back to OFF.
        Playlist.RepeatMode[] modes = {Playlist.RepeatMode.ONE_TRACK, Playlist.RepeatMode.ALL_TRACKS,
                Playlist.RepeatMode.OFF};
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        assertEquals(Playlist.RepeatMode.OFF, service.getRepeatMode());
        for (int i = 0; i < modes.length; i++) {
            click(R.id.indicator_repeat);
            assertEquals(modes[i], service.getRepeatMode());
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            ImageView button = (ImageView) activity.findViewById(R.id.indicator_repeat);
            // ALL_TRACKS and OFF share one icon, so the toast is what tells those two apart.
            assertEquals(icons[i], shadowOf(button.getDrawable()).getCreatedFromResId());
        }
    }
}
