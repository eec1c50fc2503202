/*
 * Checks the cloud-save side of GoogleGameManager from start to finish. It saves and loads through
 * the manager, then reads what Unity received from the log and what a NetCallBack was told. A
 * second device of the same player is modelled by opening a slot through the Games snapshots
 * client and holding the Snapshot. That stale Snapshot is committed after the manager has written,
 * which leaves the slot in conflict for the next open. Each test except one signs in first,
 * because without sign-in the manager answers -2. After each asynchronous call, idle() drains the
 * main looper before anything is asserted.
 */
package com.solnevik.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The Play Games stand-in's clock is Robolectric's here, so that tests set commit times. */
@Config(instrumentedPackages = "com.google.android.gms.games")
public class CloudSaveTest extends GoogleGameTestBase {
    /**
     * Joins the Code and Data of the newest loadGame message, so a load of {"gold":1} reads as
     * "200 {"gold":1}". At least one loadGame message must have been logged first.
     */
    private String loaded() throws Exception {
        JSONObject load = new JSONObject(last(unity("loadGame")));
        return load.getInt("Code") + " " + load.getString("Data");
    }

    /** Another device of the same player, which opens the slot now and commits it later. */
    private Snapshot openElsewhere(GoogleSignInAccount account, String name) {
        // The false argument means a missing slot is not created, so this only opens slots that
        // were already saved.
        return Games.getSnapshotsClient(game, account).open(name, false).getResult().getData();
    }

    /**
     * Writes over a snapshot opened earlier and commits it with an empty metadata change. Because
     * the manager committed to the slot in between, this commit is what leaves the slot in
     * conflict.
     */
    private void commitElsewhere(GoogleSignInAccount account, Snapshot stale, String data) {
        stale.getSnapshotContents().writeBytes(data.getBytes());
        Games.getSnapshotsClient(game, account).commitAndClose(stale, new SnapshotMetadataChange.Builder().build());
    }

    @Test
    public void saveThenLoadRoundTripsToUnityAndCallbacks() throws Exception {
        signIn();
        google.setSaveCallBack(callBack);
        google.setLoadCallBack(callBack);
        // Without idle() here, the load could be asked for before the queued save has finished.
        google.saveGame(game, "slot", "{\"gold\":1}");
        idle();
        google.loadGame(game, "slot");
        idle();
        assertEquals("{\"Code\":200,\"Msg\":\"存档成功\"}", last(unity("saveGame")));
        assertEquals("200 {\"gold\":1}", loaded());

        // A second save to the same name must replace the first payload.
        google.saveGame(game, "slot", "{\"gold\":2}");
        idle();
        google.loadGame(game, "slot");
        idle();
        assertEquals("200 {\"gold\":2}", loaded());
        // The callbacks were set once and keep receiving, in call order. Each save reports the
        // success message, and each load reports the payload itself.
        assertEquals(Arrays.asList("success: 存档成功", "success: {\"gold\":1}", "success: 存档成功", "success: {\"gold\":2}"), told);
    }

    @Test
    public void notSignedInGivesCodeMinusTwo() throws Exception {
        // No signIn(), and startGame cleared the manager's static account. Both calls therefore
        // fail at once with -2 and need no idle().
        google.setSaveCallBack(callBack);
        google.setLoadCallBack(callBack);
        google.saveGame(game, "slot", "data");
        google.loadGame(game, "slot");
        assertEquals(-2, new JSONObject(last(unity("saveGame"))).getInt("Code"));
        assertEquals(-2, new JSONObject(last(unity("loadGame"))).getInt("Code"));
        assertEquals(Arrays.asList("failed: google game未登录", "failed: google game未登录"), told);
    }

    @Test
    public void aLoadWaitsForASaveOfTheSameNameInProgress() throws Exception {
        signIn();
        google.saveGame(game, "slot", "old");
        idle();
        // No idle() comes between this save and the load, so the load is asked for while a save of
        // the same name is still pending. Reading "new" rather than "old" shows the load waited
        // for the save.
        google.saveGame(game, "slot", "new");
        google.loadGame(game, "slot");
        idle();
        assertEquals("200 new", loaded());
    }

    @Test
    public void conflictResolvesToTheNewerSideAndToTheServerSideOnEqualTimes() throws Exception {
        GoogleSignInAccount account = signIn();
        // Robolectric's clock is what the snapshot service reads under this class's config, so
        // each commit gets a chosen timestamp.
        SystemClock.setCurrentTimeMillis(1_000_000);
        google.saveGame(game, "slot", "v1");
        idle();
        // Opened after v1 and held. The manager then commits v2 at the same time, 1,000,000, over
        // it.
        Snapshot stale = openElsewhere(account, "slot");
        google.saveGame(game, "slot", "v2");
        idle();
        // The other device commits at 2,000,000, so its side, v3, is newer than the manager's v2.
        SystemClock.setCurrentTimeMillis(2_000_000);
        commitElsewhere(account, stale, "v3");

        google.loadGame(game, "slot");
        idle();
        // Exactly one loadGame message: the conflict is resolved inside the load, with no failure
        // reported first.
        assertEquals(1, unity("loadGame").size());
        assertEquals("200 v3", loaded());
        // The slot now carries the newer side's time, so v3 was written back as the resolution.
        assertEquals(2_000_000, openElsewhere(account, "slot").getMetadata().getLastModifiedTimestamp());

        // The clock stays at 2,000,000, so v4 and v5 carry equal times. v4, the side the manager
        // already committed, is expected to win.
        stale = openElsewhere(account, "slot");
        google.saveGame(game, "slot", "v4");
        idle();
        commitElsewhere(account, stale, "v5");
        google.loadGame(game, "slot");
        idle();
        assertEquals("200 v4", loaded());

        // A save that hits a conflict is written on the resolved slot and reported.
        stale = openElsewhere(account, "slot");
        google.saveGame(game, "slot", "v6");
        idle();
        commitElsewhere(account, stale, "v7");
        google.setSaveCallBack(callBack);
        // This save opens a conflicted slot, so it must resolve the conflict and then write v8.
        // The callback, set only now, hears a single success.
        google.saveGame(game, "slot", "v8");
        idle();
        assertEquals(Collections.singletonList("success: 存档成功"), told);
        google.loadGame(game, "slot");
        idle();
        assertEquals("200 v8", loaded());
    }

    @Test
    public void savedGamesListLoadsTheChosenSlotOrSavesTheLastPayloadToANewOne() throws Exception {
        GoogleSignInAccount account = signIn();
        google.showSnapshots("Saves", true, false);
        idle();
        // Read once and reused: each receiveResult below hands a chosen result back for this same
        // request.
        Intent list = shadowOf(game).getNextStartedActivity();
        assertEquals(SnapshotsClient.ACTION_SELECT_SNAPSHOT, list.getAction());
        assertEquals("Saves", list.getStringExtra("title"));
        // No payload saved yet in this session: a new slot is only named.
        shadowOf(game).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        idle();
        assertTrue(unity("saveGame").isEmpty());

        // This save writes the slot and becomes the payload that a later "new" choice copies.
        google.saveGame(game, "slot", "chosen");
        idle();

        // The saved slot's metadata, as the list screen returns it when that slot is picked;
        // picking it loads "chosen".
        SnapshotMetadata slot = openElsewhere(account, "slot").getMetadata();
        shadowOf(game).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, slot));
        idle();
        assertEquals("200 chosen", loaded());

        // With a payload now in hand, choosing new saves it, so a second saveGame message follows
        // the earlier save.
        shadowOf(game).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
        idle();
        assertEquals(2, unity("saveGame").size());
        // The fresh name is kept only in the manager's private currentSaveName field, so it is
        // read by reflection. It starts with snapshotTemp-, and its contents are the last payload.
        java.lang.reflect.Field name = GoogleGameManager.class.getDeclaredField("currentSaveName");
        name.setAccessible(true);
        String newSlot = (String) name.get(google);
        assertTrue(newSlot.startsWith("snapshotTemp-"));
        assertEquals("chosen", new String(openElsewhere(account, newSlot).getSnapshotContents().readFully()));
    }

    @Test
    public void openFailureGivesCodeMinusOne() throws Exception {
        signIn();
        google.setLoadCallBack(callBack);
        // Hands onActivityResult request code 9002 with metadata for a slot that was never saved.
        // The open fails, so Unity gets -1 and the callback is told exactly once.
        google.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra(
                SnapshotsClient.EXTRA_SNAPSHOT_METADATA, new SnapshotMetadata("never-saved", "", 0)));
        idle();
        assertEquals(-1, new JSONObject(last(unity("loadGame"))).getInt("Code"));
        assertEquals(1, told.size());
    }

    @Test
    public void conflictChooserResultResolvesTheConflictAndLoads() throws Exception {
        GoogleSignInAccount account = signIn();
        google.saveGame(game, "slot", "mine");
        idle();
        Snapshot stale = openElsewhere(account, "slot");
        google.saveGame(game, "slot", "server");
        idle();
        commitElsewhere(account, stale, "theirs");
        // Opening the slot directly exposes the conflict that the stale commit left, with its id
        // and both sides.
        SnapshotsClient.SnapshotConflict conflict = Games.getSnapshotsClient(game, account)
                .open("slot", false).getResult().getConflict();

        // The server side comes first, so item 0 in the chooser is the manager's "server" save.
        ArrayList<SnapshotMetadata> sides = new ArrayList<>(Arrays.asList(
                conflict.getSnapshot().getMetadata(), conflict.getConflictingSnapshot().getMetadata()));
        // Extras the chooser takes: the side list under snapshotmetaList, the conflict id and a
        // retry count, which it hands back in its result.
        Intent start = new Intent(game, SelectSnapshotActivity.class)
                .putParcelableArrayListExtra("snapshotmetaList", sides)
                .putExtra("conflictId", conflict.getConflictId())
                .putExtra("retrycount", 3);
        SelectSnapshotActivity chooser = Robolectric.buildActivity(SelectSnapshotActivity.class, start).setup().get();
        // The chooser's ListView is the first child of its content view. Clicking item 0 picks the
        // first side and finishes the chooser.
        ListView list = (ListView) ((android.view.ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        assertTrue(chooser.isFinishing());
        Intent picked = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(conflict.getConflictId(), picked.getStringExtra("conflictId"));
        assertEquals(3, picked.getIntExtra("retrycount", 0));

        // Request code 9005 delivers the chooser's pick. The manager resolves the conflict with
        // that side and loads it, so the slot reads "server" and opens without conflict
        // afterwards.
        google.onActivityResult(9005, Activity.RESULT_OK, picked);
        idle();
        assertEquals("200 server", loaded());
        assertTrue(!Games.getSnapshotsClient(game, account).open("slot", false).getResult().isConflict());
    }
}
