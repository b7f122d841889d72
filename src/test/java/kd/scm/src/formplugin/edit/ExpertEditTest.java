/*
 * Checks the expert attendance, work, award, punishment, grade, filter and evaluation edit plugins
 * through Edit2Host scripts. Each script chains form opens and field changes, and the assertions
 * look for exact output lines or count matching lines.
 */
package kd.scm.src.formplugin.edit;

import static org.hamcrest.CoreMatchers.hasItem;
import static org.junit.Assert.assertThat;

import java.util.List;

import org.junit.Test;

public class ExpertEditTest {

    @Test
    public void attendanceOffersTheExpertsProjectsAndTakesTheOpeningTimes() {
        // Expert 1001 limits the project F7 to project 1. Picking project 1 brings in its business
        // type and opening time, and the sign date then yields the attendance result and 15.5
        // assessed hours.
        List<String> out = Edit2Host.run("open src_expertattend edit.SrcExpertAttendEdit", "set expert 1001", "f7 project",
                "set project 1", "set signdateto 2026-12-02");
        assertThat(out, hasItem("filter: id in (1)"));
        assertThat(out, hasItem("changed: biztype = pds_biztype#81(技术标)"));
        assertThat(out, hasItem("changed: datefrom = 2026-12-01 09:00:00"));
        assertThat(out, hasItem("changed: attendresult = 1"));
        assertThat(out, hasItem("changed: assesshours = 15.5"));
    }

    @Test
    public void workAwardAndPunishmentFilterTheProjectsByTheExpert() {
        List<String> out = Edit2Host.run("open src_expertwork edit.SrcExpertWorkEdit", "set expert 1002", "f7 project",
                "open src_expertaward edit.SrcExpertAwardEdit", "set expert 1001", "f7 project",
                "open src_expertpunish edit.SrcExpertPunishEdit", "f7 project", "set expert 1002", "f7 project");
        // Expert 1002 yields projects 1 and 2 twice, once for work and once for punishment, while
        // expert 1001 on award yields only project 1. The punishment F7 run before any expert
        // lists all three projects.
        assertThat(out.stream().filter("filter: id in (1,2)"::equals).count(), org.hamcrest.CoreMatchers.is(2L));
        assertThat(out, hasItem("filter: id in (1)"));
        assertThat(out, hasItem("f7rows: src_project#1(办公楼建设), src_project#2(办公用品采购), src_project#3(钢筋采购)"));
    }

    @Test
    public void gradeRowsStartWhereTheLastEndedAndSaveTheMatchFields() {
        // Row 0 starts at 60, so the row added after it is expected to end at 60, matching the
        // name's "start where the last ended". The single condition row gives score as the match
        // field.
        List<String> out = Edit2Host.run("open src_expertgrade edit.SrcExpertGradeEdit,edit.SrcIndexClassEdit", "addrow entryentity",
                "set scorefrom 60 entryentity 0", "addrow entryentity", "addrow conditionentry",
                "set fieldname score conditionentry 0", "op save");
        assertThat(out, hasItem("changed: isv = standin"));
        assertThat(out, hasItem("changed: scoreto = 60"));
        assertThat(out, hasItem("changed: matchfield = score"));
    }

    @Test
    public void expertFilterChecksRowPluginsAndSavesTheConditionsFields() {
        // Base data 962 supplies the value field choices, and the blacklist field is typed
        // BooleanProp. The unknown plugin fails the first save, and record 2801 saves with name
        // and blacklist as match fields.
        List<String> out = Edit2Host.run("open src_expertfilter edit.SrcExpertFilterEdit", "set basedata 962", "addrow entryentity",
                "set queryfield blacklist entryentity 0", "set pluginname kd.scm.NoSuchPlugin entryentity 0", "op save",
                "open src_expertfilter edit.SrcExpertFilterEdit 2801", "op save");
        assertThat(out, hasItem("comboItems: valuefield [id=id, expert=expert, grade=grade]"));
        assertThat(out, hasItem("changed: queryfieldtype = BooleanProp"));
        assertThat(out, hasItem("error: 插件kd.scm.NoSuchPlugin不存在，请检查。"));
        assertThat(out, hasItem("changed: matchfield = name,blacklist"));
    }

    @Test
    public void evaluationPeriodSetsTheEndAndTasksGoToEachEvaluatorAndBack() {
        // The period and start date are each set twice, yet only one end-date change is printed.
        // Pushing stores one task for expert 1002 and scorer 8, and unpushing deletes four tasks.
        List<String> out = Edit2Host.run("open src_expertevaluate edit.SrcExpertEvaluateEdit", "set period 3001",
                "set datefrom 2026-01-01", "set period 3002", "set datefrom 2026-03-01",
                "open src_expertevaluate edit.SrcExpertEvaluateEdit 3101", "op pushevaluate", "store src_evaluatetask",
                "op unpushevaluate", "store src_evaluatetask");
        assertThat(out, hasItem("changed: dateto = 2026-06-30 00:00:00"));
        assertThat(out.stream().filter(line -> line.startsWith("changed: dateto")).count(), org.hamcrest.CoreMatchers.is(1L));
        assertThat(out.stream().filter(line -> line.startsWith("store: src_evaluatetask billid=3101, expert=src_expert#1002(李专家), scorer=bos_user#8")).count(), org.hamcrest.CoreMatchers.is(1L));
        assertThat(out.stream().filter(line -> line.startsWith("deleted: src_evaluatetask#")).count(), org.hamcrest.CoreMatchers.is(4L));
    }
}
