package com.solrenor.brother.ui.game;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrenor.brother.R;
import com.solrenor.brother.db.GolfDataStore;
import com.solrenor.brother.emoji.GameSync;
import com.solrenor.brother.image.ImageLoader;
import com.solrenor.brother.match.GamblePlayerOrderResponse;
import com.solrenor.brother.match.ScoreRecord;
import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.Hole;
import com.solrenor.brother.model.LocalGame;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.ui.BaseTitleActivity;
import com.solrenor.brother.util.ProgressHelper;

import java.util.ArrayList;

/**
 * Hole card opened from a score cell of ScoringFragment2: gross and putts of every player of the
 * group for one hole. Saving stores the scores on the device, uploads them for a remote game and
 * returns the updated "score_complex" and "gamble_group" with RESULT_OK.
 */
public class GameScoreCardActivity extends BaseTitleActivity {

    /**
     * One row of the card; its records get the same gross and putts when saved.
     */
    static class Entry {
        String name;
        String cover;
        ArrayList<ScoreRecord2> records = new ArrayList<ScoreRecord2>();
        ArrayList<Integer> userids = new ArrayList<Integer>();
        int gross;
        int push;
        TextView grossView;
        TextView pushView;
    }

    protected ArrayList<PlayerSlots> scoreRows;
    protected ArrayList<Hole> gambleGroups;
    protected String gameId;
    protected String groupId;
    /**
     * Column of the hole on the grid; its records sit in the field "p" + (holeNum + 1).
     */
    protected int holeNum;
    protected int userId;
    protected boolean editEnabled;
    protected ScoreRecord2 holeInfo;
    protected ArrayList<Entry> entries = new ArrayList<Entry>();

    protected static ScoreRecord2 holeRecord(PlayerSlots slots, int holeNum) {
        try {
            return (ScoreRecord2) slots.getClass().getField("p" + (holeNum + 1)).get(slots);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One entry for each player row (rows from 1 on) that has a record for the hole.
     */
    protected ArrayList<Entry> buildEntries() {
        ArrayList<Entry> list = new ArrayList<Entry>();
        for (int i = 1; i < scoreRows.size(); i++) {
            PlayerSlots slots = scoreRows.get(i);
            ScoreRecord2 record = holeRecord(slots, holeNum);
            if (record == null || slots.p1 == null) {
                continue;
            }
            Entry entry = new Entry();
            entry.name = slots.p1.nickname;
            entry.cover = slots.p1.user_picurl;
            entry.records.add(record);
            entry.userids.add(slots.p1.userid);
            entry.gross = record.gross;
            entry.push = record.push;
            list.add(entry);
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected View createContentView() {
        Intent intent = getIntent();
        scoreRows = (ArrayList<PlayerSlots>) intent.getSerializableExtra("score_complex");
        gambleGroups = (ArrayList<Hole>) intent.getSerializableExtra("gamble_group");
        gameId = intent.getStringExtra("gameid");
        groupId = intent.getStringExtra("groupid");
        holeNum = intent.getIntExtra("holenum", 1);
        userId = intent.getIntExtra("userid", 0);
        editEnabled = intent.getBooleanExtra("edit_enable", false);

        View root = getLayoutInflater().inflate(R.layout.game_score_card_layout, null);
        TextView holeTitle = (TextView) root.findViewById(R.id.score_card_hole_title);
        LinearLayout playerLayout = (LinearLayout) root.findViewById(R.id.score_card_player_layout);
        TextView confirmButton = (TextView) root.findViewById(R.id.score_card_confirm_btn);

        if (scoreRows == null || scoreRows.size() == 0) {
            finish();
            return root;
        }
        holeInfo = holeRecord(scoreRows.get(0), holeNum);
        if (holeInfo != null) {
            setTitleText(holeInfo.holename);
            holeTitle.setText(holeInfo.holename + "  PAR " + holeInfo.par);
        }

        entries = buildEntries();
        for (final Entry entry : entries) {
            View item = getLayoutInflater().inflate(R.layout.game_score_card_item_layout, null);
            ImageView cover = (ImageView) item.findViewById(R.id.score_card_item_cover);
            TextView name = (TextView) item.findViewById(R.id.score_card_item_name);
            entry.grossView = (TextView) item.findViewById(R.id.score_card_item_gross);
            entry.pushView = (TextView) item.findViewById(R.id.score_card_item_push);
            View grossMinus = item.findViewById(R.id.score_card_item_gross_minus);
            View grossPlus = item.findViewById(R.id.score_card_item_gross_plus);
            View pushMinus = item.findViewById(R.id.score_card_item_push_minus);
            View pushPlus = item.findViewById(R.id.score_card_item_push_plus);

            ImageLoader.load(cover, entry.cover, R.drawable.defuserlogo);
            name.setText(entry.name);
            if (entry.userids.contains(userId)) {
                item.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
            }
            showEntry(entry);

            if (editEnabled) {
                grossMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unscored hole starts at par; gross stays at least 1 and never below
                        // the putts.
                        int par = holeInfo == null ? 0 : holeInfo.par;
                        entry.gross = entry.gross <= 0 ? Math.max(par, 1) : Math.max(entry.gross - 1, Math.max(entry.push, 1));
                        showEntry(entry);
                    }
                });
                grossPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int par = holeInfo == null ? 0 : holeInfo.par;
                        entry.gross = entry.gross <= 0 ? Math.max(par, 1) : entry.gross + 1;
                        showEntry(entry);
                    }
                });
                pushMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entry.push = Math.max(entry.push - 1, 0);
                        showEntry(entry);
                    }
                });
                pushPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Putts are only counted on a scored hole and cannot exceed its gross.
                        if (entry.gross > entry.push) {
                            entry.push++;
                            showEntry(entry);
                        }
                    }
                });
            } else {
                grossMinus.setVisibility(View.INVISIBLE);
                grossPlus.setVisibility(View.INVISIBLE);
                pushMinus.setVisibility(View.INVISIBLE);
                pushPlus.setVisibility(View.INVISIBLE);
            }
            playerLayout.addView(item);
        }

        if (editEnabled) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveScores();
                }
            });
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        return root;
    }

    private void showEntry(Entry entry) {
        entry.grossView.setText(entry.gross > 0 ? entry.gross + "" : "-");
        entry.pushView.setText(entry.push + "");
    }

    /**
     * The ids of all players of the card, comma separated, as pushed with a score.
     */
    private String playerIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i < scoreRows.size(); i++) {
            if (scoreRows.get(i).p1 == null) continue;
            if (ids.length() > 0) ids.append(",");
            ids.append(scoreRows.get(i).p1.userid);
        }
        return ids.toString();
    }

    private void saveScores() {
        final ArrayList<ScoreRecord> changed = new ArrayList<ScoreRecord>();
        String players = playerIds();
        for (Entry entry : entries) {
            if (entry.gross <= 0) {
                continue;
            }
            for (int i = 0; i < entry.records.size(); i++) {
                ScoreRecord2 record = entry.records.get(i);
                if (record.gross == entry.gross && record.push == entry.push) {
                    continue;
                }
                record.gross = entry.gross;
                record.push = entry.push;

                ScoreRecord score = new ScoreRecord();
                score.gameid = gameId;
                score.groupid = groupId;
                score.holeid = record.holeid;
                score.courtno = record.courtno;
                score.userid = entry.userids.get(i);
                score.players = players;
                score.gross = record.gross;
                score.push = record.push;
                score.penalty = record.penalty;
                score.sandball = record.sandball;
                score.direction = record.direction;
                score.updated = ScoreRecord.UPDATE_NOT;
                changed.add(score);
            }
        }

        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                ProgressHelper.showDialog(GameScoreCardActivity.this);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                GolfDataStore store = new GolfDataStore(getApplicationContext());
                for (ScoreRecord score : changed) {
                    store.saveScore(score);
                }
                // Offline games keep their scores on the device until the game is uploaded. A
                // failed upload leaves the scores marked not updated, so they are sent again later.
                if (changed.size() > 0 && !LocalGame.OFFLINE_GROUP_ID.equals(groupId)) {
                    GamblePlayerOrderResponse response = GameSync.uploadScores(getApplicationContext(), changed);
                    if (response != null && response.error_code > 0 && response.gamble_player_order != null
                            && response.gamble_player_order.size() > 0) {
                        gambleGroups = response.gamble_player_order;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ProgressHelper.dismissDialog();
                Intent data = new Intent();
                data.putExtra("score_complex", scoreRows);
                data.putExtra("gamble_group", gambleGroups);
                setResult(RESULT_OK, data);
                finish();
            }
        }.execute();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_bottomup_out_anim);
    }
}
