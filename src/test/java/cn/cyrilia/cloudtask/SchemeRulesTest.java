package cn.cyrilia.cloudtask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.*;

import cn.cyrilia.cloudtask.module.webFlowStudio.view.WebFlowActivity;

import static cn.cyrilia.cloudtask.FlowStudioTest.*;
import static org.junit.Assert.*;

/** The flow scheme's edits as the studio makes them (MineFlowScheme.insertAction/removeAction), and a flow with no action. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SchemeRulesTest {

    /** An action goes in where its add row is (front, middle), one removed leaves the others in order, as in the list. */
    @Test
    public void insertAndRemoveKeepOrder() throws Exception {
        WebFlowActivity studio = openStudio(addCell(openMain()));
        name(studio, "顺序");
        pick(studio, 0, "输入文字");
        pick(studio, 0, "拍照");
        pick(studio, 2, "当前位置");
        assertEquals(Arrays.asList(ADD, "拍照", ADD, "当前位置", ADD, "输入文字", ADD), rows(studio));
        delete(studio, 1);
        complete(studio);
        assertEquals(Arrays.asList("当前位置", "输入文字"), rows(studio));
        assertEquals(Arrays.asList("顺序 13 11"), saved());
    }

    /** Complete with no action closes the studio and stores nothing. */
    @Test
    public void flowWithNoActionIsNotSaved() throws Exception {
        WebFlowActivity studio = openStudio(addCell(openMain()));
        name(studio, "空");
        complete(studio);
        assertTrue(studio.isFinishing());
        assertEquals(Collections.emptyList(), saved());
    }
}
