package kd.scm.src.formplugin.root;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.standin.HostRunner;

/** Runs a runner script on the test data of the files directly in formplugin; reads workbooks it wrote. */
final class RootHost {

    private RootHost() {
    }

    static List<String> run(String... lines) {
        List<String> script = new ArrayList<>();
        script.add("data data.json");
        script.addAll(Arrays.asList(lines));
        return HostRunner.run(script, Paths.get("src/test/resources/root"));
    }

    /** The first sheet of the workbook the output's "download:" line names. */
    static Sheet downloaded(List<String> out) throws IOException {
        String line = out.stream().filter(l -> l.startsWith("download: ")).findFirst().orElseThrow(AssertionError::new);
        try (FileInputStream in = new FileInputStream(line.substring("download: ".length()))) {
            return new XSSFWorkbook(in).getSheetAt(0);
        }
    }

    /** The cells of a row of the sheet as text. */
    static List<String> row(Sheet sheet, int index) {
        List<String> cells = new ArrayList<>();
        sheet.getRow(index).forEach(cell -> cells.add(cell.toString()));
        return cells;
    }
}
