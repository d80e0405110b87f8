package com.solrenor.brother.ui.game;

import com.solrenor.brother.match.ScoreRecord2;
import com.solrenor.brother.model.PlayerSlots;
import com.solrenor.brother.util2.NumberParser;

import java.util.ArrayList;

/**
 * Hole card opened from a side's score cell of ScoringFragment: one row for each of the two
 * squads ("group_squad"), whose score is saved for every player of the squad.
 */
public class GameScoreFourBallCardActivity extends GameScoreCardActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected ArrayList<Entry> buildEntries() {
        ArrayList<ArrayList<String>> squads = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("group_squad");
        if (squads == null || squads.size() == 0) {
            return super.buildEntries();
        }
        ArrayList<Entry> list = new ArrayList<Entry>();
        for (int j = 0; j < squads.size(); j++) {
            Entry entry = new Entry();
            for (int i = 1; i < scoreRows.size(); i++) {
                PlayerSlots slots = scoreRows.get(i);
                ScoreRecord2 record = holeRecord(slots, holeNum);
                if (record == null || slots.p1 == null || !inSquad(squads.get(j), slots.p1.userid)) {
                    continue;
                }
                // The side is shown under its first player, as on the grid.
                if (entry.records.size() == 0) {
                    entry.name = slots.p1.nickname;
                    entry.cover = slots.p1.user_picurl;
                    entry.gross = record.gross;
                    entry.push = record.push;
                } else {
                    entry.name += " / " + slots.p1.nickname;
                }
                entry.records.add(record);
                entry.userids.add(slots.p1.userid);
            }
            if (entry.records.size() > 0) {
                list.add(entry);
            }
        }
        return list;
    }

    private static boolean inSquad(ArrayList<String> squad, int userid) {
        for (int h = 0; h < squad.size(); h++) {
            if (userid == NumberParser.parseInt(squad.get(h))) {
                return true;
            }
        }
        return false;
    }
}
