package com.solvetia.ai.iplay.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solvetia.ai.iplay.R;

/**
 * Lists the kinds of playback problem; choosing one keeps it as the selected issue and closes.
 */
public class PlayerIssue extends BaseDialog {

    private final ListView issueList;
    private com.solvetia.ai.iplay.model.PlayerIssue selectedIssue;

    public PlayerIssue(Context context, int dialogType) {
        super(context, dialogType);
        setContentView(R.layout.dialog_player_issue);
        issueList = findViewById(R.id.player_issue_list);
        issueList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.player_issues)));
        issueList.setOnItemClickListener((parent, view, position, id) -> {
            selectedIssue = new com.solvetia.ai.iplay.model.PlayerIssue(
                    new com.solvetia.ai.iplay.model.PlayerIssue.Type((String) parent.getItemAtPosition(position)));
            dismiss();
        });
    }

    public com.solvetia.ai.iplay.model.PlayerIssue getSelectedIssue() {
        return selectedIssue;
    }

    /** Shows the list with the given kind focused; -1 focuses the first. */
    public void show(int position) {
        show();
        issueList.requestFocus();
        issueList.setSelection(Math.max(position, 0));
    }
}
