package com.solrenor.brother.gamble;

import static com.solrenor.brother.games.Steps.find;
import static com.solrenor.brother.games.Steps.tapRow;
import static com.solrenor.brother.games.Steps.waitForText;
import static com.solrenor.brother.gamble.Bets.*;
import static org.junit.Assert.*;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import com.solrenor.brother.R;
import com.solrenor.brother.match.RolesResponse;
import com.solrenor.brother.model.GambleConfig;
import com.solrenor.brother.request.ListMyRuleRequest;
import com.solrenor.brother.ui.gamble.*;
import com.solrenor.brother.widget.ListItem2Layout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import java.util.List;
import start.Screens;
import start.SignIn;
import stubs.ApiStub;

/** The rule library (system rules, one's own rules) opened from the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2400dp")
public class RuleLibraryTest {

    static Activity library() {
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), GambleRuleActivity.class).putExtra("from", "modify"));
    }

    /** The "my rules" page of the library. */
    static View myRules(Activity lib) {
        ((RadioGroup) lib.findViewById(R.id.tabwidget_tabs_layout)).check(1);
        return ((ViewGroup) lib.findViewById(R.id.tab_content_layout)).getChildAt(1);
    }

    static List<GambleConfig> mine() {
        return ((RolesResponse) SignIn.call(new ListMyRuleRequest(), RolesResponse.class)).userroles;
    }

    @Test
    public void aSystemRuleIsLearntThenEditedAndDeletedAsOnesOwn() {
        ApiStub.start();
        SignIn.signIn("13900008100", "pw123456");
        tapRow(library(), "8421");
        Activity detail = next(GambleRuleDetailActivity.class);
        click(detail, R.id.rule_detail_add_btn); // 学习
        toast("学习成功");

        tapRow(myRules(library()), "8421");
        detail = next(GambleRuleDetailActivity.class);
        ((EditText) detail.findViewById(R.id.rule_detail_rule_memo)).setText("周末玩");
        click(detail, R.id.rule_detail_add_btn);
        toast("修改成功");
        GambleConfig rule = mine().get(0);
        assertEquals("8421 周末玩 4_8421", rule.rulename + " " + rule.rule_memo + " " + rule.ename);

        tapRow(myRules(library()), "8421");
        detail = next(GambleRuleDetailActivity.class);
        click(detail, R.id.rightbutton); // 删除
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        toast("删除成功");
        assertTrue(mine().isEmpty());
    }

    @Test
    public void theRulesPageListsEachSystemRuleWithItsMemo() throws Exception {
        ApiStub.start();
        SignIn.signIn("13900008300", "pw123456");
        tapRow(library(), "江湖游戏规则说明");
        String page = Screens.page(Screens.nextStarted(10000).getStringExtra("url"));
        assertTrue(page, page.contains("<h3>8421</h3><p>按成绩记分</p>") && page.contains("<h3>3打1</h3>"));
    }

    @Test
    public void aNewRuleNeedsItsOwnName() {
        ApiStub.start();
        SignIn.signIn("13900008200", "pw123456");
        Activity lib = library();
        click(lib, R.id.rightbutton); // 添加规则
        tapRow(next(GambleAddRuleActivity.class), "两人比杆");
        Activity detail = next(GambleRuleDetailActivity.class);
        EditText name = ((ListItem2Layout) detail.findViewById(R.id.rule_detail_name)).getRightEditTextView();
        name.setText("");
        click(detail, R.id.rule_detail_add_btn);
        toast("请给规则起一个名称吧");
        name.setText("周末比杆");
        click(detail, R.id.rule_detail_reward_btn); // the reward editor fills in its default bonuses
        Activity reward = next(GambleRuleRewardActivity.class);
        click(reward, R.id.rightbutton);
        back(detail, reward);
        click(detail, R.id.rule_detail_add_btn);
        toast("添加成功");
        assertEquals("周末比杆 true", mine().get(0).rulename + " " + mine().get(0).single_bonus_value.contains("HIO"));
        waitForText(myRules(library()), "周末比杆");
    }
}
