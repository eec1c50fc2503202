/*
 * Shows the given snapshot metadata as a one-column list and returns the tapped item to the
 * caller. The adapter's strings are built in the same order as the metadata list, so a click
 * position indexes both. The conflictId and retrycount extras are read from the starting intent at
 * the moment of the click.
 */
package com.solnevik.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.games.snapshot.SnapshotMetadata;

import java.util.ArrayList;

/**
 * Lists the snapshots handed in as "snapshotmetaList". The one picked comes back RESULT_OK as
 * "snapshotmeta", with the "conflictId" and "retrycount" it was started with; back gives
 * RESULT_CANCELED.
 */
public class SelectSnapshotActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<SnapshotMetadata> snapshots = getIntent().getParcelableArrayListExtra("snapshotmetaList");
        ArrayList<String> names = new ArrayList<>();
        for (SnapshotMetadata metadata : snapshots) {
            // Each row shows the unique name and, on a second line, the description.
            names.add(metadata.getUniqueName() + "\n" + metadata.getDescription());
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("snapshotmeta", snapshots.get(position));
                result.putExtra("conflictId", getIntent().getStringExtra("conflictId"));
                // With no retrycount in the starting intent, MAX_SNAPSHOT_RESOLVE_RETRIES is
                // passed back instead.
                result.putExtra("retrycount", getIntent().getIntExtra("retrycount", GoogleGameManager.MAX_SNAPSHOT_RESOLVE_RETRIES));
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(list);
    }
}
